/*
 * Serves as an invisible hit box for the boss's second part. Boss3 moves it with setPosition() on
 * every fight frame and reads faceState, which is set to 1 when contact hurts the player.
 */
package com.solsatra.android.BFLL.GloftSOAD.S480x800;

final class BossBody extends GameObject {

  public int faceState;
  public boolean defeated;
  public boolean stunned = false;

  protected BossBody(int type, int x, int y, int width, int height, int flags, int extra) {
    // The arguments beyond the position are ignored; type 34 and zero size are always used.
    super(34, x, y, 0, 0, 0, 0);
    stunned = false;
  }

  @Override
  public final void paint(Graphics g) { }

  @Override
  public final void update() { }

  @Override
  public final void updateBounds(int x, int y) {
    bounds.set(x - 1600, y - 1600, 3200, 3200);
  }

  public final void setPosition(int x, int y) {
    int lastX = posX;
    int lastY = posY;
    posX = x;
    posY = y;
    updateBounds(posX, posY);
    onMoved(lastX, lastY, posX, posY);
  }

  @Override
  public final void onCollision(Player runner, int side) {
    if (defeated || stunned) {
      return;
    }
    if (runner == GameObject.player) {
      GameObject.player.hurt();
      faceState = 1;
    }
  }
}
