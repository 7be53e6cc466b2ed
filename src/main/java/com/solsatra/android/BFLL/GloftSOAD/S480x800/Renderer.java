/*
 * Callback that draws one frame into the Graphics it is given.
 */
package com.solsatra.android.BFLL.GloftSOAD.S480x800;

/**
 * Draws one frame of the 800x480 screen.
 */
public interface Renderer {
	void render(Graphics g);
}
