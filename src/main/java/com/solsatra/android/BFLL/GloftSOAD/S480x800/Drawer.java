/*
 * Acts as an abstract screen base that holds one global current state and passes ticking,
 * painting, pausing, resuming and closing on to it. setState closes the old state before it builds
 * and starts the new one. loadResources must run first: it loads save data, picks the language,
 * loads the string tables and creates the arrow and cursor sprites that tickState updates and the
 * menus draw. Static helpers draw string-table text, status-animation frames, framed panels,
 * scrolling tile rows and a fading full-screen overlay whose alpha is driven by startFade and
 * drawBackdrop. Instances add a two-button yes/no dialog, scroll offsets and a help-page viewer
 * over helpTexts.
 */
package com.solsatra.android.BFLL.GloftSOAD.S480x800;

public abstract class Drawer implements Screen {
	/**
	 * Starts at -1, which matches none of the cases in setState, so the first call always builds a
	 * state.
	 */
	public static int state = -1;

	public static boolean soundOn = false;
	public static boolean musicOn = false;
	public static boolean vibrateOn = false;

	public static boolean fontReady;
	/**
	 * Stays null until loadStrings succeeds, and loadResources loads strings only while it is
	 * null, so the language is read once per run.
	 */
	public static String strings[] = null;

	/**
	 * When set, paintState draws the fading backdrop over whatever the current state painted.
	 */
	public static boolean pendingSkip = false;

	protected static Image volumeImage = null;

	/**
	 * Receives every tick, paint, pause and resume; setState replaces it and shutdown closes it.
	 */
	private static Drawer currentState = null;

	private static Image skipImage = null;

	public static Sprite cursorSprite;

	public static String bodyLines[];

	private static String titleText;
	public static String helpTexts[];
	public static String aboutTexts[];

	private static Animation touchAnim;
	private static int lastTone;
	protected static final int slotCount = 8;
	protected static final int slotCountAlt = 10;
	private static Sprite touchSprite;
	private static Animation touchAnimAlt;
	private static Sprite touchSpriteAlt;

	public static Sprite cursorSpriteAlt;
	private static Sprite leftArrow;
	private static Sprite leftArrowPressed;
	public static Sprite rightArrow;
	public static Sprite rightArrowPressed;
	private static Sprite headerSprite;
	public static Sprite downArrowPressed;
	public static Sprite upArrowPressed;
	private static Animation cursorAnim;

	private static int startTone;
	private static int targetTone;
	/**
	 * Alpha of the backdrop overlay; startFade overwrites it with the start tone.
	 */
	private static int currentTone = 40;
	private static int tileFrames[];
	/**
	 * The shift binds after the sums: a width of 800 gives (800 - 71 + 4) >> 1 = 366.
	 */
	public static int volumeBarX = Screen.width - 71 + 4 >> 1;
	public static Animation headerAnim = null;
	public static int languageIndex = 0;
	/**
	 * Rows are strings, help, about, staff and tips; columns follow languageIndex 0 to 7 as chosen
	 * in loadResources.
	 */
	public static String resourcePaths[][] = (new String[][] {
			{ "/all_strings_EN", "/all_strings_FR", "/all_strings_DE", "/all_strings_IT", "/all_strings_ES",
					"/all_strings_BR", "/all_strings_RU", "/all_strings_TR" },
			{ "/help_EN", "/help_FR", "/help_DE", "/help_IT", "/help_ES", "/help_BR", "/help_RU", "/help_TR" },
			{ "/about_EN", "/about_FR", "/about_DE", "/about_IT", "/about_ES", "/about_BR", "/about_RU",
					"/about_TR" },
			{ "/staff_EN", "/staff_FR", "/staff_DE", "/staff_IT", "/staff_ES", "/staff_BR", "/staff_RU",
					"/staff_TR" },
			{ "/tips_EN", "/tips_FR", "/tips_DE", "/tips_IT", "/tips_ES", "/tips_BR", "/tips_RU", "/tips_TR" } });
	/**
	 * Holds one 40x40 ARGB tile; drawBackdrop rewrites only its alpha byte and keeps the colour
	 * bits.
	 */
	private static int tileBuffer[] = new int[1600];

	public static final int rowSpacing;
	public static final int centerX;
	public static final int centerY;
	public static final int panelHeight;
	public static final int originX;

