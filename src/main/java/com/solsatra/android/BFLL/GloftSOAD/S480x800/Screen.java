/*
 * Fixed layout of the 400x240 logical screen; the soft-button and hint positions are derived from
 * width and height, so changing those two moves them too.
 */
package com.solsatra.android.BFLL.GloftSOAD.S480x800;

/**
 * Layout constants of the logical screen, which MathUtil and Sprite draw doubled onto the
 * 800x480 surface. All values are logical pixels.
 */
public interface Screen {
	int width = 400;
	int height = 240;
	int screenWidth = width;

	int lineHeight = 20;
	int itemHeight = 20;
	int fontHeight = 18;
	/**
	 * Text drawn at a sprite's y is lifted by this, so a line sits on the sprite's centre.
	 */
	int textOffsetY = 5;
	int digitHeight = 16;
	boolean compact = false;

	/**
	 * Width of the help and tip panels.
	 */
	int contentWidth = 360;
	int panelWidth = contentWidth;
	int titleHeight = 24;
	int textTop = titleHeight;
	int fontBaseline = 16;
	int listTop = 40;

	// Bottom soft buttons: A at the left, B at the right, and their labels.
	int buttonAY = height - 20;
	/**
	 * With width 400 and height 240, button B sits at (384, 220) and the help line at y 222, two
	 * pixels below the buttons.
	 */
	int buttonBX = width - 16;
	int buttonBY = buttonAY;
	int helpY = height - 18;
	int hintX = width - 9;
	int hintY = helpY;
}
