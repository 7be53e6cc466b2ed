/*
 * Emits sparks at the boss's position for a fixed number of frames, then removes itself. moveTo
 * keeps the spawn point on the boss, update adds a spark every fourth frame, and done marks the
 * end. Its bounds are zero-sized.
 */
package com.solsatra.android.BFLL.GloftSOAD.S480x800;

/**
 * Sparks that burst from the falling boss after its last hit. Boss3 moves it along with the boss
 * and starts the pod once done is set.
 */
final class BoatEffect extends GameObject {

  public boolean done;
  private int timer;
  // Frames the effect lasts: longer than the parts' fall and two bounces.
  private static final int duration = 160;

  protected BoatEffect(int type, int x, int y, int width, int height, int flags, int extra) {
    super(type, x, y, width, height, flags, extra);
    done = false;
    timer = 0;
  }

  /**
   * Both the old and the new position go to onMoved.
   */
  public final void moveTo(int x, int y) {
    int lastX = posX;
    int lastY = posY;
    posX = x;
    posY = y;
    onMoved(lastX, lastY, posX, posY);
  }

  @Override
  public final void update() {
    if (done) {
      return;
    }
    // A spark every fourth frame, anywhere on the boss's 3200-square box.
    if ((timer & 3) == 0) {
      // Timer values 0, 4 and so on up to 156 spawn 40 sparks. Each has a random horizontal speed
      // from -256 to 256 and the same vertical speed, -640.
      Effects.spawn(layer, posX + GameUtils.nextInt(-1600, 1600), posY + GameUtils.nextInt(-1600, 1600), GameUtils.nextInt(-256, 256), -640);
    }
    timer++;
    // Once done is set, later update calls return at once.
    if (timer >= duration) {
      done = true;
      GameObject.removeEntity(this);
    }
  }

  // The sparks are drawn with the other effects.
  @Override
  public final void paint(Graphics g) { }

  @Override
  public final void updateBounds(int x, int y) {
    bounds.set(x, y, 0, 0);
  }

  @Override
  public final void onCollision(Player runner, int side) { }
}
