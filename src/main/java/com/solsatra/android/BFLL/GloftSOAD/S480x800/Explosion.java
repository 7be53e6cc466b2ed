/*
 * Lives for eight updates at the point it is given in world units. Each update throws four sparks
 * with random speeds, from -768 to 768 across and from -1280 to 256 down, 32 sparks in all, and
 * then the object removes itself from the world. Its bounds are an empty box at that point, and
 * contact does nothing.
 */
package com.solsatra.android.BFLL.GloftSOAD.S480x800;

/**
 * A burst of sparks at a point given in units; it leaves the world once it has thrown them.
 */
final class Explosion extends GameObject {

  private int timer;
  // Frames that throw sparks, four each.
  private static final int duration = 8;

  protected Explosion(int x, int y) {
    super();
    posX = x;
    posY = y;
    updateBounds(posX, posY);
  }

  @Override
  public final void update() {
    for (int i = 0; i < 4; i++) {
      Effects.spawn(layer, posX, posY, GameUtils.nextInt(-768, 768), GameUtils.nextInt(-1280, 256));
    }
    timer++;
    if (timer >= duration) {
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
