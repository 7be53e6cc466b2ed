package com.solsatra.android.BFLL.GloftSOAD.S480x800;

final class AccelerateOverlay extends GameObject {

  private boolean boosted;
  private boolean flipped;
  private Sprite sprite;
  public static Animation accelerateAnim;
  public static Animation accelerate2Anim;

  protected AccelerateOverlay(int type, int x, int y, int width, int height, int flags, int extra) {
    super(type, x, y, width, height, flags, extra);
    boosted = false;
    flipped = false;
    // A zero horizontal offset marks the overlay as flipped. That adds 2 to the last sprite
    // argument and reverses the boost direction.
    flipped = offsetX == 0;
    if (subType == 100) {
      if (accelerate2Anim == null) {
        accelerate2Anim = new Animation("/animation/accelerate2");
      }
      // The shared animation is loaded once, on first use, and reused by every overlay.
      sprite = accelerate2Anim.createSprite(0, true, 0 + (flipped ? 2 : 0));
      posY += 512;
    } else {
      if (accelerateAnim == null) {
        accelerateAnim = new Animation("/animation/accelerate");
      }
      // Sub-types from 31 upwards select the animation index
      sprite = accelerateAnim.createSprite(subType - 31, true, 0 + (flipped ? 2 : 0));
    }
  }

  @Override
  public final void paint(Graphics g) {
    drawSprite(g, sprite);
  }

  @Override
  public final void onCollision(Player runner, int side) {
    // Fires at most once until reset(), and only for the player. If setSpeed refuses, boosted
    // stays false, so a later contact tries again. Flipped overlays push with -4000 instead of
    // 4000.
    if (!boosted && runner == GameObject.player && GameObject.player.setSpeed((flipped ? -1 : 1) * 4000)) {
      boosted = true;
      SoundManager.getInstance().playSound(1);
    }
  }

  @Override
  public final void reset() {
    boosted = false;
  }

  @Override
  public final void close() {
    sprite = null;
  }

  @Override
  public final void updateBounds(int x, int y) {
    // The box is 1536 wide, centred on x, and 640 tall with its bottom edge at y.
    bounds.set(x - 768, y - 640, 1536, 640);
  }

  @Override
  public final int type() {
    return 0;
  }
}
