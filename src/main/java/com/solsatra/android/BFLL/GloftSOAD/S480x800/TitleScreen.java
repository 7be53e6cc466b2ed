/*
 * Runs a frame-driven state machine keyed on the static playState: update() advances the current
 * state once per frame and paint() draws it. The states cover the stage loading screen, the intro
 * slide-in, in-stage play, the pause menu with its settings, text panel and confirmation dialogs,
 * the game-over and retry banners, the results tally, and the ending with scrolling credit pages.
 * Leaving for another screen goes through setNextState, which starts a fade and sets
 * Drawer.pendingSkip; update() calls Drawer.setState once the fade reports done and skips the rest
 * of that frame. Host pause() and resume() either record the state in savedState or force the
 * pause menu. Most menu and credit data is static, so later instances share and reuse it.
 */
package com.solsatra.android.BFLL.GloftSOAD.S480x800;

public final class TitleScreen extends Drawer {

	/**
	 * Set true on every loading-screen frame and cleared when the intro exit hands over to play.
	 */
	public static boolean isLoading;
	/**
	 * Current state code, read by paint, update, pause and resume. The static block sets 2, whose
	 * update does nothing and whose paint only draws the stage list; each constructor then sets 5
	 * for loading.
	 */
	public static byte playState;
	/**
	 * When true, paint shows string 170 under the HUD. Only the loading state keeps it across
	 * frames. In every other state update clears it at the start of each frame, and states 17 and
	 * 18 set it again only on a frame whose last key was back.
	 */
	private static boolean showLoadingBar;
	/**
	 * Horizontal pitch of the scrolling loading image, its height plus 20, set in start(). For an
	 * image 60 px tall the pitch is 80, and on a 480 px wide screen stripCount is (480 + 79) / 80
	 * + 2 = 8 copies.
	 */
	private static int stripHeight;
	private static int stripCount;
	/**
	 * Volume arrow sprites made from Drawer.headerAnim with 8 and 9 the first time settings are
	 * painted; being static, later instances reuse them.
	 */
	private static Sprite iconNormal;
	private static Sprite iconHighlight;
	/**
	 * Row index into optionLabels. Moves wrap modulo optionCount, which is 1, so the value stays
	 * 0.
	 */
	private static int selectedOption;
	/**
	 * Maps the story-mode pause rows to action codes; selectMenuOrder fills it from altMenuOrder.
	 */
	private static int[] menuOrder;
	/**
	 * Tips loaded in start() from resource set 4 for the current language; paint picks one at
	 * random for each loading screen.
	 */
	private static String[] loadingTexts;
	/**
	 * Wrapped lines of the chosen tip. Null means a tip still has to be picked; the intro clears
	 * it so the next loading screen picks again.
	 */
	private static String[] loadingLines;
	/**
	 * One image per language. The list must cover every value of Drawer.languageIndex.
	 */
	private static String[] loadingImagePaths = { "/title/loading_EN.png",
			"/title/loading_FR.png", "/title/loading_DE.png",
			"/title/loading_IT.png", "/title/loading_ES.png",
			"/title/loading_BR.png", "/title/loading_RU.png",
			"/title/loading_TR.png" };
	/**
	 * Read only by the up-button test of the game mode 1 pause menu; in this class only the static
	 * block assigns them.
	 */
	public static boolean moveLeftLatched;
	public static boolean moveRightLatched;
	private static int[] defaultMenuOrder = { 0, 1, 2, 3, 4 };
	/**
	 * Row 0 resumes, row 1 maps to code 3 (settings), row 2 to code 4 (text panel), row 3 to code
	 * 1 (restart confirmation) and row 4 to code 5 (quit confirmation).
	 */
	private static int[] altMenuOrder = { 0, 3, 4, 1, 5 };
	/**
	 * Set to 25 in game mode 0 and to 0 in game mode 1 on every pause-menu frame.
	 */
	public static int menuAnchor = 0;
	/**
	 * Indexed by optionSteps[0], which starts at SaveData.volume, so volume 0 shows the first id
	 * and volume 10 the last.
	 */
	private static int[] volumeLabelsBase = { 55, 58, 58, 58, 57, 57, 57, 57, 56, 56,
			56 };
	/**
	 * optionValues, optionValuesBase and volumeLabels all refer to volumeLabelsBase. The single
	 * option row therefore has eleven string ids, one for each volume step 0..10.
	 */
	private static int[] volumeLabels = volumeLabelsBase;
	private static int[] frameIdsC = { 55, 144 };
	private static int[][] optionValuesBase = { volumeLabels };
	private static int[][] optionValues = optionValuesBase;
	/**
	 * Id 54 marks the volume row; paint and the settings update test the label for 54 instead of
	 * the row index.
	 */
	private static int[] optionLabelsBase = { 54 };
	private static int[] optionLabels = optionLabelsBase;
	/**
	 * optionCount is 1, the length of optionLabels.
	 */
	private static int optionCount = optionLabels.length;
	/**
	 * Pixels per frame for sparkle types 1 to 3, indexed by type - 1: type 1 moves 5, type 2 moves
	 * 4 and type 3 moves 3.
	 */
	private static int[] sparkleSpeeds = { 5, 4, 3 };
	/**
	 * Frames to wait before the plane flies in; the ending setup sets 20 and phase 0 counts it
	 * down.
	 */
	private int endingDelay;
	/**
	 * Angle in degrees, 0 to 350 in steps of 10, advanced each ending frame; scaledOffset turns it
	 * into the bob of the plane and the birds.
	 */
	private int phase;
	/**
	 * Loading image for the current language, loaded once by start() and dropped by close().
	 */
	private Image iconStrip;
	/**
	 * Frame counter of intro states 16, 17 and 18; each of them resets it to 0 on the frame it
	 * hands over.
	 */
	private int animFrame;
	/**
	 * Set to 0 on entering state 14 and counted up there while the volume is 0.
	 */
	private int fadeCounter;
	/**
	 * Screen id handed to Drawer.setState when the fade begun by setNextState finishes.
	 */
	private int nextState;
	private static int zeroSlot = 0;
	/**
	 * Raw credit entries, loaded by the first constructor and kept for later instances.
	 */
	public static String[] creditText = null;
	/**
	 * Credit pages built when the first ending starts. Each entry gets one page except entry 18,
	 * which is split into three, so the array has creditText.length + 2 slots. Entry 18 needs nine
	 * to twelve '|'-separated names for its pages to fill exactly the three slots reserved for it.
	 */
	private static String[][] creditLines = null;
	/**
	 * Choices for tintIndex, which changes with every credit page.
	 */
	private static int[] tintColors = { 16777024, 16756912, 11599680,
			16756800 };
	/**
	 * Ending sprites, created when the ending starts and released by close().
	 */
	private Sprite endingPlaneSprite;
	private Sprite endingCloudSprite;
	private Sprite[] birdSprites;
	private int tintIndex;
	/**
	 * Index of the page in creditLines that is on screen.
	 */
	private int creditIndex;
	/**
	 * Ten slots of {type, x, y}. Type 0 marks a free slot; 1 to 3 picks the cloud sprite action
	 * and the speed.
	 */
	private int[][] sparkles;
	private int sparkleTimer;
	/**
	 * Per bird: {x offset from birdGroupX, y, bob phase offset}.
	 */
	private int[][] birdOffsets;
	/**
	 * Plane position; x starts at Screen.width + 60 and stops at the centre.
	 */
	private int endingPlaneX;
	private int endingPlaneY;
	/**
	 * Shared x of the bird formation, starting at Screen.width + 30.
	 */
	private int birdGroupX;
	/**
	 * Frames a credit page holds at the centre, set to 45 each time one arrives.
	 */
	private int creditPause;
	/**
	 * creditScrollReady lets the current page move; creditScrollBack says it is leaving to the
	 * right rather than arriving from the left.
	 */
	private boolean creditScrollReady;
	private boolean creditScrollBack;
	/**
	 * Five intro elements as {x, y, dx, dy}: the tile column, the tiled background, the scrolling
	 * stage strip, tile 122 and the stage label. The intro states set dx and dy each frame and add
	 * them to x and y.
	 */
	private int elementPos[][];
	/**
	 * Padding taken off the panel width for the loading tip; the text starts half of it inside the
	 * panel.
	 */
	private int textPad;
	private int textShiftY;
	private int textTopGap;
	private int lineSpacing;
	/**
	 * Looking animation on the loading screen. It is created on the first loading frame and drawn
	 * from the next; the intro clears it so it is made again.
	 */
	private Sprite lookAnim;
	private int stripBase;
	/**
	 * Current step of each settings row, kept within 0 .. optionValues[row].length - 1.
	 */
	private int[] optionSteps;
	/**
	 * Frames counted after the results tally finishes; play resets it to 0 on every frame before
	 * the stage end is done.
	 */
	private int resultFrames;
	/**
	 * State recorded by pause(). While it is 5, 15 or 4 the default paint branch does not draw the
	 * world layers; resume() sets it to -1 for the states it restores.
	 */
	private byte savedState;
	/**
	 * Centre x of the title tile or credit page. It moves from -Screen.width / 2 to the centre,
	 * holds there, then leaves toward 3 * Screen.width / 2.
	 */
	private int creditX;
	/**
	 * Extra y for settings rows after the first. The volume bar is drawn, and left or right steps
	 * are applied, only while it equals Screen.itemHeight.
	 */
	private int menuOffset;
	/**
	 * Ending stage: 0 waits, 1 flies the plane in, 2 the birds, 3 slides the title tile through, 4
	 * shows the credit pages, 5 waits for back.
	 */
	private byte endingPhase;
	/**
	 * Auto-repeat counter for left and right in settings: 5 at rest, counting down while held.
	 */
	private byte inputRepeat;
	/**
	 * Vertical centre of the credit pages, two sevenths of the screen height; 137 on a 480 px tall
	 * screen.
	 */
	private static int creditBaseY = (Screen.height << 1) / 7;
	/**
	 * Rows of the state 26 panel, each an index into Drawer.keyBuffer.
	 */
	private static int[] ammoOptionsBase = { 0, 1, 3 };
	private static int[] ammoOptions = ammoOptionsBase;
	private static int[] ammoSpacing = { 5, 3, 5 };
	private static int centerTopY;
	private static int screenHeightCfg;

	static {
		// Runs after the field initialisers, so these values are the ones in force; most repeat
		// the initialisers.
		TitleScreen.playState = 2;
		TitleScreen.showLoadingBar = false;
		TitleScreen.creditText = null;
		TitleScreen.creditLines = null;
		TitleScreen.moveLeftLatched = false;
		TitleScreen.moveRightLatched = false;
		TitleScreen.creditBaseY = (Screen.height << 1) / 7;
		TitleScreen.ammoOptionsBase = new int[] { 0, 1, 3 };
		TitleScreen.ammoOptions = TitleScreen.ammoOptionsBase;
		TitleScreen.ammoSpacing = new int[] { 5, 3, 5 };
		TitleScreen.centerTopY = Screen.width - 32 >> 1;
		TitleScreen.screenHeightCfg = Screen.height;
		TitleScreen.zeroSlot = 0;
	}