	private static int scrollStep;
	private static Image menuBackground;
	private static int gridStep;
	public static final int tileWidth;
	public static final int tileLimit;
	public static final int columnCount;
	private static int rowCount;
	private static int groupSpacing;
	private static int scrollTileCount;
	public static final int baseY;
	private static int spinnerOffset;
	public static final int panelX;
	public static final int panelWidth;
	public static final int panelBodyHeight;
	public static final int sideMargin;
	public static final int bottomY;
	public static int initialBottomY;
	public static final int gridWidth;
	public static final int gridWidthInner;
	private static Image menuImage;
	private static int pendingCount;
	private static int pendingIndex;
	public static int currentSide;
	public static int currentBottom;
	public static final int menuWidth;

	public static byte keyBuffer[];

	private static boolean hasPrev = false;
	public static boolean hasNext = false;
	public static boolean hasExtra = false;

	public int items[];
	public int itemCount;
	public int scrollX;
	public int scrollY;
	public int scrollOffset = 0;
	public int rowHeight;
	/**
	 * Highlighted dialog button, 0 or 1; handleInput returns it once that button is released.
	 */
	public int action;
	public int startY;
	public boolean active;
	/**
	 * Value that setItems and setItemCount leave in action after their reset.
	 */
	public int pendingAction;
	public int slideY;
	private int selectedIndex;

	public Drawer() {
		// Four text lines plus 20 px; startY centres that block in the screen height.
		rowHeight = (Screen.lineHeight << 2) + 20;
		startY = Screen.height - rowHeight >> 1;
		active = true;
		pendingAction = 0;
		// currentBottom starts as bottomY, 40 px below the screen height.
		slideY = currentBottom;
	}

	/**
	 * lastTone is set to -1 so the next drawBackdrop always rewrites the tile alpha, even when the
	 * new tone equals the last one drawn.
	 */
	public static void startFade(int startTone, int targetTone) {
		Drawer.startTone = startTone;
		Drawer.targetTone = targetTone;
		currentTone = Drawer.startTone;
		lastTone = -1;
	}

	/**
	 * Centres count lines, lineHeight apart, along the screen height; line 0 starts at (height -
	 * (count - 1) * lineHeight) / 2.
	 */
	public static int lineY(int line, int count) {
		return (Screen.height - (count - 1) * Screen.lineHeight >> 1) + line * Screen.lineHeight;
	}

	/**
	 * Like lineY with a fixed 30 px pitch: height 480 and count 3 give 210, 240, 270.
	 */
	public static int slotY(int slot, int count) {
		return (Screen.height - (count - 1) * 30 >> 1) + slot * 30;
	}

	public static void onShow(Graphics graphics, boolean flagA, boolean flagB) {
	}

	// Fades a full-screen overlay, whose alpha steps toward the target tone.
	public static void drawBackdrop(Graphics graphics, int tone) {
		// currentTone moves toward targetTone through MathUtil.approachValue, with the caller's
		// tone as one of its arguments.
		currentTone = MathUtil.approachValue(currentTone, targetTone, 1, tone, 3);
		// A tone of 0 is a fully transparent overlay, so the drawing is skipped.
		if (currentTone == 0)
			return;
		// Rewriting all 1600 pixels is done only when the tone has changed since the last draw.
		if (lastTone != currentTone) {
			for (int i = 0; i < 40; i++) {
				for (int j = 0; j < 40; j++)
					tileBuffer[i + j * 40] = tileBuffer[i + j * 40] & 0xffffff | currentTone << 24
							& 0xffffff00;

			}

			lastTone = currentTone;
		}
		// Blits the tile every 40 px over the screen size scaled by MathUtil.scaleUp, with alpha
		// processing on.
		for (int x = 0; x < MathUtil.scaleUp(Screen.width); x += 40) {
			for (int y = 0; y < MathUtil.scaleUp(Screen.height); y += 40)
				graphics.drawRGB(tileBuffer, 0, 40, x, y, 40, 40, true);

		}

	}

	/**
	 * Two copies 145 px apart move left 3 px per frame inside a 185x200 clip of the frame, centred
	 * on the draw point. unusedA and unusedB are ignored.
	 */
	public static void drawSpinner(Graphics graphics, int mode, int x, int y, int unusedA, int unusedB) {
		// The clip uses doubled coordinates: x 200 and y 100 give a clip at (308, 100).
		graphics.setClip((x << 1) - 92, (y << 1) - 100, 185, 200);
		for (int i = 0; i < 2; i++) {
			if (mode == 2)
				MathUtil.setFont(0);
			else
				MathUtil.setFont(4);
			drawTextCentered(graphics, mode, i * 145 + x - spinnerOffset, y);
		}

		spinnerOffset += 3;
		// Once the offset reaches 185 it wraps to -73, so the two copies 145 apart cycle through
		// the clip.
		if (spinnerOffset >= 185)
			spinnerOffset = -73;
		// Restores the full 800x480 clip for later drawing.
		graphics.setClip(0, 0, 800, 480);
	}

