/*
 * A press inside the 120x120 square at (5, 121) claims one pointer. Drags from that pointer move
 * the touch point, and steer() turns it into key presses and releases through Input, sending only
 * the bits that changed. Releasing that pointer, or calling reset(), releases every held key.
 * Every change of state happens under the TouchStick.class lock.
 */
package com.solsatra.android.BFLL.GloftSOAD.S480x800;

/**
 * The on-screen stick of the touch controls; there is one, so its state is static. Drawer.drawHud
 * draws the base at (35, 161) and measures the knob from (getX() - 10, getY()) to the centre
 * (55, 181); the direction is taken the same way. It holds the key bits of its direction: left,
 * right and down as the D-pad does, up as Input.stickUp.
 */
public final class TouchStick implements TouchListener {
	private static final int centerX = 55;
	private static final int centerY = 181;
	// Inside this radius (squared) the stick gives no direction.
	private static final int deadZoneSq = 100;

	// -1 idle, 0 touched and not moved yet, 1 moved since the last frame, 2 moved before and now still
	private static int stickState = -1;
	private static int stickPointer;
	private static int touchX;
	private static int touchY;
	private static int stickKeys;
	// Set by Input while the game controls are shown.
	static boolean enabled;

	public static boolean isTouched() {
		return stickState == 0;
	}

	public static boolean isDragging() {
		return stickState == 1;
	}

	public static boolean isHolding() {
		return stickState == 2;
	}

	public static int getX() {
		return touchX;
	}

	public static int getY() {
		return touchY;
	}

	/**
	 * Degrees from the centre to the touch, 0..359: 0 is right and 90 is down.
	 */
	public int getAngle() {
		// A touch at (75, 181) gives dx 10 and dy 0, so 0; a touch at (65, 191) gives 90.
		int angle = (int) Math.round(Math.toDegrees(Math.atan2(touchY - centerY, touchX - 10 - centerX)));
		return angle < 0 ? angle + 360 : angle;
	}

	// Eight directions of 45 degrees each; a diagonal holds both of its keys.
	private void steer() {
		int dx = touchX - 10 - centerX;
		int dy = touchY - centerY;
		int keys = 0;
		if (dx * dx + dy * dy > deadZoneSq) {
			int angle = getAngle();
			// Each key covers a band of 135 degrees, and neighbouring bands overlap by 45: 45
			// gives right and down, 100 gives down only.
			if (angle < 68 || angle >= 293)
				keys |= Input.padRight;
			if (angle >= 23 && angle < 158)
				keys |= Input.padDown;
			if (angle >= 113 && angle < 248)
				keys |= Input.padLeft;
			if (angle >= 203 && angle < 338)
				keys |= Input.stickUp;
		}
		// Only changes are sent: going from right to right+down presses down alone, and leaving
		// the dead zone releases every key held.
		Input.releaseKeys(stickKeys & ~keys);
		Input.pressKeys(keys & ~stickKeys);
		stickKeys = keys;
	}

	@Override
	public void refresh() {
		synchronized(TouchStick.class) {
			// A drag counts as moving for one frame and then as holding, so isDragging stays true
			// for at most one frame per drag event.
			if (stickState == 1)
				stickState = 2;
		}
	}

	@Override
	public void pointerPressed(int pointer, int x, int y) {
		synchronized(TouchStick.class) {
			// The stick takes a press in the lower left corner around its base.
			if (enabled && stickState == -1 && GameUtils.isInside(x, y, 5, 121, 120, 120)) {
				stickState = 0;
				stickPointer = pointer;
				touchX = x;
				touchY = y;
				steer();
			}
		}
	}

	@Override
	public void pointerReleased(int pointer, int x, int y) {
		synchronized(TouchStick.class) {
			// Releases from any other pointer are ignored.
			if (stickState != -1 && pointer == stickPointer)
				reset();
		}
	}

	@Override
	public void pointerDragged(int pointer, int x, int y) {
		synchronized(TouchStick.class) {
			if (stickState != -1 && pointer == stickPointer) {
				stickState = 1;
				touchX = x;
				touchY = y;
				steer();
			}
		}
	}

	@Override
	public void reset() {
		synchronized(TouchStick.class) {
			Input.releaseKeys(stickKeys);
			stickKeys = 0;
			stickState = -1;
		}
	}
}
