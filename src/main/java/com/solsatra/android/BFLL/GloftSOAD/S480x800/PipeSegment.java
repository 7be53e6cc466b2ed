package com.solsatra.android.BFLL.GloftSOAD.S480x800;

final class PipeSegment extends GameObject {

  private Sprite sprite;
  private boolean flipped = false;
  public boolean visible = true;
  public static Animation pipeAnim;
  private int hitType = 0;

  /**
   * The first argument is not used; the entity type is always 24. animType only picks sprite
   * flags.
   */
  protected PipeSegment(int i, int j, int k, boolean flip, int animType, int type) {
    super(24, j, k, 0, 0, 0, 0);
    flipped = flip;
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
    onResize(posX, posY);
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
  public final void onResize(int i, int j) {
    bounds.set(i - 1792, j - 2048, 3584, 2048);
  }

  public final void setPosition(int xa, int ya) {
    int lastX = posX;
    int lastY = posY;
    posX = xa;
    posY = ya;
    onResize(posX, posY);
    onMoved(lastX, lastY, posX, posY);
  }

  @Override
  public final void attach(Player runner, int i) {
    // Only flipped pipes block the player; the others have no contact effect.
    if (flipped && runner == GameObject.player) {
      runner.handleEvent(i, this);
    }
  }

  @Override
  public final int type() {
    return hitType;
  }
}
