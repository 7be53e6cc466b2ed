/*
 * A drawn-nothing box whose bounds are offsetX wide, centred on posX. Its top edge is offsetY from
 * posY, and its bottom edge is posY.
 */
package com.solsatra.android.BFLL.GloftSOAD.S480x800;

/**
 * An area of the boss arena, width offsetX and height -offsetY above its position. It has no
 * drawing and no contact effect of its own; Boss3 switches it off at the last hit.
 */
final class BoatPart extends GameObject {

  protected BoatPart(int type, int x, int y, int width, int height, int flags, int extra) {
    // Boss3 gives the position in units; the record constructor takes pixels.
    super(type, x >> 6, y >> 6, width, height, flags, extra);
    updateBounds(posX, posY);
  }

  @Override
  public final void paint(Graphics g) { }

  @Override
  public final void updateBounds(int x, int y) {
    // For example, offsetX 40, offsetY -30 and position (100, 200) give bounds (80, 170, 40, 30).
    bounds.set(x - (offsetX >> 1), y + offsetY, offsetX, -offsetY);
  }

  @Override
  public final void onCollision(Player runner, int side) { }
}
