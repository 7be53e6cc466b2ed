/*
 * Static settings read by BaseScreen. The scale factors stretch the fitted frame, the inhibit flag
 * makes onCreate skip its window setup, and the two key codes are remapped to BACK and MENU.
 * setWaitForSoundsOnExit stores nothing.
 */
package app.engine.ui;

import android.view.KeyEvent;

/**
 * Display and key settings that Start gives the host.
 */
public final class DisplayConfig {
	public static float scaleX = 1F;
	public static float scaleY = 1F;
	public static boolean inhibitDefaultDisplaySetup;
	// Android key codes that act as the game's back and menu keys
	public static int backKeyCode = KeyEvent.KEYCODE_BACK;
	public static int menuKeyCode = KeyEvent.KEYCODE_MENU;

	public static void setScale(float sx, float sy) {
		scaleX = sx;
		scaleY = sy;
	}

	/** The host releases the sounds at exit without waiting for them. */
	public static void setWaitForSoundsOnExit(boolean wait) {
	}

	public static void setInhibitDefaultDisplaySetup(boolean inhibit) {
		inhibitDefaultDisplaySetup = inhibit;
	}

	public static void setBackKeyCode(int keyCode) {
		backKeyCode = keyCode;
	}

	public static void setMenuKeyCode(int keyCode) {
		menuKeyCode = keyCode;
	}
}
