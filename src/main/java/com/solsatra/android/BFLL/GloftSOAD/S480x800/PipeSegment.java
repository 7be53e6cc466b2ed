/*
 * Draws one of Boss3's pipes and gives it a collision box. Boss3 moves it with setPosition() every
 * frame in fine units and sets visible from its own paint(). The constructor fixes whether the
 * pipe blocks the player, its mirroring, and the value type() reports; Boss3 passes 1 for the two
 * top pipes and 0 for the rest.
 */
package com.solsatra.android.BFLL.GloftSOAD.S480x800;

final class PipeSegment extends GameObject {

  private Sprite sprite;
  private boolean solid = false;
  public boolean visible = true;
  public static Animation pipeAnim;
  private int hitType = 0;

  protected PipeSegment(int entityType, int x, int y, boolean solid, int animType, int type) {
    // entityType is ignored; type 24 is always used.
    super(24, x, y, 0, 0, 0, 0);
    this.solid = solid;
    hitType = type;
    if (pipeAnim == null) {
      pipeAnim = new Animation("/animation/boss3_pipe");
    }
    sprite = pipeAnim.newSprite();
    switch (animType) {
      case 0:
        sprite.setTransform(1);
        break;

      case 1:
        sprite.setTransform(0);
        break;

      case 2:
        sprite.setTransform(7);
        break;

      case 3:
        sprite.setTransform(6);
        break;

      default:
        break;
    }
  }

  @Override
  public final void paint(Graphics g) {
    updateBounds(posX, posY);
    if (visible) {
      // Pipes on these two rows are drawn lower
      if (posY == 136384 || posY == 141632) {
        GameObject.drawSprite(g, sprite, posX, posY + 960);
      } else {
        GameObject.drawSprite(g, sprite, posX, posY);
      }
    }
  }

  @Override
  public final void update() { }

  @Override
  public final void close() {
    sprite = null;
  }

  @Override
  public final void updateBounds(int x, int y) {
    // A box 3584 wide, centred on x, with its bottom edge at y.
    bounds.set(x - 1792, y - 2048, 3584, 2048);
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
    // Only solid pipes block the player; the others have no contact effect.
    if (solid && runner == GameObject.player) {
      runner.handleEvent(side, this);
    }
  }

  @Override
  public final int type() {
    return hitType;
  }
}
