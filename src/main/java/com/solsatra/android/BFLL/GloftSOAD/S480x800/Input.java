/*
 * Keeps input state in static fields. onKeyDown and onKeyUp map Android key codes to bits and set
 * or clear them under keyLock, while onPointer passes each touch to every registered listener: the
 * stick and buttons, each created with its own key bits. heldKeys is what is down now; pressedKeys
 * collects only up-to-down changes until endFrame or flushKeys clears them. init must run first,
 * because the listener array starts empty and the buttons are null before it. Each screen places
 * the buttons it reads through the layout methods and hides the rest.
 */
package com.solsatra.android.BFLL.GloftSOAD.S480x800;

import java.util.ArrayList;

/**
 * Keys, touch buttons and the stick. The host forwards Android key codes and pointers in logical
 * (400x240) coordinates, and calls endFrame after each frame is drawn: a press is seen for one
 * frame by isPressed and as long as it lasts by isHeld. lastKey is reset by LifecycleListener.render.
 *
 * Key bits: fire 0x2 (D-pad centre, enter, A), D-pad up 0x4, down 0x8, left 0x10, right 0x20, number
 * key n 1 << (n + 6) (so 7 and 9, which start a spin charge facing left and right, are 0x2000 and
 * 0x8000), the action button 0x1000000 and the stick's up 0x2000000. Touch controls hold these bits
 * the same way keys do.
 */
public final class Input {
	/**
	 * Bits shared by keys and touch controls; the public masks below add number-key bits to them.
	 */
	static final int padFire = 0x2;
	static final int padUp = 0x4;
	static final int padDown = 0x8;
	static final int padLeft = 0x10;
	static final int padRight = 0x20;
	static final int touchJump = 0x1000000;
	static final int stickUp = 0x2000000;

	/**
	 * Each mask pairs a D-pad bit with a number key: 2 up, 8 down, 4 left, 6 right, 5 fire. Key 6
	 * is Android code 13, which gives 1 << (13 - 7 + 6) = 0x1000.
	 */
	public static final int keyUp = padUp | 0x100;
	public static final int keyDown = padDown | 0x4000;
	public static final int keyLeft = padLeft | 0x400;
	public static final int keyRight = padRight | 0x1000;
	public static final int keyAction = padFire | 0x800;
	// Up, and the number keys 1 and 3 above the diagonals
	public static final int keyJump = keyUp | 0x80 | 0x200;

	/**
	 * The Android code of the key pressed since the last render, or -1. The host hands the keys
	 * Start names as back and menu over as BACK (backKey) and MENU (resumeKey).
	 */
	public static int lastKey = -1;
	public static final int backKey = 4;
	public static final int resumeKey = 82;

	/**
	 * Bits currently down, from keys and touch controls alike.
	 */
	private static int heldKeys;
	/**
	 * Bits that went down since the last flush; a bit already held is not pressed again, so key
	 * repeat does not trigger it twice.
	 */
	private static int pressedKeys;
	/**
	 * Set by any key or pointer down, even a key with no bits, and cleared at frame end.
	 */
	private static boolean anyPressed;
	/**
	 * When false, isHeld and isPressed report nothing, though the bits are still tracked.
	 */
	private static boolean enabled = true;
	// Guards the key bits. Nothing else is locked while it is held.
	private static final Object keyLock = new Object();

	/**
	 * The platform's own on-screen pad. There is none, so the game shows its stick and action button.
	 */
	public static Object touchPad;
	public static TouchStick stick;
	public static RectTrigger yesButton, noButton, backButton, pauseButton, menuButton, actionButton;
	public static RectTrigger prevButton, nextButton, scrollUpButton, scrollDownButton;
	public static RectTrigger firstItemButton, secondItemButton, thirdItemButton, fourthItemButton, fifthItemButton,
			sixthItemButton, seventhItemButton;
	public static RectTrigger upButton, downButton, upButtonAlt, downButtonAlt;
	public static RectTrigger volumeRowButton, volumeDownButton, volumeUpButton, skipButton, buttonA, buttonB;
	// The language list
	public static RectTrigger[] buttons;
	/**
	 * The seven pause-menu rows, also reachable through their named fields; setMenuLayout places
	 * them by index.
	 */
	private static RectTrigger[] itemButtons;
	/**
	 * Every touch control in creation order. It is empty until init and after shutdown, so pointer
	 * events at those times reach nothing.
	 */
	private static TouchListener[] listeners = new TouchListener[0];