	private static void drawTextOffset(Graphics graphics, String text, int x, int y, int anchor, int color,
			int unused1) {
		// Raises the text by Screen.textOffsetY; the last argument is ignored.
		MathUtil.drawString(graphics, text, x, y - Screen.textOffsetY, anchor, color, 0);
	}

	/**
	 * Draws tile 100 at the screen centre with the message above it, two buttons 37 px left and
	 * right of centre labelled by strings 148 and 149, and a "/" between them.
	 */
	public static void drawConfirmDialog(Graphics graphics, int textId) {
		// Lays out the yes/no hit areas before their pressed state is read below.
		Input.layoutDialogButtons();
		drawTileAt(graphics, 100, centerX, centerY);
		// The text sits at centerY - lineHeight/2 - 2; a line height of 20 gives centerY - 12.
		drawTextCentered(graphics, textId, centerX, centerY - (Screen.lineHeight >> 1) - 12 + 10);
		if (Input.yesButton.isPressed())
			LoadingScreen.pressedButton.draw(graphics, centerX - 37, centerY + (Screen.lineHeight >> 1));
		else
			LoadingScreen.normalButton.draw(graphics, centerX - 37, centerY + (Screen.lineHeight >> 1));
		if (Input.noButton.isPressed())
			LoadingScreen.pressedButton.draw(graphics, centerX + 37, centerY + (Screen.lineHeight >> 1));
		else
			LoadingScreen.normalButton.draw(graphics, centerX + 37, centerY + (Screen.lineHeight >> 1));
		drawTextCentered(graphics, 148, centerX - 37, centerY + (Screen.lineHeight >> 1));
		drawTextCentered(graphics, 149, centerX + 37, centerY + (Screen.lineHeight >> 1));
		drawCenteredText(graphics, "/", centerX, centerY + (Screen.lineHeight >> 1), 17);
	}

	// A few ids are drawn as text from the string table instead of as sprite frames.
	private static void drawIconById(Graphics graphics, int id, int x, int y, int transform) {
		String text = null;
		// The sprite is built on first use from headerAnim, so loadResources must already have
		// run.
		if (headerSprite == null)
			ensureHeaderSprite();
		if (id == 152) {
			MathUtil.drawTextureRegion(graphics, null, 0, 0, 0, 0, 0, x, y, 3);
		} else if (id == 153) {
			MathUtil.drawTextureRegion(graphics, null, 0, 0, 0, 0, 0, x, y, 3);
		} else {
			switch (id) {
			case 1:
				text = strings[1];
				break;
			case 2:
				text = strings[2];
				break;
			case 4:
				text = strings[4];
				break;
			case 5:
				text = strings[5];
				break;
			case 6:
				text = strings[6];
				break;
			case 7:
				text = strings[7];
				break;
			case 12:
				text = strings[12];
				break;
			case 62:
				text = strings[62];
				break;
			case 63:
				text = strings[63];
				break;
			case 78:
				text = strings[78];
				break;
			case 79:
				text = strings[79];
				break;
			case 136:
				text = strings[136];
				break;
			case 145:
				text = strings[145];
				break;
			case 151:
				text = strings[151];
				break;
			default:
				break;
			}
			// Text ids are drawn white (16777215) with second colour 4656650, 10 px higher than
			// the frame would be.
			if (text != null) {
				MathUtil.drawString(graphics, text, x, y - 10, 17, 16777215, 4656650);
			} else {
				// The sprite is shared, so its transform is put back to 0 after each draw.
				headerSprite.setFrame(id);
				headerSprite.setTransform(transform);
				headerSprite.draw(graphics, x, y);
				headerSprite.setTransform(0);
			}
		}
	}

	public static void drawCenteredText(Graphics graphics, String text, int x, int y, int anchor) {
		drawTextOffset(graphics, text, x, y, anchor, 16777215, 0);
	}

	public static void drawTile(Graphics graphics, int tile, int y) {
		drawTiledBackground(graphics, tile, 0, y);
	}

	public static void drawTileAt(Graphics graphics, int tile, int x, int y) {
		drawIconById(graphics, tile, x, y, 0);
	}

	public static void drawTextAt(Graphics graphics, int index, int x, int y, int anchor) {
		// Needs strings loaded; the index picks one line of the current language table.
		drawTextOffset(graphics, strings[index], x, y, anchor, 0, 0);
	}