	/**
	 * Tile id of the banner in states 12 to 14, and its x while it slides in during state 12.
	 */
	private int messageId;
	private int messageX;

	/**
	 * Each new instance starts on the loading screen, fading in from 255 to 0.
	 */
	public TitleScreen() {
		messageId = 0;
		messageX = 0;
		elementPos = new int[5][4];
		textPad = 16;
		textShiftY = 0;
		textTopGap = Screen.textTop;
		lineSpacing = Screen.lineHeight - 4;
		stripBase = 0;
		optionSteps = new int[optionCount];
		menuOffset = 0;
		inputRepeat = 5;
		birdSprites = new Sprite[10];
		sparkles = new int[10][3];
		sparkleTimer = 0;
		birdOffsets = new int[10][3];
		MathUtil.redFont = null;
		MathUtil.yellowFont = null;
		MathUtil.greenFont = null;
		TitleScreen.playState = 5;
		// Story mode's five pause rows map to their actions through this order.
		selectMenuOrder();
		Drawer.startFade(255, 0);
		// Cleared so a hand-off left pending by the previous screen's fade is not taken by this
		// screen's first update.
		Drawer.pendingSkip = false;
		// Credits are read only while creditText is null, so the language in force at the first
		// construction is the one kept.
		if (TitleScreen.creditText == null) {
			TitleScreen.creditText = MathUtil
					.loadLines(Drawer.resourcePaths[3][Drawer.languageIndex]);
		}
	}

	/**
	 * Tiles are 224 px wide. scrollOffset advances 3 px per frame and wraps at one tile, and
	 * stripBase keeps the first tile at or left of x.
	 */
	private void drawScrollingStageTiles(final Graphics g, final int stage, final int x,
			final int y) {
		scrollOffset += 3;
		scrollOffset %= 224;
		while (stripBase - scrollOffset > 0) {
			stripBase -= 224;
		}
		// Draws Drawer.columnCount copies of the stage tile at a 224 px pitch, shifted left by
		// scrollOffset. With scrollOffset 10 and x 48 the copies sit at 38, 262, 486 and so on.
		// scrollOffset is not declared here and the loading strip also advances it, with a
		// different wrap.
		for (int i = 0; i < Drawer.columnCount; ++i) {
			Drawer.drawTileAt(g, StageProgress.getTileFrame(stage),
					stripBase + i * 224 - scrollOffset + x, y);
		}
	}

	/**
	 * Story mode uses altMenuOrder for its pause rows; the constructor calls this.
	 */
	public static void selectMenuOrder() {
		TitleScreen.menuOrder = TitleScreen.altMenuOrder;
	}

	/**
	 * Prepares the settings state. Row 0 is selected and the base list is told about optionCount
	 * rows. The volume step is seeded from SaveData.volume so the shown label matches, and
	 * menuOffset starts at its settled value so stepping works from the first frame.
	 */
	private void initSettingsMenu() {
		TitleScreen.selectedOption = 0;
		setItemCount(TitleScreen.optionCount);
		optionSteps[0] = SaveData.volume;
		menuOffset = Screen.itemHeight;
	}

	/**
	 * Moves each active sparkle right by its speed and frees it once past Screen.width + 75. A
	 * free slot is refilled only while sparkleTimer is 0, and filling one sets the timer to
	 * GameUtils.between(8, 20), so at most one sparkle starts per frame.
	 */
	private void updateSparkles() {
		if (sparkleTimer > 0) {
			--sparkleTimer;
		}
		for (int i = 0; i < 10; ++i) {
			if (sparkles[i][0] != 0) {
				sparkles[i][1] += TitleScreen.sparkleSpeeds[sparkles[i][0] - 1];
				if (sparkles[i][1] >= Screen.width + 75) {
					sparkles[i][0] = 0;
				}
			}
			if (sparkles[i][0] == 0 && sparkleTimer == 0) {
				// The type picks both the cloud sprite action in paint and the speed; y lands
				// between 20 and Screen.height - 40.
				sparkles[i][0] = GameUtils.between(1, 3);
				sparkles[i][1] = 0;
				sparkles[i][2] = GameUtils
						.between(20, Screen.height - 40);
				sparkleTimer = GameUtils.between(8, 20);
			}
		}
	}

	/**
	 * Returns to gameplay and picks music by the power-up timers. The boss fight uses 15 while
	 * the turbo runs, otherwise 9. Elsewhere the turbo music plays when its timer is the longer,
	 * 16 when invincibility's is, and the stage music otherwise. No music starts once the stage
	 * is over.
	 */
	private void resumeGame() {
		TitleScreen.playState = 0;
		GameObject.menuOpen = false;
		// Undoes the dim to 102 that pausing started.
		Drawer.startFade(102, 0);
		if (!StageProgress.isStageEndDone()) {
			if (GameObject.bossActive) {
				if (Player.turboTimer > 0) {
					SoundManager.getInstance().playMusic(15, true);
				} else {
					SoundManager.getInstance().playMusic(9, true);
				}
			} else if (Player.turboTimer > 0
					&& Player.turboTimer > Player.mutekiTimer) {
				SoundManager.getInstance().playMusic(StageProgress.getWinMusic(), true);
			} else if (Player.mutekiTimer > 0
					&& Player.mutekiTimer > Player.turboTimer) {
				SoundManager.getInstance().playMusic(16, true);
			} else {
				SoundManager.getInstance().playMusic(StageProgress.getStageLevel(), true);
			}
		}
		// Clears pause-menu input and puts the game controls back.
		Input.releaseAll();
		Input.showGameControls();
		Input.flushTouches();
		Input.resetKeys();
		Input.clear();
	}

	/**
	 * Stacks tile 121 every 32 px from y. The count rounds up, so a height of 480 gives (480 + 31)
	 * / 32 = 15 tiles.
	 */
	private static void drawTileColumn(final Graphics g, final int x,
			final int y) {
		for (int i = 0; i < (Screen.height + 31) / 32; ++i) {
			Drawer.drawTileAt(g, 121, x, i * 32 + y);
		}
	}

	private void drawCredits(final Graphics g) {
		// Centres the page block on creditBaseY: with creditBaseY 137, five lines and fontHeight
		// 24, top is 137 - 60 = 77. Tall pages are held at 10 from the top.
		int top = TitleScreen.creditBaseY
				- (TitleScreen.creditLines[this.creditIndex].length * Screen.fontHeight >> 1);
		if (top < 10) {
			top = 10;
		}
		for (int i = 0; i < TitleScreen.creditLines[this.creditIndex].length; ++i) {
			MathUtil.drawString(g,
					TitleScreen.creditLines[this.creditIndex][i], this.creditX,
					top + Screen.fontHeight * i, 17, 16777215, 0);
		}
	}

	/**
	 * The first request wins. Later calls are ignored until update hands over, which happens once
	 * the fade from 0 to 255 is done.
	 */
	private void setNextState(final int newState) {
		if (!Drawer.pendingSkip) {
			Drawer.pendingSkip = true;
			Drawer.startFade(0, 255);
			nextState = newState;
		}
	}

	/**
	 * The bob is one tenth of MathUtil.sin at the given phase, with integer division. phase
	 * advances 10 per frame modulo 360, so one bob cycle takes 36 frames.
	 */
	private int scaledOffset(final int phaseOffset) {
		return MathUtil.sin(this.phase + phaseOffset) * 10 / 100;
	}

