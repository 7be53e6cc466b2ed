package com.solsatra.android.BFLL.GloftSOAD.S480x800;

/**
 * An on-screen button over a rectangle in logical coordinates. trigState is -1 when idle, 0 while
 * held and 1 for the frame after a release inside the area. Its key bits are held from a press
 * inside the area until release or a drag outside it.
 */
public final class RectTrigger implements TouchListener {
	private int trigState;
	private int areaX;
	private int areaY;
	private int areaWidth;
	private int areaHeight;
	private int trigKeys;
	private int trigPointer;

	public RectTrigger(int x, int y, int width, int height, int keys) {
		this.areaX = x;
		this.areaY = y;
		this.areaWidth = width;
		this.areaHeight = height;
		this.trigKeys = keys;
		this.trigState = -1;
	}

	/**
	 * Moves the area. A zero size hides the button from new presses.
	 */
	public final void setArea(int x, int y, int width, int height) {
		synchronized(this) {
			this.areaX = x;
			this.areaY = y;
			this.areaWidth = width;
			this.areaHeight = height;
		}
	}

	public final boolean isPressed() {
		return this.trigState == 0;
	}

	public final boolean isReleased() {
		return this.trigState == 1;
	}

	@Override
	public final void refresh() {
		synchronized(this) {
			// A release is seen for one frame only.
			if (this.trigState == 1)
				this.trigState = -1;
		}
	}

	@Override
	public final void pointerPressed(int pointer, int x, int y) {
		synchronized(this) {
			// The 0 check keeps a second press from starting the keys again while it is held.
			if (this.trigState != 0 && GameUtils.isInside(x, y, this.areaX, this.areaY, this.areaWidth, this.areaHeight)) {
				Input.pressKeys(this.trigKeys);
				this.trigState = 0;
				this.trigPointer = pointer;
			}
		}
	}

	@Override
	public final void pointerReleased(int pointer, int x, int y) {
		synchronized(this) {
			if (this.trigState == 0 && pointer == this.trigPointer) {
				Input.releaseKeys(this.trigKeys);
				this.trigState = GameUtils.isInside(x, y, this.areaX, this.areaY, this.areaWidth, this.areaHeight) ? 1 : -1;
			}
		}
	}

	@Override
	public final void pointerDragged(int pointer, int x, int y) {
		synchronized(this) {
			if (this.trigState == 0 && pointer == this.trigPointer && !GameUtils.isInside(x, y, this.areaX, this.areaY, this.areaWidth, this.areaHeight)) {
				Input.releaseKeys(this.trigKeys);
				this.trigState = -1;
			}
		}
	}

	@Override
	public final void reset() {
		synchronized(this) {
			if (this.trigState == 0)
				Input.releaseKeys(this.trigKeys);
			this.trigState = -1;
		}
	}
}