	public static void drawTextCentered(Graphics graphics, int index, int x, int y) {
		drawTextAt(graphics, index, x, y, 17);
	}

	/**
	 * Draws a framed panel from three status frames: 117 as the bottom corner, 116 repeated as the
	 * side edge, and 115 as the top corner, with each right-hand piece drawn at x + width with
	 * transform 2.
	 */
	public static void drawPanel(Graphics graphics, int x, int y, int width, int height) {
		drawTileAt(graphics, 117, x, y + height);
		drawIconById(graphics, 117, x + width, y + height, 2);
		// Each cap takes 24 px, so edge tiles fill only the middle height - 48; a panel 48 px high
		// or less gets caps only.
		if (height - 48 > 0) {
			// Clipping stops the last edge tile from running into the bottom cap: a height of 100
			// leaves 52 px and draws tiles at 0, 24 and 48, the third cut to 4 px.
			MathUtil.clip(graphics, x, y + 24, width, height - 48);
			for (int i = 0; i < height - 48; i += 24) {
				drawTileAt(graphics, 116, x, y + 24 + i);
				drawIconById(graphics, 116, x + width, y + 24 + i, 2);
			}

		}
		// Resets the clip to the full screen before the top caps.
		MathUtil.clip(graphics, 0, 0, Screen.width, Screen.height);
		drawTileAt(graphics, 115, x, y);
		drawIconById(graphics, 115, x + width, y, 2);
	}

	public static void tickState() {
		// Sound is updated on every tick, even when no state exists.
		SoundManager.getInstance().update();
		if (currentState != null) {
			// Any exception here is dropped and the rest of the tick is skipped; this includes
			// null sprites when loadResources has not run.
			try {
				// Game buttons are laid out only in gameplay: state 0 or 2 with GameFlow.state 3,
				// or state 1 with TitleScreen.playState 0.
				if ((state == 0 || state == 2) && GameFlow.state == 3 || state == 1 && TitleScreen.playState == 0) {
					Input.layoutGameButtons();
				}
				// The eight cursor and arrow sprites are advanced before the state updates, so
				// their animation runs in every state.
				cursorSprite.update();
				cursorSpriteAlt.update();
				leftArrow.update();
				rightArrow.update();
				downArrowPressed.update();
				upArrowPressed.update();
				leftArrowPressed.update();
				rightArrowPressed.update();
				currentState.update();
			} catch (Exception e) {
			}
		}
	}

	public static void loadResources() {
		// Save data is loaded before the language choice because the stored language lives in
		// SaveData.
		Input.init();
		SaveData.load();
		if (headerAnim == null)
			headerAnim = new Animation("/animation/all_status");
		if (strings == null) {
			// SaveData.language 0 means no choice is stored. It holds index + 1, so an
			// unsupported locale (-1) stores 0 and is detected again next time.
			if (SaveData.language == 0) {
				// The locale is lowercased, so each test below compares against lowercase
				// prefixes.
				String locale = System.getProperty("microedition.locale").toLowerCase();
				if (locale.startsWith("en"))
					languageIndex = 0;
				else if (locale.startsWith("fr"))
					languageIndex = 1;
				else if (locale.startsWith("de"))
					languageIndex = 2;
				else if (locale.startsWith("it"))
					languageIndex = 3;
				else if (locale.startsWith("es"))
					languageIndex = 4;
				else if (locale.indexOf("br") >= 0)
					languageIndex = 5;
				else if (locale.startsWith("pt"))
					if (System.getProperty("microedition.locale.country").toLowerCase().substring(0, 2).toUpperCase()
							.equals("BR"))
						languageIndex = 5;
					else
						languageIndex = -1;
				else if (locale.startsWith("ru"))
					languageIndex = 6;
				else if (locale.startsWith("tr"))
					languageIndex = 7;
				else
					languageIndex = -1;
				SaveData.language = languageIndex + 1;
			} else {
				// The stored value is index + 1, so 1 becomes index 0.
				languageIndex = SaveData.language - 1;
			}
			loadStrings();
		}

		// The volume pane is reloaded on every call, while the animations below are loaded only
		// once.
		volumeImage = Image.createImage(ResourceLoader.getResourceAsStream("/title/volume_pane.png"));
		if (cursorAnim == null)
			cursorAnim = new Animation("/animation/cursor_jia");
		// All eight sprites come from sequences of the one cursor animation; rightArrow reuses
		// sequence 2 with a different last argument.
		cursorSprite = cursorAnim.createSprite(0, true, 0);
		cursorSpriteAlt = cursorAnim.createSprite(1, true, 0);
		leftArrow = cursorAnim.createSprite(2, true, 0);
		rightArrow = cursorAnim.createSprite(2, true, 2);
		downArrowPressed = cursorAnim.createSprite(4, true, 0);
		upArrowPressed = cursorAnim.createSprite(5, true, 0);
		leftArrowPressed = cursorAnim.createSprite(6, true, 0);
		rightArrowPressed = cursorAnim.createSprite(7, true, 0);
		cursorSprite.setLooping(true);
		cursorSpriteAlt.setLooping(true);
		leftArrow.setLooping(true);
		rightArrow.setLooping(true);
		downArrowPressed.setLooping(true);
		upArrowPressed.setLooping(true);
		leftArrowPressed.setLooping(true);
		rightArrowPressed.setLooping(true);
		StageProgress.loadProgress();
	}

