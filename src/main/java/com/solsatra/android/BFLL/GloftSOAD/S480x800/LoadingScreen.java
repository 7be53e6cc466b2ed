/*
 * Runs the start-up sequence as a small state machine: updateState moves it on once per call using
 * wall-clock time, and drawScreen paints whatever the current state shows. State 0 creates sprites
 * and wraps the loading text, and state 1 loads one splash image per call. State 4 then shows the
 * splash for its timed span and goes either to the language picker (5), when no language is set,
 * or straight to the text screen (3). The picker also leads to 3, and 3 ends in the completion
 * state 6. The request flags, pause and resume only change static fields that updateState reads.
 */
package com.solsatra.android.BFLL.GloftSOAD.S480x800;

public final class LoadingScreen
{
	/**
	 * Milliseconds counted in states 3 and 4; it is set to 0 at initialisation and again when
	 * state 4 ends, so each screen gets its own span.
	 */
	private static int elapsedMs;
	/**
	 * Milliseconds since the previous updateState call, capped at 300.
	 */
	private static long frameDelta;
	private static String[] loadingTexts;
	public static Sprite normalButton;
	public static Sprite pressedButton;
	private static Sprite itemNormal;
	private static Sprite itemSelected;
	
	/**
	 * Both request flags are cleared at the end of every updateState, so a request counts only on
	 * the next call and only if the state is 2 then.
	 */
	private static boolean startRequested;
	private static boolean cancelRequested;
	
	private static Image[] images;
	private static int imageIndex;
	private static long lastTime;
	private static long currentTime;
	private static boolean paused = false;
	
	/**
	 * Entries index images; each entry fills one 3000 ms slot of the splash.
	 */
	private static int[] imageOrder = new int[] {
		0 
	   };

	/**
	 * With one entry this is 3000 ms; state 3 also uses it as the text screen's duration.
	 */
	private static int totalDuration = imageOrder.length * 3000;

	private static String[] imagePaths     = new String[] {
	     "/standard/cp.png"
	    };

	private static int state=0;

