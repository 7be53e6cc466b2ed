package com.solsatra.android.BFLL.GloftSOAD.S480x800;

public final class TitleScreen extends MenuScreen {

	public static boolean isLoading;
	public static byte state2;
	private static boolean showLoadingBar;
	private static int stripHeight;
	private static int stripCount;
	private static Sprite iconNormal;
	private static Sprite iconHighlight;
	private static int selectedIndex2;
	private static int[] menuOrder;
	private static String[] loadingTexts;
	private static String[] loadingLines;
	/**
	 * One image per language. The list must cover every value of MenuScreen.languageIndex.
	 */
	private static String[] loadingImagePaths = { "/title/loading_EN.png",
			"/title/loading_FR.png", "/title/loading_DE.png",
			"/title/loading_IT.png", "/title/loading_ES.png",
			"/title/loading_BR.png", "/title/loading_RU.png",
			"/title/loading_TR.png" };
	public static boolean moveLeftLatched;
	public static boolean moveRightLatched;
	/**
	 * Rows of the mode 0 pause menu map to action codes 0-5 handled in update state 1.
	 */
	private static int[] defaultMenuOrder = { 0, 1, 2, 3, 4 };
	private static int[] altMenuOrder = { 0, 3, 4, 1, 5 };
	public static int menuAnchor = 0;
	private static int[] frameIdsA = { 55, 58, 58, 58, 57, 57, 57, 57, 56, 56,
			56 };
	/**
	 * optionValues, frameTable and frameIdsB all refer to frameIdsA. The single option row
	 * therefore has eleven frame ids, one for each volume step 0..10.
	 */
	private static int[] frameIdsB = frameIdsA;
	private static int[] frameIdsC = { 55, 144 };
	private static int[][] frameTable = { frameIdsB };
	private static int[][] optionValues = frameTable;
	private static int[] optionIconsBase = { 54 };
	private static int[] optionIcons = optionIconsBase;
	/**
	 * optionCount is 1, the length of optionIcons.
	 */
	private static int optionCount = optionIcons.length;
	/**
	 * Pixels per frame for sparkle types 1, 2 and 3.
	 */
	private static int[] sparkleSpeeds = { 5, 4, 3 };
	private int count;
	private int phase;
	private Image iconStrip;
	private int animFrame;
	private int fadeCounter;
	private int nextState;
	private static int zeroSlot = 0;
	public static String[] creditText = null;
	private static String[][] creditLines = (String[][]) null;
	private static int[] tintColors = { 16777024, 16756912, 11599680,
			16756800 };
	private Sprite endingPlaneSprite;
	private Sprite endingCloudSprite;
	private Sprite[] endingSprites;
	private int tintIndex;
	private int creditIndex;
	private int[][] sparkles;
	private int sparkleTimer;
	private int[][] endingPlaneOffsets;
	private int endingPlaneX;
	private int endingPlaneY;
	private int endingBaseX;
	private int creditPause;
	private boolean creditScrollReady;
	private boolean creditScrollBack;
	private int elementPos[][];
	private int textPad;
	private int textShiftY;
	private int textTopGap;
	private int lineSpacing;
	private Sprite lookAnim;
	private int stripBase;
	private int[] menuAnimFrames;
	private int pauseFrames;
	private byte savedState;
	private int position;
	private int menuOffset;
	private byte endingPhase;
	private byte inputRepeat;
	/**
	 * Two sevenths of the screen height. A height of 480 gives 137.
	 */
	private static int creditBaseY = (ScreenMetrics.height << 1) / 7;
	private static int[] ammoOptionsA = { 0, 1, 3 };
	private static int[] ammoOptions = ammoOptionsA;
	private static int[] ammoSpacing = { 5, 3, 5 };
	private static int centerTopY;
	private static int screenHeightCfg;

	static {
		TitleScreen.state2 = 2;
		TitleScreen.showLoadingBar = false;
		TitleScreen.creditText = null;
		TitleScreen.creditLines = (String[][]) null;
		TitleScreen.moveLeftLatched = false;
		TitleScreen.moveRightLatched = false;
		TitleScreen.creditBaseY = (ScreenMetrics.height << 1) / 7;
		TitleScreen.ammoOptionsA = new int[] { 0, 1, 3 };
		TitleScreen.ammoOptions = TitleScreen.ammoOptionsA;
		TitleScreen.ammoSpacing = new int[] { 5, 3, 5 };
		// Subtraction binds before the shift, so this is (width - 32) / 2. A width of 800 gives
		// 384.
		TitleScreen.centerTopY = ScreenMetrics.width - 32 >> 1;
		TitleScreen.screenHeightCfg = ScreenMetrics.height;
		TitleScreen.zeroSlot = 0;
	}

	private int messageId;
	private int messageX;

	/**
	 * The screen opens on the loading state 5. creditText is static and loaded once per process.
	 */
	public TitleScreen() {
		messageId = 0;
		messageX = 0;
		// Five animated elements, each stored as x, y, dx, dy.
		elementPos = new int[5][4];
		textPad = 16;
		textShiftY = 0;
		textTopGap = ScreenMetrics.textTop;
		lineSpacing = ScreenMetrics.lineHeight - 4;
		stripBase = 0;
		menuAnimFrames = new int[optionCount];
		menuOffset = 0;
		// 5 means no hold is in progress. See the auto-repeat rule in update state 7.
		inputRepeat = 5;
		endingSprites = new Sprite[10];
		sparkles = new int[10][3];
		sparkleTimer = 0;
		endingPlaneOffsets = new int[10][3];
		final int panelX = MenuScreen.panelX;
		final int startX = this.startX;
		final int panelWidth = MenuScreen.panelWidth;
		final int rowHeight = this.rowHeight;
		TextRenderer.redFont = null;
		TextRenderer.yellowFont = null;
		TextRenderer.greenFont = null;
		TitleScreen.state2 = 5;
		MenuScreen.setCursor(255, 0);
		MenuScreen.pendingSkip = false;
		if (TitleScreen.creditText == null) {
			TitleScreen.creditText = TextRenderer
					.loadLines(MenuScreen.resourcePaths[3][MenuScreen.languageIndex]);
		}
	}

	/**
	 * Tiles are 224 px wide. scrollOffset advances 3 px per frame and wraps at one tile, and
	 * stripBase keeps the first tile at or left of n2.
	 */
	private void drawScrollingTiles2(final Graphics g, final int n, final int n2,
			final int n3) {
		scrollOffset += 3;
		scrollOffset %= 224;
		while (stripBase - scrollOffset > 0) {
			stripBase -= 224;
		}
		for (int i = 0; i < MenuScreen.tileCount; ++i) {
			MenuScreen.drawTileAt(g, GameConfig.getTileFrame(n),
					stripBase + i * 224 - scrollOffset + n2, n3);
		}
	}

	public static void selectMenuOrder() {
		TitleScreen.menuOrder = TitleScreen.altMenuOrder;
	}

	private void initCharacterSelect() {
		TitleScreen.selectedIndex2 = 0;
		setItemCount(TitleScreen.optionCount);
		menuAnimFrames[0] = SaveData.volume;
		menuOffset = Metrics.itemHeight;
	}

	/**
	 * Slots hold type 1..3, x and y. The type must stay in 1..3 because it indexes sparkleSpeeds
	 * and the cloud sprite actions. A slot is freed once x reaches width + 75.
	 */
	private void updateSparkles() {
		if (sparkleTimer > 0) {
			--sparkleTimer;
		}
		for (int i = 0; i < 10; ++i) {
			if (sparkles[i][0] != 0) {
				sparkles[i][1] += TitleScreen.sparkleSpeeds[sparkles[i][0] - 1];
				if (sparkles[i][1] >= ScreenMetrics.width + 75) {
					sparkles[i][0] = 0;
				}
			}
			// Setting sparkleTimer after a spawn blocks the other empty slots, so at most one
			// sparkle appears per 8-20 frame interval.
			if (sparkles[i][0] == 0 && sparkleTimer == 0) {
				sparkles[i][0] = RandomUtil.between(1, 3);
				sparkles[i][1] = 0;
				sparkles[i][2] = RandomUtil
						.between(20, ScreenMetrics.height - 40);
				sparkleTimer = RandomUtil.between(8, 20);
			}
		}
	}

	/**
	 * Returns to gameplay and picks music by score. Bonus stages use 15 when the player has
	 * scored, otherwise 9. Normal stages use win music when the player leads, 16 when the rival
	 * leads, and stage music on a tie. No music starts once the stage is over.
	 */
	private void returnToMainMenu() {
		TitleScreen.state2 = 0;
		Layout.menuOpen = false;
		MenuScreen.setCursor(102, 0);
		if (!GameConfig.isStageOver()) {
			if (Layout.bonusStage) {
				if (Player.playerScore > 0) {
					Platform.getInstance().playMusic(15, true);
				} else {
					Platform.getInstance().playMusic(9, true);
				}
			} else if (Player.playerScore > 0
					&& Player.playerScore > Player.rivalScore) {
				Platform.getInstance().playMusic(GameConfig.getWinMusic(), true);
			} else if (Player.rivalScore > 0
					&& Player.rivalScore > Player.playerScore) {
				Platform.getInstance().playMusic(16, true);
			} else {
				Platform.getInstance().playMusic(GameConfig.getStageMusic(), true);
			}
		}
		InputManager.releaseAll();
		InputManager.showGameControls();
		InputManager.flushTouches();
		InputManager.resetKeys();
		InputManager.clear();
	}