	@Override
	public final void paint(final Graphics g) {
		// States without a case here fall to the default branch, which draws the level and then
		// the overlay for that state.
		switch (TitleScreen.playState) {
		// States 3 and 20 to 25 draw nothing in this method.
		case 20:
		case 21:
		case 22:
		case 23:
		case 24:
		case 25: {
			break;
		}
		case 3: {
			break;
		}
		case 6: {
			this.drawMenuPanel(g);
			break;
		}
		// Loading screen: stage list, tip panel, looking animation, the tiled background and the
		// language image strip.
		case 5: {
			StageProgress.drawStageList(g);
			final int stripY = Screen.height * 3 / 4;
			Drawer.drawPanel(g, Screen.width
					- Screen.panelWidth >> 1, (Screen.height >> 2) - 16,
					Screen.panelWidth, (Screen.height >> 1) + 16);
			// On the first loading frame the tip is only picked and wrapped; it is drawn from the
			// next frame on.
			if (TitleScreen.loadingLines == null) {
				TitleScreen.loadingLines = MathUtil.wrapText(
						TitleScreen.loadingTexts[GameUtils
								.between(0, TitleScreen.loadingTexts.length - 1)],
						Screen.panelWidth - this.textPad);
				MathUtil.resetScrollState();
			} else {
				g.setColor(0);
				MathUtil.drawTextAligned(
						g,
						Drawer.strings[154],
						Screen.width - Screen.panelWidth + this.textPad >> 1,
						(Screen.height >> 2) - 8 + this.textShiftY, 0);
				MathUtil.drawTextPage(
						g,
						TitleScreen.loadingLines,
						Screen.width - Screen.panelWidth + this.textPad >> 1,
						(Screen.height >> 2) - 8 + this.textTopGap,
						Screen.panelWidth - this.textPad,
						Screen.height >> 1, this.lineSpacing, 16777215,
						4656650, 0);
			}
			if (this.lookAnim == null) {
				this.lookAnim = new Animation("/animation/sonic_look")
						.createSprite(0, true, 0);
			} else {
				// Placed 15 px left of the panel edge on screens wider than 240, and 25 px right
				// of it otherwise.
				this.lookAnim
						.draw(g,
								(Screen.width > 240 ? -15 : 25)
										+ (Screen.width - Screen.panelWidth >> 1),
								stripY - Drawer.rowSpacing * 3 / 4);
			}
			Drawer.drawTiledBackground(g, 0, 0, stripY);
			// Copies are drawn at stripX + stripHeight * j - scrollOffset. With a pitch of 80 and
			// scrollOffset 30 the first copy is at -30, and stripCount copies reach past the right
			// edge.
			scrollOffset += 3;
			scrollOffset %= TitleScreen.stripHeight;
			int stripX;
			for (stripX = 0; stripX - scrollOffset > 0; stripX -= TitleScreen.stripHeight) {
			}
			for (int j = 0; j < TitleScreen.stripCount; ++j) {
				MathUtil.drawTextureScaled(g, this.iconStrip,
						stripX + TitleScreen.stripHeight * j - scrollOffset, stripY, 3);
			}
			Drawer.drawBackdrop(g, 6);
			// Both branches end the case; the extra string appears only when showLoadingBar is
			// set.
			if (TitleScreen.showLoadingBar) {
				Drawer.drawTextCentered(g, 170, Screen.width >> 1,
						GameFlow.hudBottom + 50);
				break;
			}
			break;
		}
		case 7: {
			StageProgress.drawStageList(g);
			drawGroup(g, 5);
			if (TitleScreen.iconNormal == null
					|| TitleScreen.iconHighlight == null) {
				TitleScreen.iconNormal = Drawer.headerAnim.createSprite(8, false,
						0);
				TitleScreen.iconHighlight = Drawer.headerAnim
						.createSprite(9, false, 0);
			}
			// For each row the background is drawn, then the label at centre - 70, the value at
			// centre + 75 and tile 113 at centre - 90 on the selected row. Rows after the first
			// are pushed down by menuOffset.
			for (int row = 0; row < TitleScreen.optionCount; ++row) {
				if (menuOffset != 0 && menuOffset == Screen.itemHeight) {
					if (row == 1) {
						g.setClip((Screen.width >> 1) + 30,
								Drawer.lineY(row,
										TitleScreen.optionCount)
										+ ((row > 0) ? menuOffset : 0)
										+ 153, 330, 30);
						Player.rowSelectedAnim.draw(g, (Screen.width >> 1) - 30,
								Drawer.lineY(row,
										TitleScreen.optionCount)
										+ ((row > 0) ? menuOffset : 0));
						Player.rowSelectedAnim.draw(g, (Screen.width >> 1) + 30,
								Drawer.lineY(row,
										TitleScreen.optionCount)
										+ ((row > 0) ? menuOffset : 0));
						Player.rowSelectedAnim.draw(g, (Screen.width >> 1) + 60,
								Drawer.lineY(row,
										TitleScreen.optionCount)
										+ ((row > 0) ? menuOffset : 0));
					} else {
						g.setClip((Screen.width >> 1) + 30,
								Drawer.lineY(row,
										TitleScreen.optionCount)
										+ ((row > 0) ? menuOffset : 0)
										+ 153, 330, 30);
						Player.rowAnim.draw(g, (Screen.width >> 1) - 30,
								Drawer.lineY(row,
										TitleScreen.optionCount)
										+ ((row > 0) ? menuOffset : 0));
						Player.rowAnim.draw(g, (Screen.width >> 1) + 30,
								Drawer.lineY(row,
										TitleScreen.optionCount)
										+ ((row > 0) ? menuOffset : 0));
						Player.rowAnim.draw(g, (Screen.width >> 1) + 60,
								Drawer.lineY(row,
										TitleScreen.optionCount)
										+ ((row > 0) ? menuOffset : 0));
					}
					if (Input.volumeDownButton.isPressed() && row == 0
							&& TitleScreen.selectedOption == 0) {
						g.setClip((Screen.width >> 1) + 52,
								Drawer.lineY(row,
										TitleScreen.optionCount)
										+ ((row > 0) ? menuOffset : 0)
										+ 153, 63, 30);
						TitleScreen.iconHighlight.draw(g,
								Screen.width >> 1,
								Drawer.lineY(row,
										TitleScreen.optionCount)
										+ ((row > 0) ? menuOffset : 0)
										+ 25);
						g.setClip((Screen.width >> 1) + 297,
								Drawer.lineY(row,
										TitleScreen.optionCount)
										+ ((row > 0) ? menuOffset : 0)
										+ 153, 63, 30);
						TitleScreen.iconNormal.draw(g,
								Screen.width >> 1,
								Drawer.lineY(row,
										TitleScreen.optionCount)
										+ ((row > 0) ? menuOffset : 0)
										+ 25);
					} else if (Input.volumeUpButton.isPressed() && row == 0
							&& TitleScreen.selectedOption == 0) {
						g.setClip((Screen.width >> 1) + 52,
								Drawer.lineY(row,
										TitleScreen.optionCount)
										+ ((row > 0) ? menuOffset : 0)
										+ 153, 63, 30);
						TitleScreen.iconNormal.draw(g,
								Screen.width >> 1,
								Drawer.lineY(row,
										TitleScreen.optionCount)
										+ ((row > 0) ? menuOffset : 0)
										+ 25);
						g.setClip((Screen.width >> 1) + 297,
								Drawer.lineY(row,
										TitleScreen.optionCount)
										+ ((row > 0) ? menuOffset : 0)
										+ 153, 63, 30);
						TitleScreen.iconHighlight.draw(g,
								Screen.width >> 1,
								Drawer.lineY(row,
										TitleScreen.optionCount)
										+ ((row > 0) ? menuOffset : 0)
										+ 25);
					} else {
						g.setClip((Screen.width >> 1) + 297,
								Drawer.lineY(row,
										TitleScreen.optionCount)
										+ ((row > 0) ? menuOffset : 0)
										+ 153, 63, 30);
						TitleScreen.iconNormal.draw(g,
								Screen.width >> 1,
								Drawer.lineY(row,
										TitleScreen.optionCount)
										+ ((row > 0) ? menuOffset : 0)
										+ 25);
						g.setClip((Screen.width >> 1) + 52,
								Drawer.lineY(row,
										TitleScreen.optionCount)
										+ ((row > 0) ? menuOffset : 0)
										+ 153, 63, 30);
						TitleScreen.iconNormal.draw(g,
								Screen.width >> 1,
								Drawer.lineY(row,
										TitleScreen.optionCount)
										+ ((row > 0) ? menuOffset : 0)
										+ 25);
					}
					// The clip reset uses a fixed 800x480 area, not Screen.
					g.setClip(0, 0, 800, 480);
				} else if ((Input.volumeDownButton.isPressed() || Input.volumeUpButton
						.isPressed())
						&& row == 1) {
					Player.rowSelectedAnim.draw(g, Screen.width >> 1,
							Drawer.lineY(row,
									TitleScreen.optionCount)
									+ ((row > 0) ? menuOffset : 0));
				} else if (Input.volumeRowButton.isPressed() && row == 0) {
					Player.rowSelectedAnim.draw(g, Screen.width >> 1,
							Drawer.lineY(row,
									TitleScreen.optionCount)
									+ ((row > 0) ? menuOffset : 0));
				} else {
					Player.rowAnim.draw(g, Screen.width >> 1,
							Drawer.lineY(row,
									TitleScreen.optionCount)
									+ ((row > 0) ? menuOffset : 0));
				}
				final int labelId = TitleScreen.optionLabels[row];
				final int labelX = (Screen.width >> 1) - 70;
				final int labelY = Drawer.lineY(row,
						TitleScreen.optionCount);
				int labelOffset;
				if (row > 0) {
					labelOffset = menuOffset;
				} else {
					labelOffset = 0;
				}
				Drawer.drawTextAt(g, labelId, labelX, labelY + labelOffset, 20);
				// optionSteps[row] must be a valid index into optionValues[row]. The settings
				// update keeps it clamped.
				final int valueLabelId = TitleScreen.optionValues[row][optionSteps[row]];
				final int valueX = (Screen.width >> 1) + 75;
				final int valueY = Drawer.lineY(row,
						TitleScreen.optionCount);
				int valueOffset;
				if (row > 0) {
					valueOffset = menuOffset;
				} else {
					valueOffset = 0;
				}
				Drawer.drawTextAt(g, valueLabelId, valueX, valueY + valueOffset, 24);
				if (row == TitleScreen.selectedOption) {
					Drawer.drawTileAt(
							g,
							113,
							(Screen.width >> 1) - 90,
							Drawer.lineY(row, TitleScreen.optionCount)
									+ ((row > 0) ? menuOffset : 0));
				}
			}
			// While the volume row is selected, menuOffset eases toward Screen.itemHeight;
			// otherwise it snaps there.
			if (TitleScreen.optionLabels[TitleScreen.selectedOption] == 54) {
				menuOffset = MathUtil.approachValue(menuOffset,
						Screen.itemHeight, 1, 3, 2);
			} else {
				menuOffset = Screen.itemHeight;
			}
			if (menuOffset != 0) {
				g.setColor(0);
				if (menuOffset == Screen.itemHeight) {
					final int volume = SaveData.volume;
					// Ten pips. Pip k uses source x 0 when k < volume and 8 otherwise, so volume 4
					// draws four of the first kind and six of the second.
					for (int k = 0; k < 10; ++k) {
						int pipSourceX;
						if (k < volume) {
							pipSourceX = 0;
						} else {
							pipSourceX = 8;
						}
						MathUtil.drawTextureRegion(g, Drawer.volumeImage, pipSourceX, 0,
								8, MathUtil.halfRoundUpFlag(Drawer.volumeImage.getWidth(), true),
								0, Drawer.volumeBarX
										+ (8 - MathUtil.halfRoundUp(1))
										* k, Drawer.lineY(1,
										TitleScreen.optionCount) + 3, 6);
					}
					// The two end pieces come from source x 26 and 16 and sit left and right of
					// the pips.
					MathUtil.drawTextureRegion(g,
							Drawer.volumeImage, 26, 0, 10, MathUtil.halfRoundUpFlag(Drawer.volumeImage.getWidth(),
									true),
							0, Drawer.volumeBarX - 4 - 16,
							Drawer.lineY(1, TitleScreen.optionCount)
									+ 3 - 5, 10);
					MathUtil.drawTextureRegion(g,
							Drawer.volumeImage, 16, 0, 10, MathUtil.halfRoundUpFlag(Drawer.volumeImage.getWidth(),
									true),
							0, Drawer.volumeBarX + 18
									+ (8 - MathUtil.halfRoundUp(1))
									* 10 + 1 + 4, Drawer.lineY(1,
									TitleScreen.optionCount) + 3 - 5, 6);
				}
				break;
			}
			break;
		}
		// Banner state 14 shows the banner alone on a filled screen, 20 px above the middle.
		case 14: {
			g.setColor(0);
			MathUtil.fillRectScaled(g, 0, 0, Screen.width,
					Screen.height);
			Drawer.drawTileAt(g, this.messageId,
					Screen.width >> 1, (Screen.height >> 1) - 20);
			break;
		}
		case 2: {
			StageProgress.drawStageList(g);
			break;
		}
		// Ending: sparkles first, then birds 0 to 4 behind the plane, the plane, and birds 5 to 9
		// in front, so draw order sets the layering. The plane and the birds bob by scaledOffset,
		// each bird with its own phase.
		case 15: {
			g.setColor(35064);
			MathUtil.fillRectScaled(g, 0, 0, Screen.width,
					Screen.height);
			for (int slot = 0; slot < 10; ++slot) {
				if (this.sparkles[slot][0] != 0) {
					this.endingCloudSprite.setAction(this.sparkles[slot][0] - 1);
					this.endingCloudSprite.draw(g, this.sparkles[slot][1],
							this.sparkles[slot][2]);
				}
			}
			for (int bird = 0; bird < 5; ++bird) {
				this.birdSprites[bird].draw(g, this.birdGroupX
						+ this.birdOffsets[bird][0],
						this.birdOffsets[bird][1]
								+ this.scaledOffset(this.birdOffsets[bird][2]));
			}
			this.endingPlaneSprite.draw(g, this.endingPlaneX, this.endingPlaneY
					+ this.scaledOffset(0));
			for (int bird = 5; bird < 10; ++bird) {
				this.birdSprites[bird].draw(g, this.birdGroupX
						+ this.birdOffsets[bird][0],
						this.birdOffsets[bird][1]
								+ this.scaledOffset(this.birdOffsets[bird][2]));
			}
			// Phase 3 draws the title tile, phase 4 the current page with the skip arrow, and
			// phase 5 the last page without the arrow.
			switch (this.endingPhase) {
			case 3: {
				Drawer.drawTileAt(g, 79, this.creditX,
						TitleScreen.creditBaseY);
				break;
			}
			case 5: {
				this.drawCredits(g);
				break;
			}
			case 4: {
				this.drawCredits(g);
				if (Input.skipButton.isPressed()) {
					Drawer.rightArrowPressed.draw(g, Screen.width - 40,
							Screen.height >> 1);
					break;
				}
				Drawer.rightArrow.draw(g, Screen.width - 40,
						Screen.height >> 1);
				break;
			}
			}
			Drawer.drawBackdrop(g, 3);
			break;
		}
		default: {
			// The world layers are drawn back to front: back map, background, terrain, objects,
			// middle map, scene, foreground, effects and front map.
			if (this.savedState != 5 && this.savedState != 15
					&& this.savedState != 4) {
				g.setColor(16777215);
				MathUtil.fillRectScaled(g, 0, 0, Screen.width,
						Screen.height);
				TileMap.drawBack(g);
				GameObject.drawBackground(g);
				GameObject.drawTerrain(g);
				GameObject.drawObjects(g);
				TileMap.drawMiddle(g);
				GameObject.scene.paint(g);
				GameObject.drawForeground(g);
				Effects.draw(g);
				TileMap.drawFront(g);
			}
			// The HUD is hidden during intro states 16 to 18. The pause button is drawn outside
			// the menu and dialog states listed here and not once the stage end has started: frame
			// 8 while pressed, 7 otherwise.
			if (TitleScreen.playState != 16 && TitleScreen.playState != 17
					&& TitleScreen.playState != 18) {
				Player.drawHud(g);
				if (TitleScreen.playState != 1 && TitleScreen.playState != 10
						&& TitleScreen.playState != 11
						&& TitleScreen.playState != 8 && TitleScreen.playState != 9
						&& TitleScreen.playState != 26
						&& TitleScreen.playState != 27
						&& !StageProgress.isStageEndStarted()) {
					if (Input.touchPad != null) {
						if (Input.pauseButton.isPressed()) {
							Drawer.drawTouchFrame(g, 8, Screen.width - 39,
									18);
						} else {
							Drawer.drawTouchFrame(g, 7, Screen.width - 39,
									18);
						}
					} else if (Input.pauseButton.isPressed()) {
						Drawer.drawTouchAltFrame(g, 8, Screen.width - 39
								- 1, 28);
					} else {
						Drawer.drawTouchAltFrame(g, 7, Screen.width - 39,
								18);
					}
					if (TitleScreen.playState != 26
							&& TitleScreen.playState != 27
							&& TitleScreen.playState != 1
							&& TitleScreen.playState != 6
							&& TitleScreen.playState != 7
							&& TitleScreen.playState != 8
							&& TitleScreen.playState != 9
							&& TitleScreen.playState == 10) {
					}
				}
			}
			// Pause menu drawn over the dimmed level.
			if (TitleScreen.playState == 1) {
				Drawer.drawBackdrop(g, 3);
				Player.drawMenu(g);
			}
			if (TitleScreen.playState == 26) {
				Drawer.drawBackdrop(g, 3);
				Drawer.drawPanel(g, (Screen.width >> 1)
						+ Player.menuX, (Screen.height >> 1) + Player.menuY,
						Player.panelWidth, Player.menuHeight);
				MathUtil.drawTextureScaledFull(g, null, 0, 0, 0, 0, 0,
						Screen.width >> 1, (Screen.height >> 1)
								+ Player.menuY + Screen.fontHeight, 3);
				Drawer.drawTileAt(g, 119, Screen.width >> 1,
						(Screen.height >> 1) + Player.menuY + 10
								+ (Screen.itemHeight >> 1) + Screen.itemHeight
								+ Screen.itemHeight * Player.menuSelection);
				Drawer.drawTileAt(g, 113, (Screen.width >> 1)
						- 56, (Screen.height >> 1) + Player.menuY + 10
						+ (Screen.itemHeight >> 1) + Screen.itemHeight + Screen.itemHeight
						* Player.menuSelection);
				for (int row = 0; row < TitleScreen.ammoOptions.length; ++row) {
					if (Drawer.keyBuffer[TitleScreen.ammoOptions[row]] != 0) {
						boolean canFire = false;
						switch (TitleScreen.ammoOptions[row]) {
						case 0: {
							canFire = StageProgress.canFireFirst();
							break;
						}
						case 1:
						case 2: {
							canFire = StageProgress.canFireSecond();
							break;
						}
						case 3: {
							canFire = StageProgress.canFireThird();
							break;
						}
						}
					}
					MathUtil.drawTextureScaledFull(g, null, 0, 0, 0, 0, 0,
							Screen.width >> 1,
							(Screen.height >> 1) + Player.menuY + 10
									+ (Screen.itemHeight >> 1) + Screen.itemHeight
									+ Screen.itemHeight * row, 6);
					g.setColor(0);
					MathUtil
							.drawString(g, "×",
									Screen.width >> 1,
									(Screen.height >> 1)
											+ Player.menuY
											+ 10
											+ (Screen.itemHeight >> 1)
											+ Screen.itemHeight
											+ Screen.itemHeight
											* row
											- Screen.fontBaseline,
									17, 16777215, 4656650);
					MathUtil
							.drawString(
									g,
									new StringBuffer()
											.append(Drawer.keyBuffer[TitleScreen.ammoOptions[row]])
											.toString(),
									Screen.width >> 1,
									(Screen.height >> 1)
											+ Player.menuY
											+ 10
											+ (Screen.itemHeight >> 1)
											+ Screen.itemHeight
											+ Screen.itemHeight
											* row
											- Screen.fontBaseline,
									24, 16777215, 4656650);
				}
				if (Drawer.keyBuffer[TitleScreen.ammoOptions[Player.menuSelection]] == 0) {
					Drawer.currentBottom = MathUtil.approach(Drawer.currentBottom, 0,
							1, 3);
				} else {
					Drawer.currentBottom = MathUtil.clampToward(
							Drawer.currentBottom, 0, Drawer.bottomY, 1, 3);
				}
				Drawer.drawPanel(g, Drawer.currentSide, Drawer.currentBottom, Drawer.menuWidth, 0);
				for (int line = 0; line < ((Object[]) null).length; ++line) {
					MathUtil.drawTextAligned(g, null,
							Screen.width >> 1, Drawer.currentBottom + 10
									+ Screen.fontHeight * line, 17);
				}
			}
			if (TitleScreen.playState == 27) {
				this.paintFrame(g);
				Drawer.drawTileAt(g, 100, Drawer.centerX, Drawer.centerY);
				final int dialogX = Drawer.centerX;
				final int textY = Drawer.centerY - Drawer.panelHeight + 10;
				MathUtil.drawString(g, null, dialogX,
						Screen.fontHeight + textY, 17, 16777215, 4656650);
				// The choice marker sits 20 px left of centre for action 0 and 20 px right of it
				// for action 1.
				Drawer.drawTileAt(g, 101, this.action * 40 + Drawer.centerX - 20,
						Drawer.centerY + (Screen.itemHeight >> 1));
				Drawer.drawTileAt(g, 10, Drawer.centerX,
						Drawer.centerY + (Screen.itemHeight >> 1));
			}
			// Intro overlay, drawn from elementPos, which update moves each frame.
			if (TitleScreen.playState == 16 || TitleScreen.playState == 17
					|| TitleScreen.playState == 18) {
				this.paintFrame(g);
				drawTileColumn(g, this.elementPos[0][0],
						this.elementPos[0][1]);
				Drawer.drawTiledBackground(g, 2,
						this.elementPos[1][0], this.elementPos[1][1]);
				drawScrollingStageTiles(g, StageProgress.getStageNumber(),
						this.elementPos[2][0], this.elementPos[2][1]);
				Drawer.drawTileAt(g, 122, this.elementPos[3][0],
						this.elementPos[3][1]);
				final int stageNumber = StageProgress.getStageNumber();
				final int labelX = this.elementPos[4][0];
				final int labelY = this.elementPos[4][1];
				Drawer.drawTileAt(g, 14, labelX, labelY);
				// Tile 15 for even stage numbers and 16 for odd ones, placed 24 px right of tile
				// 14.
				Drawer.drawTileAt(g, stageNumber % 2 + 15, labelX + 24, labelY);
				if (TitleScreen.showLoadingBar) {
					Drawer.drawTextCentered(g, 170, Screen.width >> 1,
							GameFlow.hudBottom + 50);
				}
			}
			// Each confirmation state shows one prompt: 8 uses string 83, 9 uses 84, 10 uses 85
			// and 11 uses 9.
			if (TitleScreen.playState == 8) {
				this.paintFrame(g);
				Drawer.drawConfirmDialog(g, 83);
			}
			if (TitleScreen.playState == 9) {
				this.paintFrame(g);
				Drawer.drawConfirmDialog(g, 84);
			}
			if (TitleScreen.playState == 10) {
				this.paintFrame(g);
				Drawer.drawConfirmDialog(g, 85);
			}
			if (TitleScreen.playState == 11) {
				this.paintFrame(g);
				Drawer.drawConfirmDialog(g, 9);
			}
			// State 12 draws the sliding banner over the level; state 13 draws it centred while
			// the fade out runs.
			if (TitleScreen.playState == 12) {
				Drawer.drawTileAt(g, this.messageId, this.messageX,
						(Screen.height >> 1) - 20);
			}
			if (TitleScreen.playState == 13) {
				this.paintFrame(g);
				Drawer.drawTileAt(g, this.messageId,
						Screen.width >> 1, (Screen.height >> 1) - 20);
			}
			if (TitleScreen.playState == 4) {
				Player.drawResults(g);
			}
			break;
		}
		}
		// After the state drawing, most states get the back control. Without a touch pad this is
		// drawHud. With one it is the back touch frame (6 pressed, 5 not), unless a dialog or
		// banner is up.
		if (TitleScreen.playState != 5 && TitleScreen.playState != 15
				&& TitleScreen.playState != 1 && TitleScreen.playState != 16
				&& TitleScreen.playState != 17 && TitleScreen.playState != 18
				&& TitleScreen.playState != 4) {
			if (Input.touchPad == null) {
				this.drawHud(g);
			} else if (TitleScreen.playState != 8 && TitleScreen.playState != 9
					&& TitleScreen.playState != 14 && TitleScreen.playState != 13
					&& TitleScreen.playState != 12 && TitleScreen.playState != 10
					&& TitleScreen.playState != 11) {
				if (Input.backButton.isPressed()) {
					Drawer.drawTouchFrame(g, 6, Screen.width - 61 + 20,
							201);
				} else {
					Drawer.drawTouchFrame(g, 5, Screen.width - 61 + 20,
							201);
				}
			}
		}
		// In ending phase 5, the only phase above 4, the back touch frame shows so the player can
		// leave the credits.
		if (TitleScreen.playState == 15 && this.endingPhase > 4
				&& TitleScreen.playState != 1 && Input.touchPad != null) {
			if (Input.backButton.isPressed()) {
				Drawer.drawTouchFrame(g, 6, Screen.width - 61 + 20, 201);
			} else {
				Drawer.drawTouchFrame(g, 5, Screen.width - 61 + 20, 201);
			}
		}
	}