	/**
	 * A new button starts with an empty area, so it takes no touch until a layout places it.
	 */
	private static RectTrigger newButton(ArrayList<TouchListener> list, int keys) {
		RectTrigger button = new RectTrigger(0, 0, 0, 0, keys);
		list.add(button);
		return button;
	}

	/**
	 * Creates the buttons, all hidden until a screen lays them out, and the stick.
	 */
	public static void init() {
		ArrayList<TouchListener> list = new ArrayList<TouchListener>();
		stick = new TouchStick();
		list.add(stick);
		yesButton = newButton(list, 0);
		noButton = newButton(list, 0);
		backButton = newButton(list, 0);
		pauseButton = newButton(list, 0);
		menuButton = newButton(list, 0);
		actionButton = newButton(list, touchJump);
		prevButton = newButton(list, 0);
		nextButton = newButton(list, 0);
		scrollUpButton = newButton(list, 0);
		scrollDownButton = newButton(list, 0);
		itemButtons = new RectTrigger[7];
		for (int i = 0; i < itemButtons.length; i++)
			itemButtons[i] = newButton(list, 0);
		firstItemButton = itemButtons[0];
		secondItemButton = itemButtons[1];
		thirdItemButton = itemButtons[2];
		fourthItemButton = itemButtons[3];
		fifthItemButton = itemButtons[4];
		sixthItemButton = itemButtons[5];
		seventhItemButton = itemButtons[6];
		upButton = newButton(list, 0);
		downButton = newButton(list, 0);
		upButtonAlt = newButton(list, 0);
		downButtonAlt = newButton(list, 0);
		volumeRowButton = newButton(list, 0);
		volumeDownButton = newButton(list, 0);
		volumeUpButton = newButton(list, 0);
		skipButton = newButton(list, 0);
		buttonA = newButton(list, 0);
		buttonB = newButton(list, 0);
		buttons = new RectTrigger[8];
		for (int i = 0; i < buttons.length; i++)
			buttons[i] = newButton(list, 0);
		// The array keeps creation order, so the stick sees each pointer event before any button.
		listeners = list.toArray(new TouchListener[list.size()]);
		// The stick stays off until layoutGameButtons turns it on.
		TouchStick.enabled = false;
		// Starts with nothing held and lastKey at -1.
		reset();
	}

	public static void shutdown() {
		releaseAll();
		// Replaces the array instead of emptying it, so an onPointer loop already running keeps
		// walking its own copy.
		listeners = new TouchListener[0];
	}

	// Host forwarding

	public static void onKeyDown(int androidKeyCode) {
		lastKey = androidKeyCode;
		anyPressed = true;
		// Unmapped keys give 0 bits, which pressKeys and releaseKeys leave without effect.
		pressKeys(keyBits(androidKeyCode));
	}

	public static void onKeyUp(int androidKeyCode) {
		releaseKeys(keyBits(androidKeyCode));
	}

	/**
	 * action 0 down, 1 move, 2 up; x and y in logical coordinates.
	 */
	public static void onPointer(int action, int pointerId, int x, int y) {
		TouchListener[] list = listeners;
		// Only a down counts as a press; moves and ups do not.
		if (action == 0)
			anyPressed = true;
		// Every event goes to all listeners; any action other than 0 or 1 is handled as an up.
		for (int i = 0; i < list.length; i++) {
			if (action == 0)
				list[i].pointerPressed(pointerId, x, y);
			else if (action == 1)
				list[i].pointerDragged(pointerId, x, y);
			else
				list[i].pointerReleased(pointerId, x, y);
		}
	}

	/**
	 * Ends this frame's presses and button releases.
	 */
	public static void endFrame() {
		TouchListener[] list = listeners;
		// Key presses are cleared first, then each listener ends its own frame state.
		flushKeys();
		for (int i = 0; i < list.length; i++)
			list[i].refresh();
	}