	public static void drawScreen(Graphics g, int pixelWidth, int pixelHeight)
	{
		g.setColor(0xffffff);
		g.fillRect(0, 0, pixelWidth, pixelHeight);
		
		// The white fill covers the full pixel size; states 3 and 5 then paint their own fixed
		// 800x480 background over it.
		switch (state) {
		case 3:
			g.setColor(0);
			g.fillRect(0, 0, 800, 480);
			// Each wrapped line sits 20 px below the previous one.
			for (int i = 0; i < loadingTexts.length; i++) {
				Drawer.drawCenteredText(
						g,
						loadingTexts[i],
						MathUtil.halfRoundUp(400),
						MathUtil.halfRoundUp(120)
								+ i
								* 20,
						3);
			}
			break;
		case 4:
			if (elapsedMs < totalDuration) {
				// elapsedMs / 3000 picks the slot, e.g. 4500 ms gives slot 1; with the single
				// entry only slot 0 is reached, because the test above needs elapsedMs < 3000.
				g.drawImage(
						images[imageOrder[elapsedMs / 3000]],
						pixelWidth / 2,
						pixelHeight / 2,
						3);
				break;
			}
			break;
		case 5:
			g.setColor(0x000088);
			g.fillRect(0, 0, 800, 480);
			Drawer.drawTextAt(g, 169, MathUtil
					.halfRoundUp(400), MathUtil
					.halfRoundUp(120) - 50,
					3);
			// Rows are placed by i % 8, so a ninth language would share the first row's position;
			// each button sprite sits 10 px below its label.
			for (int i = 0; i < GameFlow.languageNames.length; i++) {
				// Input.buttons is indexed by language here, so it needs at least as many entries
				// as languageNames.
				if (Input.buttons[i].isPressed()) {
					itemSelected.draw(
							g,
							MathUtil
									.halfRoundUp(400),
							MathUtil
									.halfRoundUp(120)
									+ 10
									+ i
									% 8
									* 25
									- 20);
				} else {
					itemNormal
							.draw(
									g,
									MathUtil
											.halfRoundUp(400),
									MathUtil
											.halfRoundUp(120)
											+ 10
											+ i
											% 8
											* 25
											- 20);
				}
				Drawer.drawTextAt(
						g,
						GameFlow.languageNames[i],
						MathUtil
								.halfRoundUp(400),
						MathUtil
								.halfRoundUp(120)
								+ i
								% 8
								* 25
								- 20,
						3);
			}
			break;
		case 2:
			if (Input.buttonA.isPressed()) {
				pressedButton.draw(g, 16, Screen.buttonAY);
			} else {
				normalButton.draw(g, 16, Screen.buttonAY);
			}
			
			if (Input.buttonB.isPressed()) {
				pressedButton.draw(g, Screen.buttonBX, Screen.buttonBY);
			} else {
				normalButton.draw(g, Screen.buttonBX, Screen.buttonBY);
			}
			
			Drawer.drawCenteredText(g, Drawer.strings[148], 
					9, 
					Screen.helpY, 
					4);
			Drawer.drawCenteredText(g, Drawer.strings[149], 
					Screen.hintX, 
					Screen.hintY, 
					8);
			
			Drawer.drawCenteredText(
					g,
					Drawer.strings[157],
					MathUtil.halfRoundUp(pixelWidth) >> 1,
					30 + (MathUtil.halfRoundUp(pixelHeight) >> 1),
					17);
			// The 128 px face spans from 65 px left of centre to 63 px right of it; the gray layer
			// is 1 px larger on the top and left, and the coloured layer is inset 4 px inside the
			// white one.
			int iconX = (pixelWidth >> 1) - 65;
			int iconY = (pixelHeight >> 1) - 98;
			g.setColor(0x505050);
			g.fillRoundRect(iconX - 1, iconY - 1, 132, 132, 32, 32);
			g.setColor(0xffffff);
			g.fillRoundRect(iconX, iconY, 128, 128, 32, 32);
			g.setColor(0x58b4);
			g.fillRoundRect(iconX + 4, iconY + 4, 120, 120, 32, 32);
			// shadow of the symbol
			g.setColor(0x505050);
			int symbolY = iconY + 2;
			g.fillArc(iconX + 24, symbolY + 72, 32, 32, 0, 360);
			g.fillArc(iconX + 72, symbolY + 64, 32, 32, 0, 360);
			g.drawLine(iconX + 24 + 8, symbolY + 72 + 8, iconX + 24 + 16, symbolY + 72 + 8);
			g.drawLine(iconX + 72 + 8, symbolY + 64 + 8, iconX + 72 + 16, symbolY + 64 + 8);
			g.fillRect(iconX + 48, symbolY + 24, 8, 68);
			g.fillRect(iconX + 48, symbolY + 24, 48, 8);
			g.fillRect(iconX + 96, symbolY + 24, 8, 52);
			// symbol itself, 2 pixels up and left of its shadow
			g.setColor(0xffffff);
			int frontX = iconX - 2;
			int frontY = symbolY - 2;
			g.fillArc(frontX + 24, frontY + 72, 32, 32, 0, 360);
			g.fillArc(frontX + 72, frontY + 64, 32, 32, 0, 360);
			g.fillRect(frontX + 48, frontY + 24, 8, 68);
			g.fillRect(frontX + 48, frontY + 24, 48, 8);
			g.fillRect(frontX + 96, frontY + 24, 8, 52);
			break;
		}
	}

	public static void requestStart()
	{
		startRequested = true;
	}
	
	public static void requestCancel()
	{
		cancelRequested = true;
	}

	public static void reset()
	{
		state = 0;
	}

	public static void pause()
	{
		paused = true;
	}
	
	public static void resume()
	{
		paused = false;
		// Restarting the clock here keeps the paused span out of the next frameDelta.
		lastTime = currentTime = System.currentTimeMillis();
		frameDelta = 0;
	}