	@Override
	public final void start() {
		// The language image is loaded only while iconStrip is null; if loading fails it stays
		// null and the next start() tries again.
		Input.releaseAll();
		if (this.iconStrip == null) {
			try {
				this.iconStrip = Image.createImage(ResourceLoader
						.getResourceAsStream(TitleScreen.loadingImagePaths[Drawer.languageIndex]));
				TitleScreen.stripHeight = this.iconStrip.getHeight() + 20;
				TitleScreen.stripCount = (Screen.width
						+ TitleScreen.stripHeight - 1)
						/ TitleScreen.stripHeight + 2;
			} catch (Exception ex) {
			}
		}
		// Tips are reloaded on every start(), so a language change is picked up.
		TitleScreen.loadingTexts = MathUtil
				.loadLines(Drawer.resourcePaths[4][Drawer.languageIndex]);
	}

	@Override
	public final void close() {
		// Drops the images and sprites this screen made and releases the level objects.
		Input.reset();
		this.iconStrip = null;
		this.endingPlaneSprite = null;
		this.endingCloudSprite = null;
		for (int i = 0; i < this.birdSprites.length; ++i) {
			this.birdSprites[i] = null;
		}
		this.birdSprites = null;
		GameObject.release();
	}

	@Override
	public final void update() {
		// During play, the intro exit and the ending, the music player is restarted when it
		// reports not ready.
		if ((TitleScreen.playState == 18 || TitleScreen.playState == 15 || TitleScreen.playState == 0)
				&& SoundManager.musicPlayer != null
				&& !SoundManager.musicPlayer.isReady()) {
			SoundManager.musicPlayer.restart();
		}
		// Completes a hand-off begun by setNextState and fades the next screen in.
		if (Drawer.pendingSkip && Drawer.isTransitionDone()) {
			Drawer.setState(this.nextState);
			Drawer.startFade(255, 0);
			// This screen is closed now; the next screen takes over.
			return;
		}
		if (TitleScreen.playState != 5) {
			TitleScreen.showLoadingBar = false;
		}
		switch (TitleScreen.playState) {
		// Intro exit over four updates: animFrame counts 1 to 3 and the fourth update switches to
		// play. Each update moves the column 30 px left, the stage strip 105 px left, tile 122 75
		// px up and the label 45 px down, and stops the background.
		case 18: {
			if (Input.lastKey == Input.backKey) {
				TitleScreen.showLoadingBar = true;
			}
			if (this.animFrame < 3) {
				++this.animFrame;
			} else {
				TitleScreen.playState = 0;
				TitleScreen.isLoading = false;
			}
			this.elementPos[0][2] = -30;
			this.elementPos[1][2] = 0;
			this.elementPos[2][2] = -105;
			this.elementPos[3][3] = -75;
			this.elementPos[4][3] = 45;
			this.elementPos[0][0] += this.elementPos[0][2];
			this.elementPos[0][1] += this.elementPos[0][3];
			this.elementPos[1][0] += this.elementPos[1][2];
			this.elementPos[1][1] += this.elementPos[1][3];
			this.elementPos[2][0] += this.elementPos[2][2];
			this.elementPos[2][1] += this.elementPos[2][3];
			this.elementPos[3][0] += this.elementPos[3][2];
			this.elementPos[3][1] += this.elementPos[3][3];
			this.elementPos[4][0] += this.elementPos[4][2];
			this.elementPos[4][1] += this.elementPos[4][3];
			// Fades from the 102 dim set when loading finished back to full view.
			if (TitleScreen.playState == 0) {
				this.animFrame = 0;
				Drawer.startFade(102, 0);
			}
			// The level keeps running under the intro overlay.
			GameObject.updateBackground();
			GameObject.updateWorld();
			break;
		}
		// Intro hold of up to 48 frames, or until any key. The stage strip scrolls 7 px left with
		// its x wrapped into 0..223, so 3 becomes -4 and then 220.
		case 17: {
			if (Input.lastKey == Input.backKey) {
				TitleScreen.showLoadingBar = true;
			}
			if (this.animFrame < 48) {
				++this.animFrame;
			} else {
				TitleScreen.playState = 18;
			}
			this.elementPos[2][2] = -7;
			this.elementPos[4][3] = 0;
			this.elementPos[0][0] += this.elementPos[0][2];
			this.elementPos[0][1] += this.elementPos[0][3];
			this.elementPos[1][0] += this.elementPos[1][2];
			this.elementPos[1][1] += this.elementPos[1][3];
			this.elementPos[2][0] += this.elementPos[2][2];
			this.elementPos[2][1] += this.elementPos[2][3];
			while (this.elementPos[2][0] < 0) {
				this.elementPos[2][0] += 224;
			}
			this.elementPos[2][0] %= 224;
			this.elementPos[3][0] += this.elementPos[3][2];
			this.elementPos[3][1] += this.elementPos[3][3];
			this.elementPos[4][0] += this.elementPos[4][2];
			this.elementPos[4][1] += this.elementPos[4][3];
			if (Input.anyKeyPressed()) {
				TitleScreen.playState = 18;
			}
			if (TitleScreen.playState == 18) {
				this.animFrame = 0;
			}
			GameObject.updateBackground();
			GameObject.updateWorld();
			break;
		}
		// Intro slide-in. animFrame is raised before the schedule is read, so updates 1 to 10 see
		// 1 to 10 and the eleventh update sees 10 again before switching to state 17.
		case 16: {
			if (this.animFrame < 10) {
				++this.animFrame;
			} else {
				TitleScreen.loadingLines = null;
				this.lookAnim = null;
				TitleScreen.playState = 17;
			}
			// The column slides right 30 px on frames 1 to 3, capped at x 40: from -40 it goes to
			// -10, 20, then 40.
			if (this.animFrame > 0 && this.animFrame <= 3) {
				this.elementPos[0][2] = 30;
			} else {
				this.elementPos[0][2] = 0;
			}
			// The background moves 97 px left on frames 5 to 7 but is held at x 0 or more.
			if (this.animFrame >= 5 && this.animFrame <= 7) {
				this.elementPos[1][2] = -97;
			} else {
				this.elementPos[1][2] = 0;
			}
			if (this.animFrame >= 5 && this.animFrame <= 7) {
				this.elementPos[2][2] = -7;
			} else if (this.animFrame >= 8 && this.animFrame <= 10) {
				this.elementPos[2][2] = -7;
			} else {
				this.elementPos[2][2] = 0;
			}
			// Tile 122 drops 75 px on frames 8 and 9, capped at y 20: from -116 it goes to -41,
			// then 20.
			if (this.animFrame >= 8 && this.animFrame <= 9) {
				this.elementPos[3][3] = 75;
			} else {
				this.elementPos[3][3] = 0;
			}
			// The label rises 60 px on frames 9 and 10 and is floored at Screen.height / 2 + 56 +
			// Screen.itemHeight. With height 480 it goes from 480 + itemHeight to 300 + itemHeight
			// in three steps, one each at 9, 10 and the repeated 10.
			if (this.animFrame <= 8) {
				this.elementPos[4][3] = 0;
			} else if (this.animFrame == 9 || this.animFrame == 10) {
				this.elementPos[4][3] = -60;
			}
			if (this.elementPos[0][0] + this.elementPos[0][2] > 40) {
				this.elementPos[0][0] = 40;
			} else {
				this.elementPos[0][0] += this.elementPos[0][2];
			}
			this.elementPos[0][1] += this.elementPos[0][3];
			this.elementPos[1][0] += this.elementPos[1][2];
			if (this.elementPos[1][0] < 0) {
				this.elementPos[1][0] = 0;
			}
			this.elementPos[1][1] += this.elementPos[1][3];
			this.elementPos[2][0] += this.elementPos[2][2];
			while (this.elementPos[2][0] < 0) {
				this.elementPos[2][0] += 224;
			}
			this.elementPos[2][0] %= 224;
			this.elementPos[2][1] += this.elementPos[2][3];
			this.elementPos[3][0] += this.elementPos[3][2];
			if (this.elementPos[3][1] + this.elementPos[3][3] > 20) {
				this.elementPos[3][1] = 20;
			} else {
				this.elementPos[3][1] += this.elementPos[3][3];
			}
			this.elementPos[4][0] += this.elementPos[4][2];
			if (this.elementPos[4][1] + this.elementPos[4][3] < (Screen.height >> 1)
					+ 56 + Screen.itemHeight) {
				this.elementPos[4][1] = (Screen.height >> 1) + 56
						+ Screen.itemHeight;
			} else {
				this.elementPos[4][1] += this.elementPos[4][3];
			}
			if (TitleScreen.playState == 17) {
				this.animFrame = 0;
			}
			GameObject.updateBackground();
			GameObject.updateWorld();
			break;
		}
		case 15: {
			if (this.endingDelay > 0) {
				--this.endingDelay;
			}
			// On every ending frame, in every phase, the bob angle advances and the sparkles move.
			this.phase += 10;
			this.phase %= 360;
			this.updateSparkles();
			switch (this.endingPhase) {
			case 0: {
				if (this.endingDelay == 0) {
					this.endingPhase = 1;
					break;
				}
				break;
			}
			// The plane flies left 2 px per frame and stops exactly at the centre; on an 800 px
			// screen it travels from 860 to 400, which takes 230 frames.
			case 1:
				this.endingPlaneX -= 2;
				if (this.endingPlaneX < Screen.width >> 1) {
					this.endingPlaneX = Screen.width >> 1;
				}
				if (this.endingPlaneX == Screen.width >> 1) {
					this.endingPhase = 2;
				}
				break;
			// The birds follow at 2 px per frame until the group x reaches centre + 30.
			case 2:
				this.birdGroupX -= 2;
				boolean arrived = true;
				if (this.birdGroupX < (Screen.width >> 1) + 30) {
					this.birdGroupX = (Screen.width >> 1) + 30;
				} else {
					arrived = false;
				}
				if (arrived) {
					this.endingPhase = 3;
				}
				break;
			// The title tile slides to the centre, holds 45 frames and slides out right; phase 4
			// then starts with the first page placed off the left edge. creditPause is 0 on first
			// entry, so the tile moves at once.
			case 3:
				if (this.creditPause > 0) {
					--this.creditPause;
				}
				if (this.creditPause == 0) {
					this.creditScrollReady = true;
				}
				if (this.creditScrollReady) {
					if (this.creditScrollBack) {
						this.creditX = MathUtil.clampToward(this.creditX,
								Screen.width >> 1, Screen.width * 3 >> 1, 1, 3);
						if (this.creditX == Screen.width * 3 >> 1) {
							this.creditScrollBack = false;
							this.creditX = -Screen.width >> 1;
							this.endingPhase = 4;
							Input.flushTouches();
							Input.flushKeys();
						}
						break;
					}
					this.creditX = MathUtil.approach(this.creditX,
							Screen.width >> 1, 1, 3);
					if (this.creditX == Screen.width >> 1) {
						this.creditScrollBack = true;
						this.creditPause = 45;
						this.creditScrollReady = false;
					}
				}
				break;
			// Credit pages use the same slide-hold-slide cycle, and holding the skip button ends
			// the 45-frame hold early. A next page is allowed while creditIndex <
			// creditText.length + 1, the index of the last page. Each page change moves tintIndex
			// on by a random 1 to length - 1, modulo its length, so it never stays the same.
			case 4: {
				if (this.creditPause > 0) {
					--this.creditPause;
				}
				if (this.creditPause > 0 && Input.skipButton.isPressed()) {
					this.creditPause = 0;
				}
				if (this.creditPause == 0 && this.creditIndex < TitleScreen.creditText.length + 3 - 1
						- 1) {
					this.creditScrollReady = true;
				}
				if (this.creditScrollReady) {
					if (this.creditScrollBack) {
						this.creditX = MathUtil.clampToward(this.creditX,
								Screen.width >> 1, Screen.width * 3 >> 1, 1, 3);
						if (this.creditX == Screen.width * 3 >> 1) {
							this.creditScrollBack = false;
							this.creditX = -Screen.width >> 1;
							++this.creditIndex;
							this.tintIndex += GameUtils.between(1,
									TitleScreen.tintColors.length - 1);
							this.tintIndex %= TitleScreen.tintColors.length;
						}
					} else {
						this.creditX = MathUtil.approach(this.creditX,
								Screen.width >> 1, 1, 3);
						if (this.creditX == Screen.width >> 1) {
							this.creditScrollReady = false;
							this.creditScrollBack = true;
							this.creditPause = 45;
						}
					}
				}
				// The end is reached only on the last page: when its hold runs out no new move
				// starts, so phase 5 begins with that page left at the centre. With 20 entries
				// there are 22 pages and page 21 stays.
				if (!this.creditScrollReady && this.creditPause == 0
						&& this.creditIndex >= TitleScreen.creditText.length - 1) {
					this.endingPhase = 5;
				}
				break;
			}
			// Releasing back leaves for screen 4 and marks the ending as seen.
			case 5:
				if (Input.backButton.isReleased()) {
					SoundManager.getInstance().stopMusic();
					this.setNextState(4);
					GameFlow.endingSeen = true;
				}
				break;
			}
			break;
		}
		// The banner slides in 25 px per frame and stops before passing the centre, then a fade
		// out starts. On an 800 px screen it starts at 830 and is last drawn at 405, since the
		// next step would give 380 < 400.
		case 12: {
			if (this.messageX - 25 < Screen.width >> 1) {
				this.messageX = Screen.width;
				Drawer.startFade(0, 255);
				TitleScreen.playState = 13;
				break;
			}
			this.messageX -= 25;
			break;
		}
		// Waits for the fade out to finish.
		case 13: {
			if (Drawer.isTransitionDone()) {
				TitleScreen.playState = 14;
				this.fadeCounter = 0;
				break;
			}
			break;
		}
		// After the fade, soundOn, which game over sets, leads through setNextState to screen 4 in
		// game mode 0, saving the ending, or to screen 3 in mode 1. While SaveData.volume is 0 it
		// first counts fadeCounter up to 128. musicOn, which retry sets, returns to the loading
		// state and fades in.
		case 14: {
			if (Drawer.isTransitionDone()) {
				if (Drawer.soundOn) {
					if (SaveData.volume == 0
							&& (SaveData.volume != 0 || this.fadeCounter != 128)) {
						++this.fadeCounter;
					} else {
						if (GameObject.gameMode == 0) {
							this.setNextState(4);
							StageProgress.setEndingType(StageProgress.getEndingType());
							StageProgress.saveEnding();
						} else if (GameObject.gameMode == 1) {
							this.setNextState(3);
						}
						Input.flushTouches();
						Input.flushKeys();
					}
				}
				if (Drawer.musicOn) {
					TitleScreen.playState = 5;
					Drawer.startFade(255, 0);
					break;
				}
				break;
			}
			break;
		}
		// Dialog states 8 to 11 share one pattern: back returns to the pause menu, handleInput 0
		// confirms, and 1 or 400 returns to the pause menu. State 8 confirms by reloading the
		// stage through the loading state.
		case 8: {
			if (Input.lastKey == Input.backKey) {
				TitleScreen.playState = 1;
				GameObject.menuOpen = true;
			}
			switch (this.handleInput()) {
			case 0: {
				TitleScreen.playState = 5;
				Drawer.startFade(255, 0);
				break;
			}
			case 1:
			case 400: {
				TitleScreen.playState = 1;
				GameObject.menuOpen = true;
				break;
			}
			}
			break;
		}
		// Confirming hands over to screen 3.
		case 9: {
			if (Input.lastKey == Input.backKey) {
				TitleScreen.playState = 1;
				GameObject.menuOpen = true;
			}
			switch (this.handleInput()) {
			case 0: {
				this.setNextState(3);
				break;
			}
			case 1:
			case 400: {
				TitleScreen.playState = 1;
				GameObject.menuOpen = true;
				break;
			}
			}
			break;
		}
		// Confirming clears the score, and the progress in game mode 1, then hands over to screen
		// 2.
		case 10: {
			if (Input.lastKey == Input.backKey) {
				TitleScreen.playState = 1;
				SoundManager.getInstance().playSound(1);
				GameObject.menuOpen = true;
			}
			switch (this.handleInput()) {
			case 0: {
				if (GameObject.gameMode == 1) {
					StageProgress.resetProgress();
				}
				Player.resetScore();
				this.setNextState(2);
				Input.prepareRestart();
				break;
			}
			case 1:
			case 400: {
				TitleScreen.playState = 1;
				GameObject.menuOpen = true;
				break;
			}
			}
			break;
		}
		// Confirming clears the score the same way, then shuts input and the drawer down.
		case 11: {
			if (Input.lastKey == Input.backKey) {
				TitleScreen.playState = 1;
				SoundManager.getInstance().playSound(1);
				GameObject.menuOpen = true;
				break;
			}
			switch (this.handleInput()) {
			case 0: {
				if (GameObject.gameMode == 1) {
					StageProgress.resetProgress();
				}
				Player.resetScore();
				Input.shutdown();
				Drawer.shutdown();
				break;
			}
			case 1:
			case 400: {
				TitleScreen.playState = 1;
				GameObject.menuOpen = true;
				break;
			}
			}
			break;
		}
		// Settings: up and down pick a row, and left or right (or the on-screen volume buttons on
		// row 0) change its value, taking precedence over moving.
		case 7: {
			Input.enterSettings();
			int moveUp = 0;
			int moveDown = 0;
			int decrease = 0;
			int increase = 0;
			if (Input.consume(Input.keyUp)
					|| (Input.volumeRowButton.isReleased() && TitleScreen.selectedOption == 1)) {
				moveUp = 1;
			}
			if (Input.consume(Input.keyDown)
					|| TitleScreen.selectedOption == 0) {
				moveDown = 1;
				moveUp = 0;
			}
			// decrease lowers the selected value, increase raises it
			if (Input.isHeld(Input.keyLeft)
					|| (Input.volumeDownButton.isReleased() && TitleScreen.selectedOption == 0)) {
				decrease = 1;
				increase = 0;
				moveDown = 0;
				moveUp = 0;
			} else if (Input.isHeld(Input.keyRight)
					|| (Input.volumeUpButton.isReleased() && TitleScreen.selectedOption == 0)) {
				increase = 1;
				decrease = 0;
				moveDown = 0;
				moveUp = 0;
			}
			Input.consume(Input.padFire);
			if (Input.consume(524288)) {
				Input.leaveSettings();
			} else if (moveUp != 0) {
				TitleScreen.selectedOption = (TitleScreen.selectedOption - 1 + TitleScreen.optionCount)
						% TitleScreen.optionCount;
			} else if (moveDown != 0) {
				TitleScreen.selectedOption = (TitleScreen.selectedOption + 1 + TitleScreen.optionCount)
						% TitleScreen.optionCount;
			}
			if (menuOffset == Screen.itemHeight && (decrease | increase) != 0) {
				if (decrease != 0) {
					// Holding left or right steps on the first frame and then every frame from the
					// sixth on. At 5 it steps and drops to 4; frames at 4 to 1 only count down; at
					// 0 it steps every frame. Letting go resets it to 5.
					if (inputRepeat == 5 || inputRepeat == 0) {
						--optionSteps[TitleScreen.selectedOption];
						// optionSteps entries are clamped to 0 .. optionValues[i].length - 1
						// because paint indexes optionValues with them. For the volume row that is
						// 0..10, matching the eleven string ids.
						if (optionSteps[TitleScreen.selectedOption] < 0) {
							optionSteps[TitleScreen.selectedOption] = 0;
						}
					}
				} else if (increase != 0
						&& (inputRepeat == 5 || inputRepeat == 0)) {
					++optionSteps[TitleScreen.selectedOption];
					if (optionSteps[TitleScreen.selectedOption] >= TitleScreen.optionValues[TitleScreen.selectedOption].length) {
						optionSteps[TitleScreen.selectedOption] = TitleScreen.optionValues[TitleScreen.selectedOption].length - 1;
					}
				}
				// Changing the volume row writes SaveData directly. Volume 0 sets soundMode 0 and
				// anything else sets 1, and both are pushed to the sound manager before the feedback
				// sound plays.
				if (TitleScreen.optionLabels[TitleScreen.selectedOption] == 54) {
					SaveData.volume = optionSteps[TitleScreen.selectedOption];
					if (SaveData.volume == 0) {
						SaveData.soundMode = 0;
					} else {
						SaveData.soundMode = 1;
					}
					SoundManager.getInstance().setVolume(SaveData.volume);
					SoundManager.getInstance().setSoundMode(SaveData.soundMode);
					SoundManager.getInstance().playSound(0);
				}
				if (inputRepeat > 0) {
					--inputRepeat;
				}
			} else {
				inputRepeat = 5;
			}
			// Settings are saved on every settings frame, so any way out keeps them.
			SaveData.save();
			Input.consume(Input.padFire);
			// Back returns to the pause menu with the click sound.
			if (Input.lastKey == Input.backKey
					|| Input.backButton.isReleased()) {
				TitleScreen.playState = 1;
				Input.leaveSettings();
				GameObject.menuOpen = true;
				Input.clear();
				SoundManager.getInstance().playSound(1);
				break;
			}
			break;
		}
		// Text panel: updateSelection scrolls it, and back returns to the pause menu.
		case 6: {
			this.updateSelection();
			Input.consume(Input.padFire);
			if (Input.lastKey == Input.backKey
					|| Input.backButton.isReleased()) {
				TitleScreen.playState = 1;
				GameObject.menuOpen = true;
				Input.clear();
				SoundManager.getInstance().playSound(1);
				break;
			}
			break;
		}
		case 5: {
			if (Input.lastKey == Input.backKey) {
				TitleScreen.showLoadingBar = true;
			}
			TitleScreen.isLoading = true;
			// The loading screen stays up until StageProgress reports the stage loaded. Only then are
			// the intro elements placed, each row as x, y, dx, dy.
			if (StageProgress.advanceStep()) {
				Input.releaseAll();
				// Clears the game-over and retry flags that state 14 and play read.
				Drawer.soundOn = false;
				Drawer.musicOn = false;
				TitleScreen.playState = 16;
				Player.startRoll(0, (Screen.height >> 1) - 10, 20,
						Screen.width, 40);
				this.animFrame = 0;
				this.elementPos[0][0] = -40;
				this.elementPos[0][1] = 0;
				this.elementPos[0][2] = 0;
				this.elementPos[0][3] = 0;
				this.elementPos[1][0] = 0;
				this.elementPos[1][1] = (Screen.height >> 1) + 56;
				this.elementPos[1][2] = 0;
				this.elementPos[1][3] = 0;
				this.elementPos[2][0] = 48;
				this.elementPos[2][1] = (Screen.height >> 1) + 56;
				this.elementPos[2][2] = 0;
				this.elementPos[2][3] = 0;
				this.elementPos[3][0] = 28;
				this.elementPos[3][1] = -116;
				this.elementPos[3][2] = 0;
				this.elementPos[3][3] = 0;
				// The label sits 78 px right of centre, 20 px less on screens 208 wide or
				// narrower, and starts one item height below the screen.
				this.elementPos[4][0] = (Screen.width >> 1) + 78
						- ((Screen.width <= 208) ? 20 : 0);
				this.elementPos[4][1] = Screen.height + Screen.itemHeight;
				this.elementPos[4][2] = 0;
				this.elementPos[4][3] = 0;
				// Dims the level to 102 for the intro; the intro exit fades it back.
				Drawer.startFade(0, 102);
				Input.showLoadingControls();
				Input.flushTouches();
				Input.resetKeys();
				break;
			}
			break;
		}
		case 4: {
			// Once the tally is done, frame 1 reports the stage clear in game mode 1, frame 2
			// plays the jingle and frame 21 moves on.
			if (Player.tallyDone) {
				++this.resultFrames;
				if (this.resultFrames == 1 && GameObject.gameMode == 1) {
					GameObject.onStageClear();
				}
				if (this.resultFrames == 2) {
					SoundManager.getInstance().playJingle(2);
				}
				// resultFrames > 20 adds nothing to == 21, so this block runs exactly once per
				// stage end.
				if (this.resultFrames > 20 && this.resultFrames == 21) {
					if (GameObject.gameMode == 0) {
						// Mode 0 advances to the next stage. After the last stage vibrateOn is set
						// and the ending setup below runs in this same update; otherwise the
						// loading state starts.
						StageProgress.nextStage();
						if (StageProgress.isAllStagesDone()) {
							Drawer.vibrateOn = true;
						} else {
							TitleScreen.playState = 5;
							Drawer.startFade(255, 0);
						}
					} else if (GameObject.gameMode == 1) {
						this.setNextState(3);
						Input.showMenuControls();
						Input.hideGameControls();
						Input.flushKeys();
					}
					StageProgress.saveProgress();
				}
			}
			GameObject.updateWorld();
			StageProgress.tickTimers();
			// Play sets endPending on every frame before the stage end, so the tally is set up
			// once per results.
			if (StageProgress.isStageEndStarted() && StageProgress.endPending) {
				StageProgress.endPending = false;
				// The results start: set up the tally from this stage's time and rings.
				Player.initScroll();
				Player.updateBonus();
			}
			// Ending setup: sprites, positions, credit pages and music, then state 15. The ending
			// is saved here, and vibrateOn is cleared so this runs once.
			if (Drawer.vibrateOn) {
				Drawer.pendingSkip = false;
				Drawer.startFade(255, 0);
				this.endingPlaneSprite = new Animation(
						"/animation/ending_plane").newSprite();
				this.endingCloudSprite = new Animation(
						"/animation/ending_cloud").newSprite();
				final Animation birdAnimation = new Animation("/animation/ending_bird");
				for (int bird = 0; bird < 10; ++bird) {
					this.birdSprites[bird] = birdAnimation.newSprite();
				}
				this.endingPhase = 0;
				this.sparkleTimer = 0;
				this.endingDelay = 20;
				this.endingPlaneX = Screen.width + 60;
				this.endingPlaneY = (Screen.height << 2) / 5;
				// Birds 0 to 4 form a line above the plane and to its right: bird 0 at x offset 50
				// and y plane - 80, bird 4 at 10 and plane - 40. Each bird gets a random bob phase
				// so they do not move in step.
				for (int bird = 4; bird >= 0; --bird) {
					this.birdOffsets[bird][1] = this.endingPlaneY
							- (5 - bird) * 10 - 30;
					this.birdOffsets[bird][0] = (5 - bird) * 10;
					this.birdOffsets[bird][2] = GameUtils.nextInt(360);
				}
				// Birds 5 to 9 sit lower and further right: bird 5 at x offset 14 and y plane - 1,
				// bird 9 at 70 and plane + 55.
				for (int bird = 5; bird < 10; ++bird) {
					this.birdOffsets[bird][1] = this.endingPlaneY
							- (4 - bird) * 14 - 15;
					this.birdOffsets[bird][0] = (4 - bird) * -14;
					this.birdOffsets[bird][2] = GameUtils.nextInt(360);
				}
				this.birdGroupX = Screen.width + 30;
				if (TitleScreen.creditLines == null) {
					// Each ordinary entry takes one slot; entry 18 moves lineIndex on by three in
					// total.
					TitleScreen.creditLines = new String[TitleScreen.creditText.length + 3 - 1][];
					int lineIndex = 0;
					for (int textIndex = 0; textIndex < TitleScreen.creditText.length; ++textIndex) {
						// entry 18 is split into pages of four '|'-separated names
						if (textIndex == 18) {
							// Names are collected four to a page, with '|' kept between them. A
							// page is stored after every fourth name at slot lineIndex + partIndex
							// / 4, and what remains after the last '|' goes to lineIndex + count /
							// 4. With nine names the pages hold names 1-4, 5-8 and 9.
							String rest = TitleScreen.creditText[textIndex];
							StringBuffer page = new StringBuffer();
							int partIndex = 0;
							while (rest.indexOf("|") != -1) {
								page.append(rest.substring(0,
										rest.indexOf("|")));
								if (partIndex % 4 == 3) {
									TitleScreen.creditLines[partIndex / 4 + lineIndex] = MathUtil
											.wrapText(page.toString(),
													Screen.width - 20);
									page = new StringBuffer();
								} else {
									page.append("|");
								}
								rest = rest.substring(
										rest.indexOf("|") + 1,
										rest.length());
								++partIndex;
							}
							final StringBuffer lastPage = page
									.append(rest);
							TitleScreen.creditLines[partIndex / 4 + lineIndex] = MathUtil
									.wrapText(lastPage.toString(),
											Screen.width - 20);
							lineIndex = lineIndex + 3 - 1;
						} else {
							TitleScreen.creditLines[lineIndex] = MathUtil
									.wrapText(TitleScreen.creditText[textIndex],
											Screen.width - 20);
						}
						++lineIndex;
					}
				}
				this.tintIndex = GameUtils
						.nextInt(TitleScreen.tintColors.length);
				this.creditIndex = 0;
				// The first page starts off the left edge.
				this.creditX = -Screen.width >> 1;
				this.creditScrollBack = false;
				// Ending music; resume() plays it again if the app is paused during the ending.
				SoundManager.getInstance().playMusic(0, true);
				TitleScreen.playState = 15;
				StageProgress.setEndingType(StageProgress.getEndingType());
				StageProgress.saveEnding();
				Drawer.vibrateOn = false;
				Input.showMenuControls();
				Input.hideGameControls();
				Input.flushKeys();
				break;
			}
			break;
		}
		case 2: {
			break;
		}
		case 1: {
			Input.flushKeys();
			// Back in the pause menu opens the quit confirmation.
			if (Input.lastKey == Input.backKey) {
				TitleScreen.playState = 11;
				this.action = 1;
			}
			// Game mode 0 shows five rows, mode 1 seven.
			if (GameObject.gameMode == 0) {
				TitleScreen.menuAnchor = 25;
				Player.visibleRows = 5;
				Input.setMenuLayout(false);
			} else if (GameObject.gameMode == 1) {
				TitleScreen.menuAnchor = 0;
				Player.visibleRows = 7;
				Input.setMenuLayout(true);
			}
			if (GameObject.gameMode == 1) {
				if ((!Input.upButton.isPressed() || TitleScreen.moveLeftLatched || TitleScreen.moveRightLatched)
						&& (!Input.upButtonAlt.isPressed() || !TitleScreen.moveLeftLatched || TitleScreen.moveRightLatched)) {
					Input.consume(Input.keyUp);
				}
				if ((Input.downButton.isPressed() && !TitleScreen.moveLeftLatched && !TitleScreen.moveRightLatched)
						|| (Input.downButtonAlt.isPressed() && !TitleScreen.moveLeftLatched && TitleScreen.moveRightLatched)
						|| Input.consume(Input.keyDown)) {
				}
			} else {
				Input.consume(Input.keyUp);
				Input.consume(Input.keyDown);
			}
			// Touch rows: pressing a row button selects that row, and releasing the button of the
			// already selected row activates it. Mode 0 maps the row through menuOrder.
			if (GameObject.gameMode == 0) {
				if ((Input.firstItemButton.isReleased() && Player.menuSelection == Player.menuScroll + 0)
						|| (Input.secondItemButton.isReleased() && Player.menuSelection == Player.menuScroll + 1)
						|| (Input.thirdItemButton.isReleased() && Player.menuSelection == Player.menuScroll + 2)
						|| (Input.fourthItemButton.isReleased() && Player.menuSelection == Player.menuScroll + 3)
						|| (Input.fifthItemButton.isReleased() && Player.menuSelection == Player.menuScroll + 4)) {
					// menuOrder, set by selectMenuOrder when the screen starts, maps the five
					// visible rows to action codes 0-5.
					switch (TitleScreen.menuOrder[Player.menuSelection]) {
					case 0: {
						this.resumeGame();
						break;
					}
					case 1: {
						TitleScreen.playState = 10;
						this.action = 1;
						break;
					}
					case 3: {
						this.initSettingsMenu();
						TitleScreen.playState = 7;
						break;
					}
					case 4: {
						this.prepareText();
						TitleScreen.playState = 6;
						break;
					}
					case 5: {
						TitleScreen.playState = 11;
						this.action = 1;
						break;
					}
					case 2: {
						Player.menuSelection = 0;
						TitleScreen.playState = 23;
						MathUtil.resetScrollState();
						Input.clear();
						break;
					}
					}
					SoundManager.getInstance().playSound(0);
					Input.onMenuSelect(false);
				} else if (Input.firstItemButton.isPressed()) {
					Player.menuSelection = Player.menuScroll + 0;
				} else if (Input.secondItemButton.isPressed()) {
					Player.menuSelection = Player.menuScroll + 1;
				} else if (Input.thirdItemButton.isPressed()) {
					Player.menuSelection = Player.menuScroll + 2;
				} else if (Input.fourthItemButton.isPressed()) {
					Player.menuSelection = Player.menuScroll + 3;
				} else if (Input.fifthItemButton.isPressed()) {
					Player.menuSelection = Player.menuScroll + 4;
				}
			} else if (GameObject.gameMode == 1) {
				if ((Input.firstItemButton.isReleased() && Player.menuSelection == Player.menuScroll + 0)
						|| (Input.secondItemButton.isReleased() && Player.menuSelection == Player.menuScroll + 1)
						|| (Input.thirdItemButton.isReleased() && Player.menuSelection == Player.menuScroll + 2)
						|| (Input.fourthItemButton.isReleased() && Player.menuSelection == Player.menuScroll + 3)
						|| (Input.fifthItemButton.isReleased() && Player.menuSelection == Player.menuScroll + 4)
						|| (Input.sixthItemButton.isReleased() && Player.menuSelection == Player.menuScroll + 5)
						|| (Input.seventhItemButton.isReleased() && Player.menuSelection == Player.menuScroll + 6)) {
					// Mode 1 uses the row index itself as the action: resume, then confirmations
					// for reloading the stage (8) and for screen 3 (9), settings, text panel, and
					// confirmations for restarting (10) and quitting (11).
					switch (Player.menuSelection) {
					case 0: {
						this.resumeGame();
						break;
					}
					case 1: {
						TitleScreen.playState = 8;
						this.action = 1;
						break;
					}
					case 2: {
						TitleScreen.playState = 9;
						this.action = 1;
						break;
					}
					case 3: {
						this.initSettingsMenu();
						TitleScreen.playState = 7;
						this.action = 0;
						break;
					}
					case 4: {
						this.prepareText();
						TitleScreen.playState = 6;
						this.action = 0;
						break;
					}
					case 5: {
						TitleScreen.playState = 10;
						this.action = 1;
						break;
					}
					case 6: {
						TitleScreen.playState = 11;
						this.action = 1;
						break;
					}
					}
					Input.onMenuSelect(true);
				} else if (Input.firstItemButton.isPressed()) {
					Player.menuSelection = Player.menuScroll + 0;
				} else if (Input.secondItemButton.isPressed()) {
					Player.menuSelection = Player.menuScroll + 1;
				} else if (Input.thirdItemButton.isPressed()) {
					Player.menuSelection = Player.menuScroll + 2;
				} else if (Input.fourthItemButton.isPressed()) {
					Player.menuSelection = Player.menuScroll + 3;
				} else if (Input.fifthItemButton.isPressed()) {
					Player.menuSelection = Player.menuScroll + 4;
				} else if (Input.sixthItemButton.isPressed()) {
					Player.menuSelection = Player.menuScroll + 5;
				} else if (Input.seventhItemButton.isPressed()) {
					Player.menuSelection = Player.menuScroll + 6;
				}
			}
			Input.consume(Input.padFire);
			Input.consume(524288);
			// The resume key also leaves the pause menu.
			if (Input.lastKey == Input.resumeKey) {
				this.resumeGame();
				break;
			}
			break;
		}
		case 0: {
			// The player reads its input in its own update, inside the level update.
			GameObject.updateWorld();
			StageProgress.tickTimers();
			Input.consume(Input.padFire);
			// Back, the resume key or the pause button opens the pause menu, stopping the music
			// and dimming to 102.
			if (Input.lastKey == Input.backKey
					|| Input.lastKey == Input.resumeKey
					|| Input.pauseButton.isReleased()) {
				// Pausing is refused once the stage is over, so the end sequence is not interrupted.
				if (!StageProgress.isStageEndStarted()) {
					Player.resetMenu();
					TitleScreen.playState = 1;
					Input.reset();
					GameObject.menuOpen = true;
					Drawer.startFade(0, 102);
					SoundManager.getInstance().stopMusic();
					Input.showMenuControls();
					Input.hideGameControls();
					Input.flushKeys();
				}
			} else if (!Input.consume(131072)) {
				Input.consume(262144);
			}
			Input.consume(1);
			Input.consume(67108864);
			// Until the stage end is done the results fields are reset every frame; after that
			// play gives way to the results state.
			if (!StageProgress.isStageEndDone()) {
				Player.tickTimer();
				this.resultFrames = 0;
				Player.tallyDone = false;
				StageProgress.endPending = true;
				Player.recordBeaten = false;
			} else {
				TitleScreen.playState = 4;
			}
			// A load request sends play back to the loading state.
			if (StageProgress.isLoadRequested()) {
				TitleScreen.playState = 5;
				Input.showMenuControls();
				Input.hideGameControls();
				Input.flushKeys();
				Drawer.startFade(255, 0);
				break;
			}
			// Game over: banner 78 slides in from Screen.width + 30, with music 6 played without
			// looping.
			if (StageProgress.isGameOverDone()) {
				Drawer.soundOn = true;
				TitleScreen.playState = 12;
				this.messageId = 78;
				SoundManager.getInstance().stopMusic();
				SoundManager.getInstance().playMusic(6, false);
				this.messageX = Screen.width + 30;
				Input.showMenuControls();
				Input.hideGameControls();
				Input.flushKeys();
			}
			// Retry uses banner 136 unless game over also holds, in which case the game-over flags
			// and music take over.
			if (StageProgress.isRetryDone()) {
				Drawer.musicOn = true;
				TitleScreen.playState = 12;
				this.messageX = Screen.width + 30;
				if (!StageProgress.isGameOverDone()) {
					this.messageId = 136;
				} else {
					Drawer.musicOn = false;
					Drawer.soundOn = true;
					SoundManager.getInstance().stopMusic();
					SoundManager.getInstance().playMusic(6, false);
				}
				Input.showMenuControls();
				Input.hideGameControls();
				Input.flushKeys();
			}
			// soundOn marks game over, so banner 78 wins over the retry banner set above.
			if (Drawer.soundOn) {
				this.messageId = 78;
				break;
			}
			break;
		}
		}
	}