	public static void shutdown() {
		if (currentState != null) {
			// The state is closed before ResourceLoader is shut down.
			currentState.close();
			currentState = null;
		}
		ResourceLoader.quit();
	}

	public static void onPause() {
		if (currentState != null)
			currentState.pause();
		// The state is paused before the sound manager.
		SoundManager.getInstance().pause();
	}

	public static void onResume() {
		if (currentState != null)
			currentState.resume();
	}

	public static boolean isTransitionDone() {
		// Only becomes true as drawBackdrop steps currentTone; nothing else here advances the
		// fade.
		return currentTone == targetTone;
	}

	/**
	 * Needs headerAnim, which loadResources sets.
	 */
	public static void ensureHeaderSprite() {
		if (headerSprite == null) {
			headerSprite = headerAnim.newSprite();
			headerSprite.setVisible(true);
		}
	}

	private static void initTouchPanel() {
		if (touchAnim == null || touchAnimAlt == null) {
			// Both field pairs point to one animation and one sprite, so drawTouchFrame and
			// drawTouchAltFrame share a frame setting.
			touchAnim = touchAnimAlt = new Animation("/tuch/touch_panel");
			touchSprite = touchSpriteAlt = touchAnim.createSprite(0, true, 0);
		}
	}

	public static void loadStrings() {
		try {
			// An unsupported language (-1) falls back to column 0.
			int langIdx = languageIndex < 0 ? 0 : languageIndex;
			strings = MathUtil.loadLines(resourcePaths[0][langIdx]);
			// If loading help or about throws, both are left null rather than holding the previous
			// language.
			helpTexts = null;
			aboutTexts = null;
			helpTexts = MathUtil.loadLines(resourcePaths[1][langIdx]);
			aboutTexts = MathUtil.loadLines(resourcePaths[2][langIdx]);
			MathUtil.loadLines(resourcePaths[3][langIdx]);
			MathUtil.loadLines(resourcePaths[4][langIdx]);
		} catch (Exception exception) {
		}
	}

	/**
	 * Draws rowCount copies of one of the three tileFrames ids, 80 px apart from x; tile must be 0
	 * to 2.
	 */
	public static void drawTiledBackground(Graphics graphics, int tile, int x, int y) {
		for (int i = 0; i < rowCount; i++)
			drawTileAt(graphics, tileFrames[tile], i * gridStep + x, y);

	}

	/**
	 * scrollOffset is per instance, moves 3 px per frame and stays in [0, period). scrollTileCount
	 * copies are drawn whatever the period.
	 */
	private void drawScrollingTiles(Graphics graphics, int tile, int y, int period) {
		// The static row of frame 0 is drawn first, then the moving copies over it.
		drawTiledBackground(graphics, 0, 0, y);
		scrollOffset += 3;
		// Wraps the offset so it stays below period; with period 120 it goes 117, then 0.
		scrollOffset %= period;
		int startOffset = 0;
		for (; startOffset - scrollOffset > 0; startOffset -= period)
			;
		// With width 800 and period 120, nine copies start at -scrollOffset, so an offset of 30
		// puts them at -30, 90, 210 and so on.
		for (int i = 0; i < scrollTileCount; i++)
			drawTileAt(graphics, tile, i * period + startOffset - scrollOffset, y);

	}

	public static void drawTouchFrame(Graphics graphics, int frame, int x, int y) {
		// Builds the shared touch sprite on first use.
		if (touchSprite == null)
			initTouchPanel();
		touchSprite.setFrame(frame);
		touchSprite.draw(graphics, x, y);
	}

	public static void drawTouchAltFrame(Graphics graphics, int frame, int x, int y) {
		if (touchSpriteAlt == null)
			initTouchPanel();
		touchSpriteAlt.setFrame(frame);
		touchSpriteAlt.draw(graphics, x, y);
	}

