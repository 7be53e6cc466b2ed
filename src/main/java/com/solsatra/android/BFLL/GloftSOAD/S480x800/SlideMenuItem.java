/*
 * An invisible object that, once triggered and touched, takes hold of the player and pushes it
 * right each frame at a fixed height until the player jumps or drops off. onCollision starts the
 * ride, update moves the player and handles the release, and slideStarted links the two.
 */
package com.solsatra.android.BFLL.GloftSOAD.S480x800;

final class SlideMenuItem extends GameObject
{
  private boolean slideStarted = false;

  protected SlideMenuItem(int type, int x, int y, int width, int height, int flags, int extra)
  {
    super(type, x, y, width, height, flags, extra);
  }

  @Override
  public final void updateBounds(int x, int y)
  {
    // Ignores its arguments. x is shifted by page * 512 and the height is fixed at 512, so page 2
    // puts the box at posX + 1024.
    bounds.set(posX + (page << 9), posY, areaWidth, 512);
  }

  @Override
  public final void paint(Graphics graphics)
  {
  }

  @Override
  public final void onCollision(Player runner, int side)
  {
    // slideStarted stops a second collision from restarting the carry while a ride is already
    // under way.
    if ((triggered) && (!this.slideStarted))
    {
      runner.startCarry(this);
      runner.setAnimState(25);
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
      // 300 per frame, 150 holding left, 450 holding right, capped at bounds.right.
      int speed = 300;
      if (Input.isHeld(Input.keyLeft))
        speed = 150;
      else if (Input.isHeld(Input.keyRight))
        speed = 450;
      int targetX = speed + GameObject.player.getX();
      if (targetX > bounds.right)
        targetX = bounds.right;
      // sweepTo reads the old x from getX, so it must run before setX.
      GameObject.player.sweepTo(GameObject.player.getX(), GameObject.player.getPosY(), targetX, GameObject.player.getPosY());
      GameObject.player.setX(targetX);
      GameObject.player.setY(posY);
      // Jump input lets go upward with velocity -1700 at the ride height, and down lets go with
      // +1700. Both clear slideStarted so a later trigger can start a new ride.
      if (Input.isPressed(Input.keyUp | Input.touchJump | Input.stickUp))
      {
        GameObject.player.carried = false;
        GameObject.player.setVelX(0);
        GameObject.player.moveMode = 1;
        GameObject.player.setVelY(-1700);
        GameObject.player.setY(posY);
        GameObject.player.setAnimState(4);
        this.slideStarted = false;
      }
      else if (Input.isPressed(Input.keyDown))
      {
        GameObject.player.carried = false;
        GameObject.player.setVelX(0);
        GameObject.player.moveMode = 1;
        GameObject.player.setVelY(1700);
        GameObject.player.setAnimState(4);
        this.slideStarted = false;
      }
      // triggered is cleared on every riding frame, so a new ride needs it set again before
      // onCollision acts.
      triggered = false;
    }
  }
}