	/**
	 * Enough 32 px tiles to cover the height, rounded up. A height of 480 needs (480 + 31) / 32 =
	 * 15 tiles.
	 */
	private static void drawTileColumn(final Graphics g, final int n,
			final int n2) {
		for (int i = 0; i < (ScreenMetrics.height + 31) / 32; ++i) {
			MenuScreen.drawTileAt(g, 121, n, i * 32 + n2);
		}
	}

	/**
	 * Centres the page's lines on creditBaseY and clamps the top to y 10. Three lines of height 20
	 * on a 480-high screen start at 137 - 30 = 107.
	 */
	private void drawCredits(final Graphics g) {
		int n = TitleScreen.creditBaseY
				- (TitleScreen.creditLines[this.creditIndex].length * ScreenMetrics.fontHeight >> 1);
		if (n < 10) {
			n = 10;
		}
		for (int i = 0; i < TitleScreen.creditLines[this.creditIndex].length; ++i) {
			TextRenderer.drawString(g,
					TitleScreen.creditLines[this.creditIndex][i], this.position,
					n + ScreenMetrics.fontHeight * i, 17, 16777215, 0);
		}
	}

	/**
	 * Only the first request wins until pendingSkip is cleared. The stored state is applied by
	 * update once the fade started here has finished.
	 */
	private void setNextState(final int n) {
		if (!MenuScreen.pendingSkip) {
			MenuScreen.pendingSkip = true;
			MenuScreen.setCursor(0, 255);
			nextState = n;
		}
	}

	/**
	 * The bob is one tenth of TextRenderer.sin at the given phase, with integer division. phase
	 * advances 10 per frame modulo 360, so one bob cycle takes 36 frames.
	 */
	private int scaledOffset(final int n) {
		return TextRenderer.sin(this.phase + n) * 10 / 100;
	}

