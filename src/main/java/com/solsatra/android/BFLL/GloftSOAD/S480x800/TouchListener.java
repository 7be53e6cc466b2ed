/*
 * The contract between Input and each touch control: events arrive in logical coordinates, refresh
 * runs once per frame, and reset drops any held state.
 */
package com.solsatra.android.BFLL.GloftSOAD.S480x800;

/**
 * A touch control that Input hands every pointer event to. Coordinates are logical (400x240).
 */
public interface TouchListener {
	/**
	 * Called once a frame, after the frame is drawn: ends one-frame states.
	 */
	void refresh();

	void pointerPressed(int pointer, int x, int y);

	void pointerReleased(int pointer, int x, int y);

	void pointerDragged(int pointer, int x, int y);

	/**
	 * Back to idle, letting go of anything held.
	 */
	void reset();
}