	public final void drawGroup(Graphics graphics, int group) {
		drawScrollingTiles(graphics, group, baseY, groupSpacing);
	}

	public final void drawGroupAt(Graphics graphics, int group, int y) {
		drawScrollingTiles(graphics, group, y, 160);
	}

	/**
	 * Returns -1 while undecided, 0 or 1 when the highlighted button is released, and 400 for back
	 * in GameFlow states 10 or 17.
	 */
	public final int handleInput() {
		Input.layoutDialogButtons();
		// Pressing the button that is not highlighted moves the highlight first, so a release
		// confirms only the highlighted one.
		if (Input.yesButton.isPressed() && action == 1)
			action = 0;
		else if (Input.noButton.isPressed() && action == 0)
			action = 1;
		else if (Input.yesButton.isReleased() && action == 0 || Input.noButton.isReleased() && action == 1) {
			// Clears the buttons so the same release is not reported on the next call.
			Input.clearDialogButtons();
			SoundManager.getInstance().playSound(0);
			return action;
		} else if ((GameFlow.state == 10 || GameFlow.state == 17) && Input.backButton.isReleased()) {
			Input.clearDialogButtons();
			SoundManager.getInstance().playSound(1);
			return 400;
		} else if (Input.isPressed(Input.keyLeft)) {
			// Adding 2 keeps the result non-negative: action 0 becomes 1 and action 1 becomes 0.
			action = (--action + 2) % 2;
		} else if (Input.isPressed(Input.keyRight))
			action = (++action + 2) % 2;
		return -1;
	}

	public static void setState(int newState) {
		// Asking for the current state does nothing, so it is never restarted.
		if (state == newState)
			return;
		if (currentState != null) {
			currentState.close();
			currentState = null;
		}
		state = newState;
		switch (newState) {
		case 0:
			currentState = new GameFlow();
			break;

		case 1:
			currentState = new TitleScreen();
			break;

		// State 2 frees caches, closes music and releases the game buttons, then falls through to
		// build GameFlow with the state number like states 3 to 5.
		case 2:
			SpriteCache.clear();
			ObjectCache.clear();
			if (SoundManager.musicPlayer != null)
				SoundManager.musicPlayer.close();
			Input.releaseGameButtons();
		case 3:
		case 4:
		case 5:
			currentState = new GameFlow(state);
			break;
		}
		currentState.start();
	}

	public static void paintState(Graphics graphics) {
		if (currentState == null) {
			return;
		} else {
			try {
				// An exception from painting is dropped, and the skip overlay is still drawn over
				// whatever was painted.
				currentState.paint(graphics);
			} catch (Exception _ex) {
			}
			if (pendingSkip) {
				drawBackdrop(graphics, 3);
				return;
			}
		}
	}

	public static void drawSkipSoftkey(Graphics graphics) {
		if (skipImage == null)
			skipImage = Image.createImage(ResourceLoader.getResourceAsStream("/title/softkey_skip.png"));
		// Drawn at the bottom-left corner with anchor 36.
		MathUtil.drawTextureScaled(graphics, skipImage, 2, Screen.height - 2, 36);
	}

	public final void drawMenuBackground(Graphics graphics) {
		if (menuBackground == null)
			menuBackground = Image.createImage(ResourceLoader.getResourceAsStream("/title/menu_bg.png"));
		// Both offsets advance by scrollStep and wrap at 24.
		scrollX += scrollStep;
		scrollY += scrollStep;
		scrollX %= 24;
		scrollY %= 24;
		// Images every 48 px start at scrollX - 24 and -24 - scrollY; a scrollX of 10 puts the
		// columns at -14, 34, 82 and so on.
		for (int i = scrollX - 24; i < Screen.width; i += 48)
			for (int j = -24 - scrollY; j < Screen.height; j += 48)
				MathUtil.drawTextureScaled(graphics, menuBackground, i, j, 20);

	}