	/**
	 * States 19, 1, 21, 22 and 24 are left as they are. The listed states only record savedState
	 * so paint can skip the world; any other state, play included, opens the pause menu the way
	 * the pause button does.
	 */
	@Override
	public final void pause() {
		if (TitleScreen.playState != 19 && TitleScreen.playState != 1 && TitleScreen.playState != 21 && TitleScreen.playState != 24 && TitleScreen.playState != 22) {
			if (TitleScreen.playState == 5 || TitleScreen.playState == 15 || TitleScreen.playState == 4 || TitleScreen.playState == 7
					|| TitleScreen.playState == 8 || TitleScreen.playState == 9 || TitleScreen.playState == 10 || TitleScreen.playState == 11 || TitleScreen.playState == 6
					|| TitleScreen.playState == 16 || TitleScreen.playState == 17 || TitleScreen.playState == 18 || TitleScreen.playState == 12 || TitleScreen.playState == 13 || TitleScreen.playState == 14) {
				this.savedState = TitleScreen.playState;
			} else {
				Player.resetMenu();
				TitleScreen.playState = 1;
				Input.reset();
				GameObject.menuOpen = true;
				Drawer.startFade(0, 102);
				SoundManager.getInstance().stopMusic();
				Input.showMenuControls();
			}
		}
	}

