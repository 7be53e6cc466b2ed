package com.solsatra.android.BFLL.GloftSOAD.S480x800;

/**
 * Once triggered, carries the player right each frame until up or down is pressed.
 */
final class SlideMenuItem extends Component
{
  private boolean slideStarted = false;

  protected SlideMenuItem(int x, int y, int width, int height, int page, int type, int flags)
  {
    super(x, y, width, height, page, type, flags);
  }

  @Override
  public final void onResize(int offsetX, int offsetY)
  {
    // Pages are 512 wide: page 2 adds 1024 to posX.
    Clip.addArea(posX + (page << 9), posY, areaWidth, 512);
  }

  @Override
  public final void paint(Graphics graphics)
  {
  }

  @Override
  public final void attach(Runner runner, int frame)
  {
    // slideStarted stops the runner being attached again every frame.
    if ((triggered) && (!this.slideStarted))
    {
      runner.attachTo(this);
      runner.setAction(25);
      runner.setY(posY);
      this.slideStarted = true;
    }
  }

  @Override
  public final void close()
  {
  }

  @Override
  public final void update()
  {
    if (this.slideStarted)
    {
      // 300 per frame, 150 holding left, 450 holding right, capped at Clip.maxX.
      int speed = 300;
      if (InputManager.isHeld(InputManager.keyLeft))
        speed = 150;
      else if (InputManager.isHeld(InputManager.keyRight))
        speed = 450;
      int targetX = speed + Layout.player.getX();
      if (targetX > Clip.maxX)
        targetX = Clip.maxX;
      // moveLine reads the old x from getX, so it must run before setX.
      Layout.player.moveLine(Layout.player.getX(), Layout.player.getY(), targetX, Layout.player.getY());
      Layout.player.setX(targetX);
      Layout.player.setY(posY);
      if (InputManager.isPressed(InputManager.keyUp | 0x1000000 | 0x2000000))
      {
        Layout.player.standing = false;
        Layout.player.setSpeedX(0);
        Layout.player.moveMode = 1;
        Layout.player.setSpeedY(-1700);
        Layout.player.setY(posY);
        Layout.player.setAction(4);
        this.slideStarted = false;
      }
      else if (InputManager.isPressed(InputManager.keyDown))
      {
        Layout.player.standing = false;
        Layout.player.setSpeedX(0);
        Layout.player.moveMode = 1;
        Layout.player.setSpeedY(1700);
        Layout.player.setAction(4);
        this.slideStarted = false;
      }
      triggered = false;
    }
  }
}