	/**
	 * Draws the help page layout: moving background, a scrolling row, the panel, the centred
	 * title, left and right page arrows, the wrapped body and up/down scroll arrows.
	 */
	public final void drawMenuPanel(Graphics graphics) {
		drawMenuBackground(graphics);
		drawGroup(graphics, 6);
		drawPanel(graphics, panelX, 30, panelWidth, panelBodyHeight);
		MathUtil.drawString(graphics, titleText, Screen.width >> 1, 38, 17, 16777215, 0);

		if (Input.prevButton.isPressed())
			leftArrowPressed.draw(graphics, panelX + 17, Screen.textOffsetY + 38);
		else
			leftArrow.draw(graphics, panelX + 17, Screen.textOffsetY + 38);
		if (Input.nextButton.isPressed())
			rightArrowPressed.draw(graphics, Screen.width - (panelX + 17), Screen.textOffsetY + 38);
		else
			rightArrow.draw(graphics, Screen.width - (panelX + 17), Screen.textOffsetY + 38);

		graphics.setColor(0);

		// The body list starts below the title and is 20 px narrower than the content width.
		MathUtil.drawSelectableList(graphics, bodyLines, panelX + 10, 38 + Screen.titleHeight, Screen.contentWidth - 20,
				(panelBodyHeight - 16) - Screen.titleHeight, 1, true, 16777215, 4656650, 0);

		// Scroll arrows are shown only when MathUtil reports more text in that direction.
		if (MathUtil.canScrollUp) {
			if (Input.scrollUpButton.isPressed())
				downArrowPressed.draw(graphics, (Screen.width >> 1) - 22, Screen.height - 20);
			else
				cursorSprite.draw(graphics, (Screen.width >> 1) - 22, Screen.height - 20);
		}

		if (MathUtil.canScrollDown) {
			if (Input.scrollDownButton.isPressed())
				upArrowPressed.draw(graphics, (Screen.width >> 1) + 22, Screen.height - 20);
			else
				cursorSpriteAlt.draw(graphics, (Screen.width >> 1) + 22, Screen.height - 20);
		}
	}

	public final void drawHud(Graphics graphics) {
		if (Input.touchPad != null) {
			// The menu button is hidden in these GameFlow and TitleScreen states.
			boolean isBusy = GameFlow.state == 12 || GameFlow.state == 5 || GameFlow.state == 13
					|| GameFlow.state == 11 || GameFlow.state == 10 || GameFlow.state == 16 || GameFlow.state == 7
					|| GameFlow.state == 17 || TitleScreen.playState == 7 || TitleScreen.playState == 6;
			if (!isBusy) {
				if (Input.menuButton.isPressed())
					drawTouchFrame(graphics, 4, Screen.width - 379, 201);
				else
					drawTouchFrame(graphics, 3, Screen.width - 379, 201);
			}
			// The back button is drawn in every GameFlow state except 28.
			if (GameFlow.state != 28)
				if (Input.backButton.isPressed())
					drawTouchFrame(graphics, 6, Screen.width - 41, 201);
				else
					drawTouchFrame(graphics, 5, Screen.width - 41, 201);
		} else {
			if (TouchStick.isTouched())
				drawTouchAltFrame(graphics, 1, 35, 161);
			else if (TouchStick.isDragging() || TouchStick.isHolding()) {
				drawTouchAltFrame(graphics, 1, 35, 161);
				int touchX = TouchStick.getX() - 10;
				int touchY = TouchStick.getY();
				int stickX = 55;
				int stickY = 181;
				// 900 is 30 squared; a touch 50 px right of the centre gives 2500, so the knob is
				// pinned to the radius-30 circle.
				int distanceSq = (touchX - 55) * (touchX - 55) + (touchY - 181) * (touchY - 181);
				// The knob is kept within a radius of 30 around the stick centre.
				int knobX = distanceSq > 900 ? stickX + 30 * MathUtil.cos(Input.stick.getAngle()) / 100 : touchX;
				// Moves from the knob centre to its draw point, 10 px up and left.
				knobX -= 10;
				// The touch values are read again for the y axis, using the same distance test.
				touchX = TouchStick.getX() - 10;
				touchY = TouchStick.getY();
				distanceSq = (touchX - 55) * (touchX - 55) + (touchY - 181) * (touchY - 181);
				if (distanceSq > 900)
					touchY = stickY + 30 * MathUtil.sin(Input.stick.getAngle()) / 100;
				touchY -= 10;
				drawTouchAltFrame(graphics, 2, knobX, touchY);
			}
			if (Input.actionButton.isPressed())
				drawTouchAltFrame(graphics, 10, Screen.width - 72, 164);
			else
				drawTouchAltFrame(graphics, 9, Screen.width - 72, 164);
		}
	}

	public final void onPointerDown(int x, int y) {
		this.setItemCount(0);

		// Runs after setItemCount, so action ends as 1 whatever pendingAction holds.
		action = 1;
	}

	public abstract void paint(Graphics graphics);

	public final void setItems(int[] items) {
		this.items = items;
		action = 0;
		active = true;

		// items must not be null, since its length is read here.
		itemCount = this.items.length;

		scrollOffset = 0;
		// Overrides the 0 set above, so action ends as pendingAction.
		action = pendingAction;
	}