	@Override
	public final void paint(final Graphics g) {
		switch (TitleScreen.state2) {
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
			this.drawMenuBackground(g);
			break;
		}
		case 5: {
			drawStageList(g);
			final int n = ScreenMetrics.height * 3 / 4;
			MenuScreen.drawPanel(g, ScreenMetrics.width
					- ScreenMetrics.panelWidth >> 1, (ScreenMetrics.height >> 2) - 16,
					ScreenMetrics.panelWidth, (ScreenMetrics.height >> 1) + 16);
			// The tip is chosen and wrapped on the first frame and drawn from the next frame on.
			// It stays the same until state 16 clears it.
			if (TitleScreen.loadingLines == null) {
				TitleScreen.loadingLines = TextRenderer.wrapText(
						TitleScreen.loadingTexts[RandomUtil
								.between(0, TitleScreen.loadingTexts.length - 1)],
						ScreenMetrics.panelWidth - this.textPad);
				TextRenderer.resetScrollState();
			} else {
				g.setColor(0);
				TextRenderer.drawTextAligned(
						g,
						MenuScreen.strings[154],
						ScreenMetrics.width - ScreenMetrics.panelWidth + this.textPad >> 1,
						(ScreenMetrics.height >> 2) - 8 + this.textShiftY, 0);
				TextRenderer.drawTextPage(
						g,
						TitleScreen.loadingLines,
						ScreenMetrics.width - ScreenMetrics.panelWidth + this.textPad >> 1,
						(ScreenMetrics.height >> 2) - 8 + this.textTopGap,
						ScreenMetrics.panelWidth - this.textPad,
						ScreenMetrics.height >> 1, this.lineSpacing, 16777215,
						4656650, 0);
			}
			if (this.lookAnim == null) {
				this.lookAnim = new Animation("/animation/sonic_look")
						.createSprite(0, true, 0);
			} else {
				this.lookAnim
						.draw(g,
								(ScreenMetrics.width > 240 ? -15 : 25)
										+ (ScreenMetrics.width - ScreenMetrics.panelWidth >> 1),
								n - MenuScreen.rowSpacing * 3 / 4);
			}
			MenuScreen.drawTiledBackground(g, 0, 0, n);
			scrollOffset += 3;
			scrollOffset %= TitleScreen.stripHeight;
			int n2;
			for (n2 = 0; n2 - scrollOffset > 0; n2 -= TitleScreen.stripHeight) {
			}
			for (int j = 0; j < TitleScreen.stripCount; ++j) {
				TextRenderer.drawTextureScaled(g, this.iconStrip,
						n2 + TitleScreen.stripHeight * j - scrollOffset, n, 3);
			}
			MenuScreen.drawBackdrop(g, 6);
			if (TitleScreen.showLoadingBar) {
				MenuScreen.drawIcon(g, 170, ScreenMetrics.width >> 1,
						GameplayScreen.hudBottom + 50);
				break;
			}
			break;
		}
		case 7: {
			drawStageList(g);
			drawGroup(g, 5);
			if (TitleScreen.iconNormal == null
					|| TitleScreen.iconHighlight == null) {
				TitleScreen.iconNormal = GameplayScreen.uiAnimation.createSprite(8, false,
						0);
				TitleScreen.iconHighlight = GameplayScreen.uiAnimation
						.createSprite(9, false, 0);
			}
			for (int n3 = 0; n3 < TitleScreen.optionCount; ++n3) {
				final int screenWidth = ScreenMetrics.width;
				// The full volume row with its arrows is drawn only once the slide has reached
				// itemHeight. Until then only the plain buttons are shown.
				if (menuOffset != 0 && menuOffset == Metrics.itemHeight) {
					if (n3 == 1) {
						g.setClip((ScreenMetrics.width >> 1) + 30,
								MenuScreen.columnX(n3,
										TitleScreen.optionCount)
										+ ((n3 > 0) ? menuOffset : 0)
										+ 153, 330, 30);
						Player.buttonHighlight.draw(g, (ScreenMetrics.width >> 1) - 30,
								MenuScreen.columnX(n3,
										TitleScreen.optionCount)
										+ ((n3 > 0) ? menuOffset : 0));
						Player.buttonHighlight.draw(g, (ScreenMetrics.width >> 1) + 30,
								MenuScreen.columnX(n3,
										TitleScreen.optionCount)
										+ ((n3 > 0) ? menuOffset : 0));
						Player.buttonHighlight.draw(g, (ScreenMetrics.width >> 1) + 60,
								MenuScreen.columnX(n3,
										TitleScreen.optionCount)
										+ ((n3 > 0) ? menuOffset : 0));
					} else {
						g.setClip((ScreenMetrics.width >> 1) + 30,
								MenuScreen.columnX(n3,
										TitleScreen.optionCount)
										+ ((n3 > 0) ? menuOffset : 0)
										+ 153, 330, 30);
						Player.buttonNormal.draw(g, (ScreenMetrics.width >> 1) - 30,
								MenuScreen.columnX(n3,
										TitleScreen.optionCount)
										+ ((n3 > 0) ? menuOffset : 0));
						Player.buttonNormal.draw(g, (ScreenMetrics.width >> 1) + 30,
								MenuScreen.columnX(n3,
										TitleScreen.optionCount)
										+ ((n3 > 0) ? menuOffset : 0));
						Player.buttonNormal.draw(g, (ScreenMetrics.width >> 1) + 60,
								MenuScreen.columnX(n3,
										TitleScreen.optionCount)
										+ ((n3 > 0) ? menuOffset : 0));
					}
					if (InputManager.volumeDownButton.isPressed() && n3 == 0
							&& TitleScreen.selectedIndex2 == 0) {
						g.setClip((ScreenMetrics.width >> 1) + 52,
								MenuScreen.columnX(n3,
										TitleScreen.optionCount)
										+ ((n3 > 0) ? menuOffset : 0)
										+ 153, 63, 30);
						TitleScreen.iconHighlight.draw(g,
								ScreenMetrics.width >> 1,
								MenuScreen.columnX(n3,
										TitleScreen.optionCount)
										+ ((n3 > 0) ? menuOffset : 0)
										+ 25);
						g.setClip((ScreenMetrics.width >> 1) + 297,
								MenuScreen.columnX(n3,
										TitleScreen.optionCount)
										+ ((n3 > 0) ? menuOffset : 0)
										+ 153, 63, 30);
						TitleScreen.iconNormal.draw(g,
								ScreenMetrics.width >> 1,
								MenuScreen.columnX(n3,
										TitleScreen.optionCount)
										+ ((n3 > 0) ? menuOffset : 0)
										+ 25);
					} else if (InputManager.volumeUpButton.isPressed() && n3 == 0
							&& TitleScreen.selectedIndex2 == 0) {
						g.setClip((ScreenMetrics.width >> 1) + 52,
								MenuScreen.columnX(n3,
										TitleScreen.optionCount)
										+ ((n3 > 0) ? menuOffset : 0)
										+ 153, 63, 30);
						TitleScreen.iconNormal.draw(g,
								ScreenMetrics.width >> 1,
								MenuScreen.columnX(n3,
										TitleScreen.optionCount)
										+ ((n3 > 0) ? menuOffset : 0)
										+ 25);
						g.setClip((ScreenMetrics.width >> 1) + 297,
								MenuScreen.columnX(n3,
										TitleScreen.optionCount)
										+ ((n3 > 0) ? menuOffset : 0)
										+ 153, 63, 30);
						TitleScreen.iconHighlight.draw(g,
								ScreenMetrics.width >> 1,
								MenuScreen.columnX(n3,
										TitleScreen.optionCount)
										+ ((n3 > 0) ? menuOffset : 0)
										+ 25);
					} else {
						g.setClip((ScreenMetrics.width >> 1) + 297,
								MenuScreen.columnX(n3,
										TitleScreen.optionCount)
										+ ((n3 > 0) ? menuOffset : 0)
										+ 153, 63, 30);
						TitleScreen.iconNormal.draw(g,
								ScreenMetrics.width >> 1,
								MenuScreen.columnX(n3,
										TitleScreen.optionCount)
										+ ((n3 > 0) ? menuOffset : 0)
										+ 25);
						g.setClip((ScreenMetrics.width >> 1) + 52,
								MenuScreen.columnX(n3,
										TitleScreen.optionCount)
										+ ((n3 > 0) ? menuOffset : 0)
										+ 153, 63, 30);
						TitleScreen.iconNormal.draw(g,
								ScreenMetrics.width >> 1,
								MenuScreen.columnX(n3,
										TitleScreen.optionCount)
										+ ((n3 > 0) ? menuOffset : 0)
										+ 25);
					}
					// The clip reset uses a fixed 800x480 area, not ScreenMetrics.
					g.setClip(0, 0, 800, 480);
				} else if ((InputManager.volumeDownButton.isPressed() || InputManager.volumeUpButton
						.isPressed())
						&& n3 == 1) {
					Player.buttonHighlight.draw(g, ScreenMetrics.width >> 1,
							MenuScreen.columnX(n3,
									TitleScreen.optionCount)
									+ ((n3 > 0) ? menuOffset : 0));
				} else if (InputManager.volumeRowButton.isPressed() && n3 == 0) {
					Player.buttonHighlight.draw(g, ScreenMetrics.width >> 1,
							MenuScreen.columnX(n3,
									TitleScreen.optionCount)
									+ ((n3 > 0) ? menuOffset : 0));
				} else {
					Player.buttonNormal.draw(g, ScreenMetrics.width >> 1,
							MenuScreen.columnX(n3,
									TitleScreen.optionCount)
									+ ((n3 > 0) ? menuOffset : 0));
				}
				final int n4 = TitleScreen.optionIcons[n3];
				final int n5 = (ScreenMetrics.width >> 1) - 70;
				final int columnX = MenuScreen.columnX(n3,
						TitleScreen.optionCount);
				int i;
				if (n3 > 0) {
					i = menuOffset;
				} else {
					i = 0;
				}
				MenuScreen.drawIconById(g, n4, n5, columnX + i, 20);
				// menuAnimFrames[n3] must be a valid index into optionValues[n3]. The settings
				// update keeps it clamped.
				final int n6 = TitleScreen.optionValues[n3][menuAnimFrames[n3]];
				final int n7 = (ScreenMetrics.width >> 1) + 75;
				final int columnX2 = MenuScreen.columnX(n3,
						TitleScreen.optionCount);
				int j;
				if (n3 > 0) {
					j = menuOffset;
				} else {
					j = 0;
				}
				MenuScreen.drawIconById(g, n6, n7, columnX2 + j, 24);
				if (n3 == TitleScreen.selectedIndex2) {
					MenuScreen.drawTileAt(
							g,
							113,
							(ScreenMetrics.width >> 1) - 90,
							MenuScreen.columnX(n3, TitleScreen.optionCount)
									+ ((n3 > 0) ? menuOffset : 0));
				}
			}
			// On the volume row the row below slides open gradually. Other rows snap to the full
			// offset.
			if (TitleScreen.optionIcons[TitleScreen.selectedIndex2] == 54) {
				menuOffset = TextRenderer.approachValue(menuOffset,
						Metrics.itemHeight, 1, 3, 2);
			} else {
				menuOffset = Metrics.itemHeight;
			}
			if (menuOffset != 0) {
				g.setColor(0);
				if (menuOffset == Metrics.itemHeight) {
					final int volume = SaveData.volume;
					// Ten volume pips: those below the volume use source x 0 and the rest source x
					// 8. Volume 4 gives four of the first kind and six of the second.
					for (int k = 0; k < 10; ++k) {
						final Image volumeImage = MenuScreen.volumeImage;
						int n8;
						if (k < volume) {
							n8 = 0;
						} else {
							n8 = 8;
						}
						TextRenderer.drawTextureRegion(g, volumeImage, n8, 0,
								8, TextRenderer.halfRoundUpFlag(MenuScreen.volumeImage.getWidth(), true),
								0, MenuScreen.labelWidth
										+ (8 - TextRenderer.halfRoundUp(1))
										* k, MenuScreen.columnX(1,
										TitleScreen.optionCount) + 3, 6);
					}
					TextRenderer.drawTextureRegion(g,
							MenuScreen.volumeImage, 26, 0, 10, TextRenderer.halfRoundUpFlag(MenuScreen.volumeImage.getWidth(),
									true),
							0, MenuScreen.labelWidth - 4 - 16,
							MenuScreen.columnX(1, TitleScreen.optionCount)
									+ 3 - 5, 10);
					TextRenderer.drawTextureRegion(g,
							MenuScreen.volumeImage, 16, 0, 10, TextRenderer.halfRoundUpFlag(MenuScreen.volumeImage.getWidth(),
									true),
							0, MenuScreen.labelWidth + 18
									+ (8 - TextRenderer.halfRoundUp(1))
									* 10 + 1 + 4, MenuScreen.columnX(1,
									TitleScreen.optionCount) + 3 - 5, 6);
				}
				break;
			}
			break;
		}
		case 14: {
			g.setColor(0);
			TextRenderer.fillRectScaled(g, 0, 0, ScreenMetrics.width,
					ScreenMetrics.height);
			MenuScreen.drawTileAt(g, this.messageId,
					ScreenMetrics.width >> 1, (ScreenMetrics.height >> 1) - 20);
			break;
		}
		case 2: {
			GameConfig.paint(g);
			break;
		}
		case 15: {
			g.setColor(35064);
			TextRenderer.fillRectScaled(g, 0, 0, ScreenMetrics.width,
					ScreenMetrics.height);
			for (int l = 0; l < 10; ++l) {
				if (this.sparkles[l][0] != 0) {
					this.endingCloudSprite.setAction(this.sparkles[l][0] - 1);
					this.endingCloudSprite.draw(g, this.sparkles[l][1],
							this.sparkles[l][2]);
				}
			}
			// Birds 0-4 are drawn before the plane and 5-9 after it, so one group passes behind
			// the plane and the other in front.
			for (int n9 = 0; n9 < 5; ++n9) {
				this.endingSprites[n9].draw(g, this.endingBaseX
						+ this.endingPlaneOffsets[n9][0],
						this.endingPlaneOffsets[n9][1]
								+ this.scaledOffset(this.endingPlaneOffsets[n9][2]));
			}
			this.endingPlaneSprite.draw(g, this.endingPlaneX, this.endingPlaneY
					+ this.scaledOffset(0));
			for (int n10 = 5; n10 < 10; ++n10) {
				this.endingSprites[n10].draw(g, this.endingBaseX
						+ this.endingPlaneOffsets[n10][0],
						this.endingPlaneOffsets[n10][1]
								+ this.scaledOffset(this.endingPlaneOffsets[n10][2]));
			}
			switch (this.endingPhase) {
			case 3: {
				MenuScreen.drawTileAt(g, 79, this.position,
						TitleScreen.creditBaseY);
				break;
			}
			case 5: {
				this.drawCredits(g);
				break;
			}
			case 4: {
				this.drawCredits(g);
				if (InputManager.skipButton.isPressed()) {
					MenuScreen.skipPressedSprite.draw(g, ScreenMetrics.width - 40,
							ScreenMetrics.height >> 1);
					break;
				}
				MenuScreen.skipSprite.draw(g, ScreenMetrics.width - 40,
						ScreenMetrics.height >> 1);
				break;
			}
			}
			MenuScreen.drawBackdrop(g, 3);
			break;
		}
		default: {
			// savedState is written by pause. In the states it lists, the gameplay scene is not
			// redrawn behind the screen.
			if (this.savedState != 5 && this.savedState != 15
					&& this.savedState != 4) {
				g.setColor(16777215);
				TextRenderer.fillRectScaled(g, 0, 0, ScreenMetrics.width,
						ScreenMetrics.height);
				HudRenderer.drawBack(g);
				Layout.drawBackground(g);
				Layout.drawTerrain(g);
				Layout.drawObjects(g);
				HudRenderer.drawMiddle(g);
				Layout.scene.draw(g);
				Layout.drawForeground(g);
				EffectRenderer.draw(g);
				HudRenderer.drawFront(g);
			}
			// The HUD is hidden during the intro states 16-18.
			if (TitleScreen.state2 != 16 && TitleScreen.state2 != 17
					&& TitleScreen.state2 != 18) {
				Player.drawHud(g);
				if (TitleScreen.state2 != 1 && TitleScreen.state2 != 10
						&& TitleScreen.state2 != 11
						&& TitleScreen.state2 != 8 && TitleScreen.state2 != 9
						&& TitleScreen.state2 != 26
						&& TitleScreen.state2 != 27
						&& !GameConfig.isGameOver()) {
					if (InputManager.touchPad != null) {
						if (InputManager.pauseButton.isPressed()) {
							MenuScreen.touchFrame(g, 8, ScreenMetrics.width - 39,
									18);
						} else {
							MenuScreen.touchFrame(g, 7, ScreenMetrics.width - 39,
									18);
						}
					} else if (InputManager.pauseButton.isPressed()) {
						MenuScreen.touchAltFrame(g, 8, ScreenMetrics.width - 39
								- 1, 28);
					} else {
						MenuScreen.touchAltFrame(g, 7, ScreenMetrics.width - 39,
								18);
					}
					if (TitleScreen.state2 != 26
							&& TitleScreen.state2 != 27
							&& TitleScreen.state2 != 1
							&& TitleScreen.state2 != 6
							&& TitleScreen.state2 != 7
							&& TitleScreen.state2 != 8
							&& TitleScreen.state2 != 9
							&& TitleScreen.state2 == 10) {
					}
				}
			}
			if (TitleScreen.state2 == 1) {
				MenuScreen.drawBackdrop(g, 3);
				Player.drawPauseMenu(g);
			}
			if (TitleScreen.state2 == 26) {
				MenuScreen.drawBackdrop(g, 3);
				MenuScreen.drawPanel(g, (ScreenMetrics.width >> 1)
						+ Player.panelOffsetX, (ScreenMetrics.height >> 1) + Player.panelOffsetY,
						Player.panelWidth, Player.panelHeight);
				TextRenderer.drawTextureScaledFull(g, null, 0, 0, 0, 0, 0,
						ScreenMetrics.width >> 1, (ScreenMetrics.height >> 1)
								+ Player.panelOffsetY + ScreenMetrics.fontHeight, 3);
				MenuScreen.drawTileAt(g, 119, ScreenMetrics.width >> 1,
						(ScreenMetrics.height >> 1) + Player.panelOffsetY + 10
								+ (Metrics.itemHeight >> 1) + Metrics.itemHeight
								+ Metrics.itemHeight * Player.selection);
				MenuScreen.drawTileAt(g, 113, (ScreenMetrics.width >> 1)
						- 56, (ScreenMetrics.height >> 1) + Player.panelOffsetY + 10
						+ (Metrics.itemHeight >> 1) + Metrics.itemHeight + Metrics.itemHeight
						* Player.selection);
				for (int n11 = 0; n11 < TitleScreen.ammoOptions.length; ++n11) {
					final int n12 = TitleScreen.ammoOptions[n11];
					if (MenuScreen.keyBuffer[TitleScreen.ammoOptions[n11]] != 0) {
						boolean b = false;
						switch (TitleScreen.ammoOptions[n11]) {
						case 0: {
							b = Player.canFireFirst();
							break;
						}
						case 1:
						case 2: {
							b = Player.canFireSecond();
							break;
						}
						case 3: {
							b = Player.canFireThird();
							break;
						}
						}
					}
					TextRenderer.drawTextureScaledFull(g, null, 0, 0, 0, 0, 0,
							ScreenMetrics.width >> 1,
							(ScreenMetrics.height >> 1) + Player.panelOffsetY + 10
									+ (Metrics.itemHeight >> 1) + Metrics.itemHeight
									+ Metrics.itemHeight * n11, 6);
					g.setColor(0);
					TextRenderer
							.drawString(g, "×",
									ScreenMetrics.width >> 1,
									(ScreenMetrics.height >> 1)
											+ Player.panelOffsetY
											+ 10
											+ (Metrics.itemHeight >> 1)
											+ Metrics.itemHeight
											+ Metrics.itemHeight
											* n11
											- ScreenMetrics.fontBaseline,
									17, 16777215, 4656650);
					TextRenderer
							.drawString(
									g,
									new StringBuffer()
											.append(MenuScreen.keyBuffer[TitleScreen.ammoOptions[n11]])
											.toString(),
									ScreenMetrics.width >> 1,
									(ScreenMetrics.height >> 1)
											+ Player.panelOffsetY
											+ 10
											+ (Metrics.itemHeight >> 1)
											+ Metrics.itemHeight
											+ Metrics.itemHeight
											* n11
											- ScreenMetrics.fontBaseline,
									24, 16777215, 4656650);
				}
				if (MenuScreen.keyBuffer[TitleScreen.ammoOptions[Player.selection]] == 0) {
					MenuScreen.hoverX = TextRenderer.scaleValue(MenuScreen.hoverX, 0,
							1, 3);
				} else {
					MenuScreen.hoverX = TextRenderer.clampToward(
							MenuScreen.hoverX, 0, MenuScreen.targetX, 1, 3);
				}
				MenuScreen.drawPanel(g, MenuScreen.lastX, MenuScreen.hoverX, MenuScreen.menuWidth, 0);
				for (int n13 = 0; n13 < ((Object[]) null).length; ++n13) {
					TextRenderer.drawTextAligned(g, (String) null,
							ScreenMetrics.width >> 1, MenuScreen.hoverX + 10
									+ ScreenMetrics.fontHeight * n13, 17);
				}
			}
			if (TitleScreen.state2 == 27) {
				this.paintFrame(g);
				MenuScreen.drawTileAt(g, 100, MenuScreen.dialogX, MenuScreen.dialogY);
				final int dialogX = MenuScreen.dialogX;
				final int textY = MenuScreen.dialogY - MenuScreen.dialogHalfHeight + 10;
				TextRenderer.drawString(g, (String) null, dialogX,
						ScreenMetrics.fontHeight + textY, 17, 16777215, 4656650);
				MenuScreen.drawTileAt(g, 101, this.action * 40 + MenuScreen.dialogX - 20,
						MenuScreen.dialogY + (Metrics.itemHeight >> 1));
				MenuScreen.drawTileAt(g, 10, MenuScreen.dialogX,
						MenuScreen.dialogY + (Metrics.itemHeight >> 1));
			}
			if (TitleScreen.state2 == 16 || TitleScreen.state2 == 17
					|| TitleScreen.state2 == 18) {
				this.paintFrame(g);
				drawTileColumn(g, this.elementPos[0][0],
						this.elementPos[0][1]);
				MenuScreen.drawTiledBackground(g, 2,
						this.elementPos[1][0], this.elementPos[1][1]);
				drawScrollingTiles2(g, GameConfig.getStageNumber(),
						this.elementPos[2][0], this.elementPos[2][1]);
				MenuScreen.drawTileAt(g, 122, this.elementPos[3][0],
						this.elementPos[3][1]);
				final int stageNumber = GameConfig.getStageNumber();
				final int n14 = this.elementPos[4][0];
				final int n15 = this.elementPos[4][1];
				MenuScreen.drawTileAt(g, 14, n14, n15);
				// The tile alternates between 15 and 16 with the parity of the stage number.
				MenuScreen.drawTileAt(g, stageNumber % 2 + 15, n14 + 24, n15);
				if (TitleScreen.showLoadingBar) {
					MenuScreen.drawIcon(g, 170, ScreenMetrics.width >> 1,
							GameplayScreen.hudBottom + 50);
				}
			}
			if (TitleScreen.state2 == 8) {
				this.paintFrame(g);
				MenuScreen.drawTitle(g, 83);
			}
			if (TitleScreen.state2 == 9) {
				this.paintFrame(g);
				MenuScreen.drawTitle(g, 84);
			}
			if (TitleScreen.state2 == 10) {
				this.paintFrame(g);
				MenuScreen.drawTitle(g, 85);
			}
			if (TitleScreen.state2 == 11) {
				this.paintFrame(g);
				MenuScreen.drawTitle(g, 9);
			}
			if (TitleScreen.state2 == 12) {
				MenuScreen.drawTileAt(g, this.messageId, this.messageX,
						(ScreenMetrics.height >> 1) - 20);
			}
			if (TitleScreen.state2 == 13) {
				this.paintFrame(g);
				MenuScreen.drawTileAt(g, this.messageId,
						ScreenMetrics.width >> 1, (ScreenMetrics.height >> 1) - 20);
			}
			if (TitleScreen.state2 == 4) {
				Player.drawResults(g);
			}
			break;
		}
		}
		if (TitleScreen.state2 != 5 && TitleScreen.state2 != 15
				&& TitleScreen.state2 != 1 && TitleScreen.state2 != 16
				&& TitleScreen.state2 != 17 && TitleScreen.state2 != 18
				&& TitleScreen.state2 != 4) {
			if (InputManager.touchPad == null) {
				this.drawMenuPanel(g);
			} else if (TitleScreen.state2 != 8 && TitleScreen.state2 != 9
					&& TitleScreen.state2 != 14 && TitleScreen.state2 != 13
					&& TitleScreen.state2 != 12 && TitleScreen.state2 != 10
					&& TitleScreen.state2 != 11) {
				if (InputManager.backButton.isPressed()) {
					MenuScreen.touchFrame(g, 6, ScreenMetrics.width - 61 + 20,
							201);
				} else {
					MenuScreen.touchFrame(g, 5, ScreenMetrics.width - 61 + 20,
							201);
				}
			}
		}
		// The back button appears in the ending only after the last credit page, when endingPhase
		// is 5.
		if (TitleScreen.state2 == 15 && this.endingPhase > 4
				&& TitleScreen.state2 != 1 && InputManager.touchPad != null) {
			if (InputManager.backButton.isPressed()) {
				MenuScreen.touchFrame(g, 6, ScreenMetrics.width - 61 + 20, 201);
			} else {
				MenuScreen.touchFrame(g, 5, ScreenMetrics.width - 61 + 20, 201);
			}
		}
	}

	@Override
	public final void start() {
		InputManager.releaseAll();
		// If the image fails to load, iconStrip stays null, so the next start tries again.
		if (this.iconStrip == null) {
			try {
				this.iconStrip = Image.createImage(ResourceLoader
						.getResourceAsStream(TitleScreen.loadingImagePaths[MenuScreen.languageIndex]));
				TitleScreen.stripHeight = this.iconStrip.getHeight() + 20;
				// Ceiling division plus two spare strips so the scroll never shows a gap. An image
				// 60 px high gives stripHeight 80, and with width 800 that is 10 + 2 = 12 strips.
				TitleScreen.stripCount = (ScreenMetrics.width
						+ TitleScreen.stripHeight - 1)
						/ TitleScreen.stripHeight + 2;
			} catch (Exception ex) {
			}
		}
		TitleScreen.loadingTexts = TextRenderer
				.loadLines(MenuScreen.resourcePaths[4][MenuScreen.languageIndex]);
	}

	@Override
	public final void close() {
		InputManager.reset();
		this.iconStrip = null;
		this.endingPlaneSprite = null;
		this.endingCloudSprite = null;
		for (int i = 0; i < this.endingSprites.length; ++i) {
			this.endingSprites[i] = null;
		}
		this.endingSprites = null;
		Layout.release();
	}

	@Override
	public final void update() {
		// Music that has stopped is restarted every frame in states 18, 15 and 0.
		if ((TitleScreen.state2 == 18 || TitleScreen.state2 == 15 || TitleScreen.state2 == 0)
				&& RandomUtil.musicPlayer != null
				&& !RandomUtil.musicPlayer.isPlaying()) {
			RandomUtil.musicPlayer.play();
		}
		// A transition queued by setNextState is applied only after the fade completes, then the
		// cursor is set back for the next screen.
		if (MenuScreen.pendingSkip && MenuScreen.isFadeDone()) {
			MenuScreen.setState(this.nextState);
			MenuScreen.setCursor(255, 0);
		}
		// Outside state 5 the loading-bar flag only lasts for the single frame in which the back
		// key arrives.
		if (TitleScreen.state2 != 5) {
			TitleScreen.showLoadingBar = false;
		}
		switch (TitleScreen.state2) {
		case 18: {
			if (InputManager.lastKey == InputManager.backKey) {
				TitleScreen.showLoadingBar = true;
			}
			// Exit slide: four frames with fixed velocities (element 0 left 30, element 2 left
			// 105, element 3 up 75, element 4 down 45), then gameplay state 0 resumes.
			if (this.animFrame < 3) {
				++this.animFrame;
			} else {
				TitleScreen.state2 = 0;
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
			if (TitleScreen.state2 == 0) {
				this.animFrame = 0;
				MenuScreen.setCursor(102, 0);
			}
			Layout.updateBackground();
			Layout.update();
			break;
		}
		case 17: {
			if (InputManager.lastKey == InputManager.backKey) {
				TitleScreen.showLoadingBar = true;
			}
			// The scrolling hold lasts 48 frames. Any key cuts it short and goes straight to the
			// exit slide.
			if (this.animFrame < 48) {
				++this.animFrame;
			} else {
				TitleScreen.state2 = 18;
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
			if (InputManager.anyKeyPressed()) {
				TitleScreen.state2 = 18;
			}
			if (TitleScreen.state2 == 18) {
				this.animFrame = 0;
			}
			Layout.updateBackground();
			Layout.update();
			break;
		}
		case 16: {
			if (this.animFrame < 10) {
				++this.animFrame;
			} else {
				// Clearing these makes the next loading screen pick and wrap a fresh tip and
				// rebuild its animation.
				TitleScreen.loadingLines = null;
				this.lookAnim = null;
				TitleScreen.state2 = 17;
			}
			if (this.animFrame > 0 && this.animFrame <= 3) {
				this.elementPos[0][2] = 30;
			} else {
				this.elementPos[0][2] = 0;
			}
			// Element 1 moves left 97 per frame on frames 5-7 and is floored at x 0.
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
			// Element 3 starts at y -116 and drops 75 on frames 8-9 with a cap at 20: -41, then 20
			// instead of 34.
			if (this.animFrame >= 8 && this.animFrame <= 9) {
				this.elementPos[3][3] = 75;
			} else {
				this.elementPos[3][3] = 0;
			}
			// Element 4 starts below the screen and rises 60 on frames 9-10. It is held at
			// height/2 + 56 + itemHeight so it never rises past that line.
			if (this.animFrame <= 8) {
				this.elementPos[4][3] = 0;
			} else if (this.animFrame == 9 || this.animFrame == 10) {
				this.elementPos[4][3] = -60;
			}
			// Intro timeline over frames 1..10. Element 0 starts at x -40, moves +30 on frames 1-3
			// and is capped at 40: -10, 20, then 40 instead of 50.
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
			// Element 2 x stays in 0..223, one 224-pixel tile. The loop lifts negatives and %
			// trims overflow, e.g. -5 becomes 219.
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
			if (this.elementPos[4][1] + this.elementPos[4][3] < (ScreenMetrics.height >> 1)
					+ 56 + Metrics.itemHeight) {
				this.elementPos[4][1] = (ScreenMetrics.height >> 1) + 56
						+ Metrics.itemHeight;
			} else {
				this.elementPos[4][1] += this.elementPos[4][3];
			}
			if (TitleScreen.state2 == 17) {
				this.animFrame = 0;
			}
			Layout.updateBackground();
			Layout.update();
			break;
		}
		case 15: {
			if (this.count > 0) {
				--this.count;
			}
			this.phase += 10;
			this.phase %= 360;
			this.updateSparkles();
			switch (this.endingPhase) {
			case 0: {
				if (this.count == 0) {
					this.endingPhase = 1;
					break;
				}
				break;
			}
			case 1:
				// The plane enters from width + 60 at 2 px per frame and stops at the centre. With
				// width 800 that is 230 frames.
				this.endingPlaneX -= 2;
				if (this.endingPlaneX < ScreenMetrics.width >> 1) {
					this.endingPlaneX = ScreenMetrics.width >> 1;
				}
				if (this.endingPlaneX == ScreenMetrics.width >> 1) {
					this.endingPhase = 2;
				}
				break;
			case 2:
				// The bird group follows, stopping 30 px right of centre before the title slides
				// in.
				this.endingBaseX -= 2;
				boolean b = true;
				if (this.endingBaseX < (ScreenMetrics.width >> 1) + 30) {
					this.endingBaseX = (ScreenMetrics.width >> 1) + 30;
				} else {
					b = false;
				}
				if (b) {
					this.endingPhase = 3;
				}
				break;
			case 3:
				// Each page slides in to the centre, waits 45 frames, slides out to 1.5 widths,
				// then restarts from -width/2.
				if (this.creditPause > 0) {
					--this.creditPause;
				}
				if (this.creditPause == 0) {
					this.creditScrollReady = true;
				}
				if (this.creditScrollReady) {
					if (this.creditScrollBack) {
						this.position = TextRenderer.clampToward(this.position,
								ScreenMetrics.width >> 1, ScreenMetrics.width * 3 >> 1, 1, 3);
						if (this.position == ScreenMetrics.width * 3 >> 1) {
							this.creditScrollBack = false;
							this.position = -ScreenMetrics.width >> 1;
							this.endingPhase = 4;
							InputManager.flushTouches();
							InputManager.flushKeys();
						}
						break;
					}
					this.position = TextRenderer.scaleValue(this.position,
							ScreenMetrics.width >> 1, 1, 3);
					if (this.position == ScreenMetrics.width >> 1) {
						this.creditScrollBack = true;
						this.creditPause = 45;
						this.creditScrollReady = false;
					}
				}
				break;
			case 4: {
				if (this.creditPause > 0) {
					--this.creditPause;
				}
				// The skip button only shortens the current pause. It does not skip pages.
				if (this.creditPause > 0 && InputManager.skipButton.isPressed()) {
					this.creditPause = 0;
				}
				// The last page index is creditText.length + 1. Once that page has been centred
				// and its pause has run out, no new scroll starts, so the check below moves on to
				// phase 5 with that page still on screen.
				if (this.creditPause == 0 && this.creditIndex < TitleScreen.creditText.length + 3 - 1
						- 1) {
					this.creditScrollReady = true;
				}
				if (this.creditScrollReady) {
					if (this.creditScrollBack) {
						this.position = TextRenderer.clampToward(this.position,
								ScreenMetrics.width >> 1, ScreenMetrics.width * 3 >> 1, 1, 3);
						if (this.position == ScreenMetrics.width * 3 >> 1) {
							this.creditScrollBack = false;
							this.position = -ScreenMetrics.width >> 1;
							++this.creditIndex;
							// Stepping by a nonzero offset smaller than the table length, modulo
							// the length, always lands on a different tint from the current one.
							this.tintIndex += RandomUtil.between(1,
									TitleScreen.tintColors.length - 1);
							this.tintIndex %= TitleScreen.tintColors.length;
						}
					} else {
						this.position = TextRenderer.scaleValue(this.position,
								ScreenMetrics.width >> 1, 1, 3);
						if (this.position == ScreenMetrics.width >> 1) {
							this.creditScrollReady = false;
							this.creditScrollBack = true;
							this.creditPause = 45;
						}
					}
				}
				// This can only pass when the previous check did not set creditScrollReady. For
				// any index below length + 1, the scroll restarts in the same frame the pause
				// ends.
				if (!this.creditScrollReady && this.creditPause == 0
						&& this.creditIndex >= TitleScreen.creditText.length - 1) {
					this.endingPhase = 5;
				}
				break;
			}
			case 5:
				// Back is only honoured after the last page. It stops music, marks the ending as
				// seen and fades to state 4.
				if (InputManager.backButton.isReleased()) {
					Platform.getInstance().stopMusic();
					this.setNextState(4);
					GameplayScreen.endingSeen = true;
				}
				break;
			}
			break;
		}
		case 12: {
			// The message moves 25 px per frame from width + 30 until it is within 25 px of the
			// centre. With width 800 it stops once messageX drops below 425.
			if (this.messageX - 25 < ScreenMetrics.width >> 1) {
				this.messageX = ScreenMetrics.width;
				MenuScreen.setCursor(0, 255);
				TitleScreen.state2 = 13;
				break;
			}
			this.messageX -= 25;
			break;
		}
		case 13: {
			if (MenuScreen.isFadeDone()) {
				TitleScreen.state2 = 14;
				this.fadeCounter = 0;
				break;
			}
			break;
		}
		case 14: {
			if (MenuScreen.isFadeDone()) {
				// soundOn marks the failure path set in state 0 (leave to state 4 or 3). musicOn
				// marks the retry path, which reloads through state 5.
				if (MenuScreen.soundOn) {
					// This reduces to: volume is 0 and fadeCounter is not 128. With sound muted
					// the screen waits 128 frames. Otherwise it proceeds on the first frame after
					// the fade. setNextState only takes the first call, so repeating this branch
					// does not change the target state.
					if (SaveData.volume == 0
							&& (SaveData.volume != 0 || this.fadeCounter != 128)) {
						++this.fadeCounter;
					} else {
						if (Layout.gameMode == 0) {
							this.setNextState(4);
							GameConfig.setEndingType(Player.getEndingType());
							GameConfig.saveEnding();
						} else if (Layout.gameMode == 1) {
							this.setNextState(3);
						}
						InputManager.flushTouches();
						InputManager.flushKeys();
					}
				}
				if (MenuScreen.musicOn) {
					TitleScreen.state2 = 5;
					MenuScreen.setCursor(255, 0);
					break;
				}
				break;
			}
			break;
		}
		case 8: {
			if (InputManager.lastKey == InputManager.backKey) {
				TitleScreen.state2 = 1;
				Layout.menuOpen = true;
			}
			// A result of 0 carries out the confirmed action. A result of 1 or 400 returns to the
			// pause menu (state 1).
			switch (this.getStageCode()) {
			case 0: {
				TitleScreen.state2 = 5;
				MenuScreen.setCursor(255, 0);
				break;
			}
			case 1:
			case 400: {
				TitleScreen.state2 = 1;
				Layout.menuOpen = true;
				break;
			}
			}
			break;
		}
		case 9: {
			if (InputManager.lastKey == InputManager.backKey) {
				TitleScreen.state2 = 1;
				Layout.menuOpen = true;
			}
			switch (this.getStageCode()) {
			case 0: {
				this.setNextState(3);
				break;
			}
			case 1:
			case 400: {
				TitleScreen.state2 = 1;
				Layout.menuOpen = true;
				break;
			}
			}
			break;
		}
		case 10: {
			if (InputManager.lastKey == InputManager.backKey) {
				TitleScreen.state2 = 1;
				Platform.getInstance().playSound(1);
				Layout.menuOpen = true;
			}
			switch (this.getStageCode()) {
			case 0: {
				// Mode 1 progress is reset before the restart so the new run starts clean.
				if (Layout.gameMode == 1) {
					GameConfig.resetProgress();
				}
				Player.resetGame();
				this.setNextState(2);
				InputManager.prepareRestart();
				break;
			}
			case 1:
			case 400: {
				TitleScreen.state2 = 1;
				Layout.menuOpen = true;
				break;
			}
			}
			break;
		}
		case 11: {
			if (InputManager.lastKey == InputManager.backKey) {
				TitleScreen.state2 = 1;
				Platform.getInstance().playSound(1);
				Layout.menuOpen = true;
				break;
			}
			switch (this.getStageCode()) {
			case 0: {
				if (Layout.gameMode == 1) {
					GameConfig.resetProgress();
				}
				Player.resetGame();
				InputManager.shutdown();
				MenuScreen.exitGame();
				break;
			}
			case 1:
			case 400: {
				TitleScreen.state2 = 1;
				Layout.menuOpen = true;
				break;
			}
			}
			break;
		}
		case 7: {
			InputManager.enterSettings();
			final int offset = menuOffset;
			final int itemHeight = Metrics.itemHeight;
			int n21 = 0;
			int n22 = 0;
			int n23 = 0;
			int n24 = 0;
			if (InputManager.consume(InputManager.upKey)
					|| (InputManager.volumeRowButton.isReleased() && TitleScreen.selectedIndex2 == 1)) {
				n21 = 1;
			}
			if (InputManager.consume(InputManager.downKey)
					|| TitleScreen.selectedIndex2 == 0) {
				n22 = 1;
				n21 = 0;
			}
			// n23 lowers the selected value, n24 raises it
			if (InputManager.isHeld(InputManager.leftKey)
					|| (InputManager.volumeDownButton.isReleased() && TitleScreen.selectedIndex2 == 0)) {
				n23 = 1;
				n24 = 0;
				n22 = 0;
				n21 = 0;
			} else if (InputManager.isHeld(InputManager.rightKey)
					|| (InputManager.volumeUpButton.isReleased() && TitleScreen.selectedIndex2 == 0)) {
				n24 = 1;
				n23 = 0;
				n22 = 0;
				n21 = 0;
			}
			InputManager.consume(2);
			if (InputManager.consume(524288)) {
				InputManager.leaveSettings();
			} else if (n21 != 0) {
				// With optionCount 1, both wrap-arounds always give index 0.
				TitleScreen.selectedIndex2 = (TitleScreen.selectedIndex2 - 1 + TitleScreen.optionCount)
						% TitleScreen.optionCount;
			} else if (n22 != 0) {
				TitleScreen.selectedIndex2 = (TitleScreen.selectedIndex2 + 1 + TitleScreen.optionCount)
						% TitleScreen.optionCount;
			}
			if (menuOffset == Metrics.itemHeight && (n23 | n24) != 0) {
				if (n23 != 0) {
					// Auto-repeat: the first frame of a hold changes the value and counts 5 down
					// to 4. Frames 2 to 5 only count down. From frame 6, at 0, the value changes
					// every frame. Releasing resets the counter to 5.
					if (inputRepeat == 5 || inputRepeat == 0) {
						--menuAnimFrames[TitleScreen.selectedIndex2];
						// menuAnimFrames entries are clamped to 0 .. optionValues[i].length - 1
						// because paint indexes optionValues with them. For the volume row that is
						// 0..10, matching the eleven frame ids.
						if (menuAnimFrames[TitleScreen.selectedIndex2] < 0) {
							menuAnimFrames[TitleScreen.selectedIndex2] = 0;
						}
					}
				} else if (n24 != 0
						&& (inputRepeat == 5 || inputRepeat == 0)) {
					++menuAnimFrames[TitleScreen.selectedIndex2];
					if (menuAnimFrames[TitleScreen.selectedIndex2] >= TitleScreen.optionValues[TitleScreen.selectedIndex2].length) {
						menuAnimFrames[TitleScreen.selectedIndex2] = TitleScreen.optionValues[TitleScreen.selectedIndex2].length - 1;
					}
				}
				// Changing the volume row writes SaveData directly. Volume 0 sets soundMode 0 and
				// anything else sets 1, and both are pushed to Platform before the feedback sound
				// plays.
				if (TitleScreen.optionIcons[TitleScreen.selectedIndex2] == 54) {
					SaveData.volume = menuAnimFrames[TitleScreen.selectedIndex2];
					if (SaveData.volume == 0) {
						SaveData.soundMode = 0;
					} else {
						SaveData.soundMode = 1;
					}
					Platform.getInstance().setVolume(SaveData.volume);
					Platform.getInstance().setSoundMode(SaveData.soundMode);
					Platform.getInstance().playSound(0);
				}
				if (inputRepeat > 0) {
					--inputRepeat;
				}
			} else {
				inputRepeat = 5;
			}
			SaveData.save();
			InputManager.consume(2);
			if (InputManager.lastKey == InputManager.backKey
					|| InputManager.backButton.isReleased()) {
				TitleScreen.state2 = 1;
				InputManager.leaveSettings();
				Layout.menuOpen = true;
				InputManager.clear();
				Platform.getInstance().playSound(1);
				break;
			}
			break;
		}
		case 6: {
			this.updateText();
			InputManager.consume(2);
			if (InputManager.lastKey == InputManager.backKey
					|| InputManager.backButton.isReleased()) {
				TitleScreen.state2 = 1;
				Layout.menuOpen = true;
				InputManager.clear();
				Platform.getInstance().playSound(1);
				break;
			}
			break;
		}
		case 5: {
			if (InputManager.lastKey == InputManager.backKey) {
				TitleScreen.showLoadingBar = true;
			}
			TitleScreen.isLoading = true;
			// The loading screen stays up until GameConfig reports the stage loaded. Only then are
			// the intro elements placed, each row as x, y, dx, dy.
			if (GameConfig.isLoaded()) {
				InputManager.releaseAll();
				MenuScreen.soundOn = false;
				TitleScreen.state2 = 16;
				Player.showBanner(0, (ScreenMetrics.height >> 1) - 10, 20,
						ScreenMetrics.width, 40);
				this.animFrame = 0;
				this.elementPos[0][0] = -40;
				this.elementPos[0][1] = 0;
				this.elementPos[0][2] = 0;
				this.elementPos[0][3] = 0;
				this.elementPos[1][0] = 0;
				this.elementPos[1][1] = (ScreenMetrics.height >> 1) + 56;
				this.elementPos[1][2] = 0;
				this.elementPos[1][3] = 0;
				this.elementPos[2][0] = 48;
				this.elementPos[2][1] = (ScreenMetrics.height >> 1) + 56;
				this.elementPos[2][2] = 0;
				this.elementPos[2][3] = 0;
				this.elementPos[3][0] = 28;
				this.elementPos[3][1] = -116;
				this.elementPos[3][2] = 0;
				this.elementPos[3][3] = 0;
				// Element 4 is pulled 20 px left on screens 208 px wide or narrower.
				this.elementPos[4][0] = (ScreenMetrics.width >> 1) + 78
						- ((ScreenMetrics.width <= 208) ? 20 : 0);
				// Element 4 starts one item height below the bottom edge, out of view.
				this.elementPos[4][1] = ScreenMetrics.height + Metrics.itemHeight;
				this.elementPos[4][2] = 0;
				this.elementPos[4][3] = 0;
				MenuScreen.setCursor(0, 102);
				InputManager.showLoadingControls();
				InputManager.flushTouches();
				InputManager.resetKeys();
				break;
			}
			break;
		}
		case 4: {
			if (Player.stageFinished) {
				++this.pauseFrames;
				// Result timing: frame 1 reports the clear in mode 1, frame 2 plays the jingle,
				// and frame 21 advances.
				if (this.pauseFrames == 1 && Layout.gameMode == 1) {
					Layout.onStageClear();
				}
				if (this.pauseFrames == 2) {
					Platform.getInstance().playJingle(2);
				}
				// pauseFrames > 20 adds nothing to == 21, so this block runs exactly once per
				// stage end.
				if (this.pauseFrames > 20 && this.pauseFrames == 21) {
					if (Layout.gameMode == 0) {
						GameConfig.nextStage();
						// After the last stage vibrateOn is set, and the block below builds the
						// ending in the same frame.
						if (GameConfig.isLastStage()) {
							MenuScreen.vibrateOn = true;
						} else {
							TitleScreen.state2 = 5;
							MenuScreen.setCursor(255, 0);
						}
					} else if (Layout.gameMode == 1) {
						this.setNextState(3);
						InputManager.showMenuControls();
						InputManager.hideGameControls();
						InputManager.flushKeys();
					}
					GameConfig.saveProgress();
				}
			}
			Layout.update();
			GameConfig.update();
			if (GameConfig.isGameOver() && GameConfig.endPending) {
				GameConfig.endPending = false;
				Player.onGameOver();
			}
			// vibrateOn is used here as a one-shot request to set up the ending, and it is cleared
			// again at the end of this block.
			if (MenuScreen.vibrateOn) {
				MenuScreen.pendingSkip = false;
				MenuScreen.setCursor(255, 0);
				this.endingPlaneSprite = new Animation(
						"/animation/ending_plane").newSprite();
				this.endingCloudSprite = new Animation(
						"/animation/ending_cloud").newSprite();
				final Animation birdAnimation = new Animation("/animation/ending_bird");
				for (int n25 = 0; n25 < 10; ++n25) {
					this.endingSprites[n25] = birdAnimation.newSprite();
				}
				this.endingPhase = 0;
				this.sparkleTimer = 0;
				this.count = 20;
				this.endingPlaneX = ScreenMetrics.width + 60;
				this.endingPlaneY = (ScreenMetrics.height << 2) / 5;
				// Bird formation behind the plane. Birds 4..0 sit 10..50 px right and 40..80 px
				// above endingPlaneY. Birds 5..9 sit 14..70 px right and from 1 px above to 55 px
				// below it. Each bird gets its own bob phase in 0..359.
				for (int n26 = 4; n26 >= 0; --n26) {
					this.endingPlaneOffsets[n26][1] = this.endingPlaneY
							- (5 - n26) * 10 - 30;
					this.endingPlaneOffsets[n26][0] = (5 - n26) * 10;
					this.endingPlaneOffsets[n26][2] = RandomUtil.nextInt(360);
				}
				for (int n27 = 5; n27 < 10; ++n27) {
					this.endingPlaneOffsets[n27][1] = this.endingPlaneY
							- (4 - n27) * 14 - 15;
					this.endingPlaneOffsets[n27][0] = (4 - n27) * -14;
					this.endingPlaneOffsets[n27][2] = RandomUtil.nextInt(360);
				}
				this.endingBaseX = ScreenMetrics.width + 30;
				// creditLines is static and built only once, so later endings reuse the pages
				// wrapped at the first screen width.
				if (TitleScreen.creditLines == null) {
					// creditLines has creditText.length + 2 slots because entry 18 expands into
					// three pages instead of one. Entry 18 may hold at most twelve '|'-separated
					// names (eleven separators). More names would index past the three pages
					// reserved for it. The two extra slots are filled only when creditText has an
					// entry 18.
					TitleScreen.creditLines = new String[TitleScreen.creditText.length + 3 - 1][];
					int lineIndex = 0;
					for (int textIndex = 0; textIndex < TitleScreen.creditText.length; ++textIndex) {
						// entry 18 is split into pages of four '|'-separated names
						if (textIndex == 18) {
							String substring = TitleScreen.creditText[textIndex];
							StringBuffer append = new StringBuffer();
							int partIndex = 0;
							while (substring.indexOf("|") != -1) {
								append.append(substring.substring(0,
										substring.indexOf("|")));
								if (partIndex % 4 == 3) {
									TitleScreen.creditLines[partIndex / 4 + lineIndex] = TextRenderer
											.wrapText(append.toString(),
													ScreenMetrics.width - 20);
									append = new StringBuffer();
								} else {
									append.append("|");
								}
								substring = substring.substring(
										substring.indexOf("|") + 1,
										substring.length());
								++partIndex;
							}
							final StringBuffer append2 = append
									.append(substring);
							TitleScreen.creditLines[partIndex / 4 + lineIndex] = TextRenderer
									.wrapText(append2.toString(),
											ScreenMetrics.width - 20);
							// Together with the ++ below, this moves lineIndex past all three
							// pages used by entry 18.
							lineIndex = lineIndex + 3 - 1;
						} else {
							TitleScreen.creditLines[lineIndex] = TextRenderer
									.wrapText(TitleScreen.creditText[textIndex],
											ScreenMetrics.width - 20);
						}
						++lineIndex;
					}
				}
				this.tintIndex = RandomUtil
						.nextInt(TitleScreen.tintColors.length);
				this.creditIndex = 0;
				// The first page starts off-screen to the left, half a screen width out.
				this.position = -ScreenMetrics.width >> 1;
				this.creditScrollBack = false;
				Platform.getInstance().playMusic(0, true);
				TitleScreen.state2 = 15;
				GameConfig.setEndingType(Player.getEndingType());
				GameConfig.saveEnding();
				MenuScreen.vibrateOn = false;
				InputManager.showMenuControls();
				InputManager.hideGameControls();
				InputManager.flushKeys();
				break;
			}
			break;
		}
		case 2: {
			break;
		}
		case 1: {
			InputManager.flushKeys();
			if (InputManager.lastKey == InputManager.backKey) {
				TitleScreen.state2 = 11;
				this.action = 1;
			}
			if (Layout.gameMode == 0) {
				TitleScreen.menuAnchor = 25;
				Player.itemCount = 5;
				InputManager.setMenuLayout(false);
			} else if (Layout.gameMode == 1) {
				TitleScreen.menuAnchor = 0;
				Player.itemCount = 7;
				InputManager.setMenuLayout(true);
			}
			if (Layout.gameMode == 1) {
				if ((!InputManager.upButton.isPressed() || TitleScreen.moveLeftLatched || TitleScreen.moveRightLatched)
						&& (!InputManager.upButtonAlt.isPressed() || !TitleScreen.moveLeftLatched || TitleScreen.moveRightLatched)) {
					InputManager.consume(InputManager.upKey);
				}
				if ((InputManager.downButton.isPressed() && !TitleScreen.moveLeftLatched && !TitleScreen.moveRightLatched)
						|| (InputManager.downButtonAlt.isPressed() && !TitleScreen.moveLeftLatched && TitleScreen.moveRightLatched)
						|| InputManager.consume(InputManager.downKey)) {
				}
			} else {
				InputManager.consume(InputManager.upKey);
				InputManager.consume(InputManager.downKey);
			}
			if (Layout.gameMode == 0) {
				// Releasing the item button that is already selected activates it. Pressing
				// another item button only moves the selection.
				if ((InputManager.firstItemButton.isReleased() && Player.selection == Player.firstItem + 0)
						|| (InputManager.secondItemButton.isReleased() && Player.selection == Player.firstItem + 1)
						|| (InputManager.thirdItemButton.isReleased() && Player.selection == Player.firstItem + 2)
						|| (InputManager.fourthItemButton.isReleased() && Player.selection == Player.firstItem + 3)
						|| (InputManager.fifthItemButton.isReleased() && Player.selection == Player.firstItem + 4)) {
					// menuOrder is only assigned in selectMenuOrder, which must have run before an
					// item is chosen in mode 0. It maps the five visible rows to action codes 0-5.
					switch (TitleScreen.menuOrder[Player.selection]) {
					case 0: {
						this.returnToMainMenu();
						break;
					}
					case 1: {
						TitleScreen.state2 = 10;
						this.action = 1;
						break;
					}
					case 3: {
						this.initCharacterSelect();
						TitleScreen.state2 = 7;
						break;
					}
					case 4: {
						this.prepareText();
						TitleScreen.state2 = 6;
						break;
					}
					case 5: {
						TitleScreen.state2 = 11;
						this.action = 1;
						break;
					}
					case 2: {
						Player.selection = 0;
						TitleScreen.state2 = 23;
						TextRenderer.resetScrollState();
						InputManager.clear();
						break;
					}
					}
					Platform.getInstance().playSound(0);
					InputManager.onMenuSelect(false);
				} else if (InputManager.firstItemButton.isPressed()) {
					Player.selection = Player.firstItem + 0;
				} else if (InputManager.secondItemButton.isPressed()) {
					Player.selection = Player.firstItem + 1;
				} else if (InputManager.thirdItemButton.isPressed()) {
					Player.selection = Player.firstItem + 2;
				} else if (InputManager.fourthItemButton.isPressed()) {
					Player.selection = Player.firstItem + 3;
				} else if (InputManager.fifthItemButton.isPressed()) {
					Player.selection = Player.firstItem + 4;
				}
			} else if (Layout.gameMode == 1) {
				if ((InputManager.firstItemButton.isReleased() && Player.selection == Player.firstItem + 0)
						|| (InputManager.secondItemButton.isReleased() && Player.selection == Player.firstItem + 1)
						|| (InputManager.thirdItemButton.isReleased() && Player.selection == Player.firstItem + 2)
						|| (InputManager.fourthItemButton.isReleased() && Player.selection == Player.firstItem + 3)
						|| (InputManager.fifthItemButton.isReleased() && Player.selection == Player.firstItem + 4)
						|| (InputManager.sixthItemButton.isReleased() && Player.selection == Player.firstItem + 5)
						|| (InputManager.seventhItemButton.isReleased() && Player.selection == Player.firstItem + 6)) {
					// In mode 1 the seven rows map directly to actions without menuOrder.
					switch (Player.selection) {
					case 0: {
						this.returnToMainMenu();
						break;
					}
					case 1: {
						TitleScreen.state2 = 8;
						this.action = 1;
						break;
					}
					case 2: {
						TitleScreen.state2 = 9;
						this.action = 1;
						break;
					}
					case 3: {
						this.initCharacterSelect();
						TitleScreen.state2 = 7;
						this.action = 0;
						break;
					}
					case 4: {
						this.prepareText();
						TitleScreen.state2 = 6;
						this.action = 0;
						break;
					}
					case 5: {
						TitleScreen.state2 = 10;
						this.action = 1;
						break;
					}
					case 6: {
						TitleScreen.state2 = 11;
						this.action = 1;
						break;
					}
					}
					InputManager.onMenuSelect(true);
				} else if (InputManager.firstItemButton.isPressed()) {
					Player.selection = Player.firstItem + 0;
				} else if (InputManager.secondItemButton.isPressed()) {
					Player.selection = Player.firstItem + 1;
				} else if (InputManager.thirdItemButton.isPressed()) {
					Player.selection = Player.firstItem + 2;
				} else if (InputManager.fourthItemButton.isPressed()) {
					Player.selection = Player.firstItem + 3;
				} else if (InputManager.fifthItemButton.isPressed()) {
					Player.selection = Player.firstItem + 4;
				} else if (InputManager.sixthItemButton.isPressed()) {
					Player.selection = Player.firstItem + 5;
				} else if (InputManager.seventhItemButton.isPressed()) {
					Player.selection = Player.firstItem + 6;
				}
			}
			InputManager.consume(2);
			InputManager.consume(524288);
			if (InputManager.lastKey == InputManager.resumeKey) {
				this.returnToMainMenu();
				break;
			}
			break;
		}
		case 0: {
			final boolean active = ResourceLoader.active;
			// Player input is ignored while a menu is open or after game over, but the level still
			// updates.
			if (!GameConfig.isGameOver() && !Layout.menuOpen) {
				Player.handleInput();
			}
			Layout.update();
			GameConfig.update();
			InputManager.consume(2);
			if (InputManager.lastKey == InputManager.backKey
					|| InputManager.lastKey == InputManager.resumeKey
					|| InputManager.pauseButton.isReleased()) {
				// Pausing is refused after game over so the end sequence is not interrupted.
				if (!GameConfig.isGameOver()) {
					Player.openPauseMenu();
					TitleScreen.state2 = 1;
					InputManager.reset();
					Layout.menuOpen = true;
					MenuScreen.setCursor(0, 102);
					Platform.getInstance().stopMusic();
					final int volume = SaveData.volume;
					InputManager.showMenuControls();
					InputManager.hideGameControls();
					InputManager.flushKeys();
				}
			} else if (!InputManager.consume(131072)) {
				InputManager.consume(262144);
			}
			InputManager.consume(1);
			InputManager.consume(67108864);
			// While the stage runs, the end-of-stage bookkeeping is re-armed every frame so state
			// 4 starts from zero.
			if (!GameConfig.isStageOver()) {
				Player.updateStage();
				this.pauseFrames = 0;
				Player.stageFinished = false;
				GameConfig.endPending = true;
				Player.resultShown = false;
			} else {
				TitleScreen.state2 = 4;
			}
			if (GameConfig.isLoadRequested()) {
				TitleScreen.state2 = 5;
				InputManager.showMenuControls();
				InputManager.hideGameControls();
				InputManager.flushKeys();
				MenuScreen.setCursor(255, 0);
				break;
			}
			// Failure shows message 78 with music 6 played once, and soundOn routes state 14 to
			// the game-over path.
			if (GameConfig.isFailed()) {
				MenuScreen.soundOn = true;
				TitleScreen.state2 = 12;
				this.messageId = 78;
				Platform.getInstance().stopMusic();
				Platform.getInstance().playMusic(6, false);
				this.messageX = ScreenMetrics.width + 30;
				InputManager.showMenuControls();
				InputManager.hideGameControls();
				InputManager.flushKeys();
			}
			if (GameConfig.isRetry()) {
				MenuScreen.musicOn = true;
				TitleScreen.state2 = 12;
				this.messageX = ScreenMetrics.width + 30;
				// A retry that is also a failure keeps the failure message and music and clears
				// musicOn, so the failure path wins.
				if (!GameConfig.isFailed()) {
					this.messageId = 136;
				} else {
					MenuScreen.musicOn = false;
					MenuScreen.soundOn = true;
					Platform.getInstance().stopMusic();
					Platform.getInstance().playMusic(6, false);
				}
				InputManager.showMenuControls();
				InputManager.hideGameControls();
				InputManager.flushKeys();
			}
			// soundOn wins over a retry message. When both failure and retry are flagged, message
			// 78 is shown.
			if (MenuScreen.soundOn) {
				this.messageId = 78;
				break;
			}
			break;
		}
		}
	}

	/**
	 * Menu and transition states are kept as they are and remembered in savedState. Gameplay
	 * states open the pause menu instead. States 1, 19, 21, 22 and 24 are left untouched.
	 */
	@Override
	public final void pause() {
		if (TitleScreen.state2 != 19 && TitleScreen.state2 != 1 && TitleScreen.state2 != 21 && TitleScreen.state2 != 24 && TitleScreen.state2 != 22) {
			if (TitleScreen.state2 == 5 || TitleScreen.state2 == 15 || TitleScreen.state2 == 4 || TitleScreen.state2 == 7
					|| TitleScreen.state2 == 8 || TitleScreen.state2 == 9 || TitleScreen.state2 == 10 || TitleScreen.state2 == 11 || TitleScreen.state2 == 6
					|| TitleScreen.state2 == 16 || TitleScreen.state2 == 17 || TitleScreen.state2 == 18 || TitleScreen.state2 == 12 || TitleScreen.state2 == 13 || TitleScreen.state2 == 14) {
				this.savedState = TitleScreen.state2;
			} else {
				Player.openPauseMenu();
				TitleScreen.state2 = 1;
				InputManager.reset();
				Layout.menuOpen = true;
				MenuScreen.setCursor(0, 102);
				Platform.getInstance().stopMusic();
				final int volume = SaveData.volume;
				InputManager.showMenuControls();
			}
		}
	}

	/**
	 * Resume restores music for the intro and ending states and clears stale input for settings.
	 * States 12-14 are saved by pause but not handled here.
	 */
	@Override
	public final void resume() {
		if (TitleScreen.state2 != 19 && TitleScreen.state2 != 1 && TitleScreen.state2 != 21 && TitleScreen.state2 != 24 && TitleScreen.state2 != 22) {
			if (TitleScreen.state2 == 5 || TitleScreen.state2 == 15 || TitleScreen.state2 == 4 || TitleScreen.state2 == 7
					|| TitleScreen.state2 == 8 || TitleScreen.state2 == 9 || TitleScreen.state2 == 10 || TitleScreen.state2 == 11 || TitleScreen.state2 == 6
					|| TitleScreen.state2 == 16 || TitleScreen.state2 == 17 || TitleScreen.state2 == 18) {
				this.savedState = -1;
				MenuScreen.setCursor(255, 0);
				InputManager.clear();
				switch (TitleScreen.state2) {
				case 16:
				case 17:
				case 18: {
					if (!GameConfig.isStageOver()) {
						Platform.getInstance().playMusic(GameConfig.getStageMusic(), true);
						break;
					}
					break;
				}
				case 7: {
					InputManager.flushTouches();
					InputManager.flushKeys();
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
					Platform.getInstance().playMusic(0, true);
					break;
				}
				}
			}
		}
	}
}