	private static int keyBits(int androidKeyCode) {
		switch (androidKeyCode) {
		case 19: // DPAD_UP
			return padUp;
		case 20: // DPAD_DOWN
			return padDown;
		case 21: // DPAD_LEFT
			return padLeft;
		case 22: // DPAD_RIGHT
			return padRight;
		case 23: // DPAD_CENTER
		case 66: // ENTER
		case 96: // BUTTON_A
			return padFire;
		}
		// KEYCODE_0 to KEYCODE_9 are 7 to 16
		if (androidKeyCode >= 7 && androidKeyCode <= 16)
			return 1 << (androidKeyCode - 7 + 6);
		return 0;
	}

	// Key bits held by keys and touch controls

	static void pressKeys(int keys) {
		synchronized(keyLock) {
			// Only bits not already held become presses: holding 0x4 and pressing 0x4|0x8 adds
			// just 0x8 to pressedKeys.
			pressedKeys |= keys & ~heldKeys;
			heldKeys |= keys;
		}
	}

	static void releaseKeys(int keys) {
		synchronized(keyLock) {
			// pressedKeys is left alone, so a tap released within the same frame is still seen by
			// isPressed until the flush.
			heldKeys &= ~keys;
		}
	}

	// Queries

	public static boolean isHeld(int keys) {
		// Any one of the given bits is enough: isHeld(keyJump) is true for up, 2, 1 or 3.
		return enabled && (heldKeys & keys) != 0;
	}

	public static boolean isPressed(int keys) {
		return enabled && (pressedKeys & keys) != 0;
	}

	/**
	 * Like isPressed, and the press is then gone for the rest of the frame.
	 */
	public static boolean consume(int keys) {
		synchronized(keyLock) {
			// The bits are cleared even while input is disabled, so a consumed press does not come
			// back when input is enabled again.
			boolean pressed = isPressed(keys);
			pressedKeys &= ~keys;
			return pressed;
		}
	}

	/**
	 * A key or a touch went down this frame.
	 */
	public static boolean anyKeyPressed() {
		return anyPressed;
	}

	public static void setEnabled(boolean enable) {
		enabled = enable;
	}

	// Resets

	public static void resetKeys() {
		synchronized(keyLock) {
			// Touch controls are not reset here; clear resets both.
			heldKeys = 0;
			pressedKeys = 0;
		}
	}

	/**
	 * Drops this frame's presses. lastKey stays.
	 */
	public static void flushKeys() {
		synchronized(keyLock) {
			pressedKeys = 0;
			// heldKeys is kept, so a key still down stays held into the next frame.
			anyPressed = false;
		}
	}

	public static void flushTouches() {
		TouchListener[] list = listeners;
		for (int i = 0; i < list.length; i++)
			list[i].reset();
	}

	/**
	 * Every key and button up. lastKey stays.
	 */
	public static void clear() {
		flushTouches();
		resetKeys();
		anyPressed = false;
	}

	public static void reset() {
		clear();
		lastKey = -1;
	}

	public static void releaseAll() {
		clear();
	}

	public static void prepareRestart() {
		releaseAll();
		// Also turns the stick off and hides pause, action and menu.
		releaseGameButtons();
	}

	// Layouts: each screen places the buttons it reads, every frame. A hidden button takes no press.

	private static void place(RectTrigger button, int centerX, int centerY, int width, int height) {
		// Converts a centre to the top-left corner, and odd sizes round toward the left and top:
		// width 71 at centre 100 starts at 65.
		button.setArea(centerX - (width >> 1), centerY - (height >> 1), width, height);
	}

	private static void hide(RectTrigger button) {
		button.setArea(0, 0, 0, 0);
		button.reset();
	}

	// The touch panel frames are drawn from their top left corner.
	private static void placeBack() {
		backButton.setArea(Screen.width - 41, 201, 36, 36);
	}

	/**
	 * Pause, and the stick and action button (or menu and back with the platform's pad).
	 */
	public static void layoutGameButtons() {
		pauseButton.setArea(Screen.width - 39, 18, 36, 36);
		// With no platform pad the game draws its own stick and action button; otherwise menu and
		// back stand in for them.
		if (touchPad == null) {
			TouchStick.enabled = true;
			actionButton.setArea(Screen.width - 72, 164, 64, 64);
		} else {
			menuButton.setArea(Screen.width - 379, 201, 36, 36);
			placeBack();
		}
	}

	public static void releaseGameButtons() {
		// Disabled as well as reset, so layoutGameButtons must run again to bring the stick back.
		TouchStick.enabled = false;
		stick.reset();
		hide(pauseButton);
		hide(actionButton);
		hide(menuButton);
	}