	public final void setItemCount(int itemCount) {
		action = 0;
		active = false;
		this.itemCount = itemCount;
		scrollOffset = 0;
		action = pendingAction;
	}

	public abstract void start();

	public abstract void close();

	public void onEnter() {
	}

	public void onExit() {
	}

	/**
	 * Shows help page 0; the first wrapped line, without its alignment tag, becomes the title.
	 * helpTexts must be loaded and not empty.
	 */
	public final void prepareText() {
		selectedIndex = 0;
		MathUtil.resetScrollState();
		bodyLines = MathUtil.wrapText(helpTexts[selectedIndex], Screen.contentWidth - 20);
		titleText = MathUtil.stripAlignTag(bodyLines[0]);
	}

	public final void updateSelection() {
		int oldIndex = selectedIndex;
		Input.layoutHelpButtons();
		// Touch arrows change the page on release and are reset so one release counts once.
		if (Input.prevButton.isReleased()) {
			selectedIndex--;
			Input.prevButton.reset();
		} else if (Input.nextButton.isReleased()) {
			selectedIndex++;
			Input.nextButton.reset();
		}
		boolean scrollUp = Input.scrollUpButton.isReleased() || Input.isHeld(Input.keyUp);
		boolean scrollDown = Input.scrollDownButton.isReleased() || Input.isHeld(Input.keyDown);
		if (Input.isPressed(Input.keyLeft))
			selectedIndex--;
		else if (Input.isPressed(Input.keyRight))
			selectedIndex++;
		// Scrolling uses either the touch buttons on release or the up/down keys while held.
		MathUtil.updateScroll(scrollDown, scrollUp);
		// Wraps the page index: with 5 pages, -1 becomes 4 and 5 becomes 0.
		selectedIndex = (selectedIndex + helpTexts.length) % helpTexts.length;
		// Text is rewrapped and the scroll reset only when the page has changed.
		if (selectedIndex != oldIndex) {
			MathUtil.resetScrollState();
			bodyLines = MathUtil.wrapText(helpTexts[selectedIndex], Screen.contentWidth - 20);
			titleText = MathUtil.stripAlignTag(bodyLines[0]);
		}
	}

	public abstract void update();

	public abstract void pause();

	public abstract void resume();

	public final void paintFrame(Graphics graphics) {
		drawBackdrop(graphics, 3);
	}


	static {
		// Layout values are derived once from the Screen metrics.
		tileFrames = (new int[] { 103, 102, 118 });
		// Uses the font height but at least 18, plus 2.
		rowSpacing = (Screen.fontHeight > 18 ? Screen.fontHeight : 18) + 2;
		centerX = Screen.width >> 1;
		centerY = Screen.height >> 1;
		panelHeight = (Screen.lineHeight > 32 ? Screen.lineHeight : 32) + 20;
		originX = 0;
		scrollStep = MathUtil.halfRoundUp(1);
		gridStep = 80;
		tileWidth = 120;
		tileLimit = 224;
		// Width 800 gives (800 + 240) / 120 = 8 columns.
		columnCount = (Screen.width + 2 * tileWidth) / tileWidth;
		// Ceiling division: width 800 and step 80 give 10 copies.
		rowCount = ((Screen.width + gridStep) - 1) / gridStep;
		groupSpacing = 120;
		scrollTileCount = (Screen.width + groupSpacing) - 1;
		// Ceiling of width over spacing plus two, so the moving row still covers the screen after
		// a shift; width 800 gives 9.
		scrollTileCount = (scrollTileCount / groupSpacing) + 2;
		baseY = Screen.compact ? 10 : Screen.height >= 220 ? 30 : 10;
		spinnerOffset = -73;
		panelX = Screen.width - Screen.contentWidth >> 1;
		panelWidth = Screen.contentWidth;
		// Leaves 30 px above and below the panel.
		panelBodyHeight = Screen.height - 30 - 30;
		// Landscape screens get a 90 px margin, others 26 px.
		sideMargin = Screen.width > Screen.height ? 90 : 26;
		bottomY = Screen.height + 40;
		initialBottomY = bottomY;
		gridWidth = Screen.width - 2 * sideMargin;
		gridWidthInner = Screen.width - (5 + sideMargin) * 2;
		menuImage = null;
		pendingCount = 0;
		pendingIndex = 0;
		currentSide = sideMargin;
		currentBottom = bottomY;
		menuWidth = gridWidth;
		keyBuffer = new byte[4];
	}
}