	/**
	 * Returns 0 while running or paused. It returns 1 on the call that reaches state 6 through a
	 * start request or the end of the text screen, 2 on cancel, and 3 on every call once the state
	 * is 6.
	 */
	public static int updateState()
	{
		int result = 1;

		// The clock is read and lastTime is updated even while paused.
		currentTime = System.currentTimeMillis();
		frameDelta = currentTime - lastTime;
		// For example, a 1200 ms stall counts as 300 ms.
		if (frameDelta > 300) {
			frameDelta = 300;
		}

		if (!paused)
		{
			switch (state)
			{
			case 0: // initialize
				// The sprites used by states 2 and 5 (and Drawer's dialogs) are fetched here, as
				// updateState runs before the first drawScreen.
				normalButton  = Drawer.headerAnim.createSprite(4, false, 0);
				pressedButton = Drawer.headerAnim.createSprite(5, false, 0);
				itemNormal 	  = Drawer.headerAnim.createSprite(6, false, 0);
				itemSelected  = Drawer.headerAnim.createSprite(7, false, 0);			
				images = new Image[imagePaths.length];
				imageIndex = 0;
				state = 1;
				elapsedMs = 0;
				loadingTexts = MathUtil.wrapText(
						Drawer.strings[158],
						MathUtil.halfRoundUp(780));
				result = 0;
				break;
			case 1: // loading-images stage
				if (imageIndex < images.length)
				{
					// A failed load leaves that slot null and loading moves on to the next path.
					try {
						images[imageIndex] = Image.createImage(ResourceLoader.getResourceAsStream(imagePaths[imageIndex]));
					} catch (Exception err) {
					}
					imageIndex++;
					result = 0;
					break;
				} else {
					state = 4;
					result = 0;
					break;
				}
				
			case 2: // wait for start or cancel
				if (startRequested) {
					state = 6;
					break;
				}
				// Start wins when both flags are set in the same call; only cancel reports 2.
				if (cancelRequested)
				{
					state = 6;
					result = 2;
					break;
				}
				result = 0;
				break;
			case 3:
				elapsedMs += frameDelta;
				// The test is strictly greater, so the screen lasts until the total is passed, not
				// merely reached.
				if (elapsedMs > totalDuration) {
					state = 6;
					loadingTexts = null;
					break;
				}
				result = 0;
				break;
			case 4:
				elapsedMs += frameDelta; 
				if (elapsedMs > totalDuration) {
					// The images are released before leaving the splash; drawScreen no longer
					// reads them once the state changes.
					for (int i = 0; i < images.length; i++) {
						images[i] = null;
					}
					images = null;
					// -1 means no language is chosen yet. The picker starts on language 0 with its
					// strings loaded so its own texts can be drawn.
					if (Drawer.languageIndex == -1) {
						state = 5;
						Drawer.languageIndex = 0;
						Drawer.loadStrings();
					} else {
						state = 3;
					}
					// Buttons are reset before the next state starts reading them.
					Input.resetButtons();
					elapsedMs = 0;
				}
				result = 0;
				break;
			case 5:
				for (int i = 0; i < GameFlow.languageNames.length; i++)
				{
					// The first released button in list order picks the language, and the loop
					// stops there.
					if (Input.buttons[i].isReleased())
					{
						Drawer.languageIndex = i;
						Drawer.loadStrings();

						// The language is stored as its index plus one.
						SaveData.language = (Drawer.languageIndex + 1);

						SaveData.save();
						// The loading text is wrapped again in the newly loaded language.
						loadingTexts = MathUtil.wrapText(
								Drawer.strings[158],
								MathUtil.halfRoundUp(780));
						state = 3;
						break;
					}
				}
				// BACK on the picker leaves the game.
				if (state == 5 && Input.lastKey == Input.backKey)
				{
					GloftSOAD.instance.handleBack();
				}
				result = 0;
				break;
			case 6: // complete stage
				result = 3;
				break;
			default:
				result = 0;
				break;
			}
			
			
		}
		else
		{
			result = 0;
		}
		

		
		lastTime = currentTime;
		startRequested = false;
		cancelRequested = false;
		return result;
	}

	public static int getResult()
	{
		return 0;
	}

}
