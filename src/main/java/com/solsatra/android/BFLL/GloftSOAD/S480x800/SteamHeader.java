/*
 * Every header's update writes phase, active and baseX, which are static and so shared by all
 * vents; SteamPanel and drawAt read them. The phase follows the global frame count: frameCount >>
 * 5 changes every 32 frames and & 3 wraps it, so frame 100 gives 3, blowing. The sprite is frozen
 * on frame 1 and shows one still image.
 */
package com.solsatra.android.BFLL.GloftSOAD.S480x800;

/**
 * The top of a vent's steam. Every vent shares one cycle of 32 frames a phase: 0 idle, 1 and 2
 * building up, 3 blowing.
 */
final class SteamHeader extends GameObject {

  public static boolean active;
  public static int phase;
  // The x on the screen of the vent in view, in logical pixels.
  public static int baseX;
  private Sprite sprite;

  protected SteamHeader(int x, int y, SteamScreen owner) {
    super();
    posX = x;
    posY = y;
    // Making any header resets the shared state of every vent.
    active = false;
    phase = 0;
    sprite = SteamScreen.steamAnim.createSprite(0, true, 0);
    sprite.setFrame(1);
    sprite.setFrozen(true);
    updateBounds(posX, posY);
  }

  @Override
  public final void update() {
    phase = (GameObject.frameCount >> 5) & 3;
    // The shared fields follow the vent in view.
    int x = (posX >> 6) - Camera.getPosition().x;
    // Only a vent in view writes the fields; a vent out of view leaves them as they were.
    if (x >= 0 && x < Camera.viewWidth) {
      active = true;
      baseX = x;
    }
  }

  // Draws the blowing steam at screen position (x, y) in logical pixels.
  public final void drawAt(Graphics g, int x, int y) {
    if (active && phase == 3 && sprite != null) {
      sprite.draw(g, x, y);
    }
  }

  // Drawn by its SteamScreen.
  @Override
  public final void paint(Graphics g) { }

  @Override
  public final void updateBounds(int x, int y) {
    bounds.set(x, y, 0, 0);
  }

  @Override
  public final void onCollision(Player runner, int side) { }

  @Override
  public final void close() {
    sprite = null;
  }
}