	/**
	 * Undoes pause() for the listed states: savedState is cleared, the screen fades in, and music
	 * or input is restored by state. Intro states restart the stage music unless the stage is
	 * over, settings flush input, dialogs reset the choice to 1, and the ending restarts its
	 * music.
	 */
	@Override
	public final void resume() {
		if (TitleScreen.playState != 19 && TitleScreen.playState != 1 && TitleScreen.playState != 21 && TitleScreen.playState != 24 && TitleScreen.playState != 22) {
			if (TitleScreen.playState == 5 || TitleScreen.playState == 15 || TitleScreen.playState == 4 || TitleScreen.playState == 7
					|| TitleScreen.playState == 8 || TitleScreen.playState == 9 || TitleScreen.playState == 10 || TitleScreen.playState == 11 || TitleScreen.playState == 6
					|| TitleScreen.playState == 16 || TitleScreen.playState == 17 || TitleScreen.playState == 18) {
				this.savedState = -1;
				Drawer.startFade(255, 0);
				Input.clear();
				switch (TitleScreen.playState) {
				case 16:
				case 17:
				case 18: {
					if (!StageProgress.isStageEndDone()) {
						SoundManager.getInstance().playMusic(StageProgress.getStageLevel(), true);
						break;
					}
					break;
				}
				case 7: {
					Input.flushTouches();
					Input.flushKeys();
					break;
				}
				case 8:
				case 9:
				case 10:
				case 11: {
					this.action = 1;
					break;
				}
				case 15: {
					SoundManager.getInstance().playMusic(0, true);
					break;
				}
				}
			}
		}
	}
}
