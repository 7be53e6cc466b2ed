/*
 * An invisible trigger that never draws. Its onCollision reads only the static steam state in
 * SteamHeader, so every panel pushes at the same moment.
 */
package com.solsatra.android.BFLL.GloftSOAD.S480x800;

/**
 * The column of steam above a vent. While the steam blows (SteamHeader phase 3) it throws a player
 * who is not already rising up.
 */
final class SteamPanel extends GameObject {

  // Upward speed the steam gives the player.
  private static final int pushSpeed = 1536;

  protected SteamPanel(int x, int y, SteamScreen owner) {
    super();
    posX = x;
    posY = y;
    updateBounds(posX, posY);
  }

  @Override
  public final void paint(Graphics g) { }

  @Override
  public final void updateBounds(int x, int y) {
    // 1280 wide like the vent, 4096 tall, standing on the vent's top 768 above y.
    bounds.set(x - 640, y - 768 - 4096, 1280, 4096);
  }

  @Override
  public final void onCollision(Player runner, int side) {
    // With y growing downward, getVelY() >= 0 skips a player already moving up, so the push is not
    // applied again on every frame of the rise.
    if (SteamHeader.active && SteamHeader.phase == 3 && runner == GameObject.player && runner.getVelY() >= 0) {
      runner.bounce(pushSpeed, 1);
    }
  }
}