	public static void showGameControls() {
		hide(backButton);
		hide(skipButton);
		// Releasing first drops whatever the previous layout held before the new one is placed.
		releaseGameButtons();
		layoutGameButtons();
	}

	public static void hideGameControls() {
		releaseGameButtons();
	}

	/**
	 * Back, and skip in the ending.
	 */
	public static void showMenuControls() {
		placeBack();
		// Skip is centred 40 pixels in from the right edge, halfway down.
		place(skipButton, Screen.width - 40, Screen.height >> 1, 30, 30);
	}

	public static void showLoadingControls() {
		releaseGameButtons();
		hide(backButton);
		hide(skipButton);
	}

	public static void layoutDialogButtons() {
		// Yes and no are 70 wide with centres 74 apart, half a line height below the dialog's
		// centre.
		int y = Drawer.centerY + (Screen.lineHeight >> 1);
		place(yesButton, Drawer.centerX - 37, y, 70, 30);
		place(noButton, Drawer.centerX + 37, y, 70, 30);
		placeBack();
	}

	public static void clearDialogButtons() {
		yesButton.reset();
		noButton.reset();
		backButton.reset();
	}

	/**
	 * Page arrows beside the help title, scroll arrows at the bottom.
	 */
	public static void layoutHelpButtons() {
		int y = Screen.textOffsetY + 38;
		place(prevButton, Drawer.panelX + 17, y, 30, 30);
		place(nextButton, Screen.width - (Drawer.panelX + 17), y, 30, 30);
		place(scrollUpButton, (Screen.width >> 1) - 22, Screen.height - 20, 40, 30);
		place(scrollDownButton, (Screen.width >> 1) + 22, Screen.height - 20, 40, 30);
		placeBack();
	}

	/**
	 * The pause menu's 5 or 7 rows, where Player.drawMenu draws them.
	 */
	public static void setMenuLayout(boolean sevenRows) {
		int rows = sevenRows ? 7 : 5;
		// This is the centre of the first row; row k sits k times (itemHeight + 8) lower, so with
		// itemHeight 30 the rows are 38 apart.
		int y = (Screen.height >> 1) + Player.menuY + TitleScreen.menuAnchor + 8 + (Screen.itemHeight >> 1)
				+ Screen.itemHeight;
		for (int k = 0; k < itemButtons.length; k++) {
			// Rows past the count are hidden, so the five-row menu takes no touch on rows 6 and 7.
			if (k < rows)
				place(itemButtons[k], Screen.width >> 1, y + (Screen.itemHeight + 8) * k, Player.panelWidth,
						Screen.itemHeight + 8);
			else
				hide(itemButtons[k]);
		}
	}

	public static void onMenuSelect(boolean sevenRows) {
		int rows = sevenRows ? 7 : 5;
		// Rows past the count are left as they are.
		for (int k = 0; k < rows; k++)
			itemButtons[k].reset();
	}

	/**
	 * The volume row, and its minus and plus where TitleScreen draws them.
	 */
	public static void enterSettings() {
		place(volumeRowButton, Screen.width >> 1, Drawer.lineY(0, 1), Player.panelWidth, Screen.itemHeight + 8);
		// Minus and plus sit 2 pixels above the second line, 123 apart around the volume bar's x.
		int y = Drawer.lineY(1, 1) - 2;
		place(volumeDownButton, Drawer.volumeBarX - 25, y, 30, 24);
		place(volumeUpButton, Drawer.volumeBarX + 98, y, 30, 24);
		placeBack();
	}

	public static void leaveSettings() {
		hide(volumeRowButton);
		hide(volumeDownButton);
		hide(volumeUpButton);
	}

	/**
	 * The language rows, 25 apart from y 50, and the soft buttons A and B.
	 */
	public static void resetButtons() {
		for (int i = 0; i < buttons.length; i++) {
			// Row i is centred at y 50 + 25i, so the eighth row is at 225, and every row is 144
			// wide around x 200.
			place(buttons[i], 200, 50 + 25 * i, 144, 25);
			buttons[i].reset();
		}
		place(buttonA, 16, Screen.buttonAY, 30, 30);
		place(buttonB, Screen.buttonBX, Screen.buttonBY, 30, 30);
	}
}
