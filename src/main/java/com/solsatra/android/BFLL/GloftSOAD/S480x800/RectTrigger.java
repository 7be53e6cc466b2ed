package com.solsatra.android.BFLL.GloftSOAD.S480x800;

/**
 * trigState is -1 when idle and 0 while held. The sound starts on a press inside the area and
 * stops on release or on a drag outside it.
 */
public final class RectTrigger implements TouchListener {
	private int trigState;
	private int areaX;
	private int areaY;
	private int areaWidth;
	private int areaHeight;
	private int trigSoundID;

	public RectTrigger(int x, int y, int width, int height, int soundId) {
		this.areaX = x;
		this.areaY = y;
		this.areaWidth = width;
		this.areaHeight = height;
		this.trigSoundID = soundId;
		this.trigState = -1;
	}

	@Override
	public final void refresh() {
		synchronized(this) {
		}
	}

	@Override
	public final void pointerPressed(int pointer, int x, int y) {
		synchronized(this) {
			// The -1 check keeps a second press from starting the sound again while it is held.
			if (this.trigState == -1 && GameUtils.isInside(x, y, this.areaX, this.areaY, this.areaWidth, this.areaHeight)) {
				SoundTriggers.start(this.trigSoundID);
				this.trigState = 0;
			}
		}
	}

	@Override
	public final void pointerReleased(int pointer, int x, int y) {
		synchronized(this) {
			if (this.trigState == 0) {
				SoundTriggers.stop(this.trigSoundID);
				this.trigState = -1;
			}
		}
	}

	@Override
	public final void pointerDragged(int pointer, int x, int y) {
		synchronized(this) {
			if (this.trigState == 0 && !GameUtils.isInside(x, y, this.areaX, this.areaY, this.areaWidth, this.areaHeight)) {
				SoundTriggers.stop(this.trigSoundID);
				this.trigState = -1;
			}
		}
	}

	@Override
	public final void reset() {
		this.trigState = -1;
	}
}
