/*
 * Runs the title side of the game as a state machine on the static state. The constructors pick
 * the entry state, start builds the row sprites and enters the title or time attack menu, update
 * moves between states from key and touch input each frame, and paint draws the current state. A
 * story game or a time attack stage is started through launch, which hands control to the game
 * screen. Because state is static, it survives while a game runs, and the entry constructor reads
 * it together with GameObject.gameMode to choose where play resumes. Title rows hold string ids,
 * so a chosen row index is mapped to its id before acting.
 */
package com.solsatra.android.BFLL.GloftSOAD.S480x800;

import android.content.Intent;

import app.engine.core.BaseScreen;

import com.solsatra.android.BFLL.GloftSOAD.IGPFreemiumActivity;
import com.solsatra.android.wrapper.WrapperUtils;

/**
 * The front end: boot through LoadingScreen, the title menu and its screens. TitleScreen is the
 * in-game screen; Drawer.setState(1) hands over to it, and it comes back through setState(2..4).
 *
 * state, as the tests in Drawer and Player read it (it keeps its value while a game runs):
 * 5 boot: splash, language picker (first run only) and notice, all drawn by LoadingScreen;
 * 28 title menu, the top level, so no back soft key;
 * 3 a story game (or a restart) starting: the game buttons are laid out for it;
 * 7 time attack stage choice with the best times; its games start from here, and Player ends a
 * run at 9:59.999 while this is the state;
 * 10 records: the best scores (drawScores, numbers pinned by Player), any answer leaves;
 * 17 the quit question; handleInput gives 400 for back in 10 and 17;
 * 11 about text. 12, 13 and 16, the other busy states Drawer.drawHud lists, are not used.
 * Title rows are string ids: 1 story, 2 time attack, 4 records, 7 about, 145 promotion page (while
 * BaseScreen.enableIgp), 8 quit; 9 asks the quit question. Screen banners reuse 2, 4 and 7.
 */
public final class GameFlow extends Drawer {
	public static int state;

	/**
	 * String ids of the language names, in languageIndex order (EN FR DE IT ES BR RU TR).
	 */
	public static int[] languageNames = new int[] { 159, 160, 161, 162, 163, 164, 165, 166 };

	/**
	 * String 170 (wait) is drawn at hudBottom + 50.
	 */
	public static int hudBottom = Screen.height - 80;

	public static boolean endingSeen = false;

	// The stage chosen for time attack, for a restart.
	private static int attackStage = 0;

	/**
	 * Built once from headerAnim actions 6 and 7 on the first start and shared by every instance
	 * afterwards.
	 */
	private static Sprite rowSprite;
	private static Sprite rowSelectedSprite;

	/**
	 * String ids of the title rows; a row's index is also its Input.buttons index and what
	 * selectRow returns.
	 */
	private int[] rows;
	/**
	 * The about text wrapped to the panel width, built on entering state 11 and dropped on leaving
	 * it or on close.
	 */
	private String[] aboutLines;

	/**
	 * Cold start: boot through LoadingScreen.
	 */
	public GameFlow() {
		state = 5;
		pendingSkip = false;
		LoadingScreen.reset();
	}

	/**
	 * Back from a game: 2 restarts the stage, 3 goes to the time attack menu, 4 (and 5) to the
	 * title after a game over or the ending.
	 */
	public GameFlow(int entry) {
		pendingSkip = false;
		switch (entry) {
		case 2:
			// A time attack restart puts the current stage back to the chosen one and enters state
			// 7, where update launches at once while Drawer.state is 2.
			if (GameObject.gameMode == 1) {
				StageProgress.setCurrentStage(attackStage);
				state = 7;
			} else {
				state = 3;
			}
			break;
		case 3:
			state = 7;
			break;
		default:
			// Only a story game records its score and saves progress; time attack results are not
			// stored here.
			if (GameObject.gameMode == 0) {
				StageProgress.insertScore(Player.getScore());
				// After the ending the story starts again from the first stage.
				if (endingSeen) {
					endingSeen = false;
					StageProgress.unlockAndReset();
				} else {
					StageProgress.saveProgress();
				}
			}
			state = 28;
			break;
		}
	}

	public void start() {
		// The row sprites survive between instances, so they are created only the first time.
		if (rowSprite == null) {
			rowSprite = headerAnim.createSprite(6, false, 0);
			rowSelectedSprite = headerAnim.createSprite(7, false, 0);
		}
		// States 3 and 5 need no setup here: 3 launches on the first update, and 5 is driven by
		// LoadingScreen.
		if (state == 28) {
			enterTitle();
		} else if (state == 7) {
			enterTimeAttack();
		}
	}

	public void close() {
		aboutLines = null;
	}

	public void pause() {
		LoadingScreen.pause();
	}

	public void resume() {
		LoadingScreen.resume();
	}

	private void enterTitle() {
		state = 28;
		GameObject.gameMode = 0;
		StageProgress.restoreStage();
		if (BaseScreen.enableIgp) {
			// With the promotion row, quit moves from index 4 to index 5; update switches on the
			// id, so either layout works.
			rows = new int[] { 1, 2, 4, 7, 145, 8 };
		} else {
			rows = new int[] { 1, 2, 4, 7, 8 };
		}
		setItems(rows);
		Input.resetButtons();
	}

	private void enterTimeAttack() {
		state = 7;
		GameObject.gameMode = 1;
		// The story's stage is kept while time attack moves the current stage.
		StageProgress.backupStage();
		// One row per unlocked stage: a highest unlocked stage of 2 gives rows 0..2.
		setItemCount(StageProgress.getMaxUnlockedStage() + 1);
		// The last chosen stage stays highlighted while it is still unlocked; otherwise the first
		// row is.
		action = attackStage < itemCount ? attackStage : 0;
		Input.resetButtons();
		Input.showMenuControls();
	}

	/**
	 * Moves action over itemCount rows by keys; returns the row chosen by key or touch, or -1.
	 */
	private int selectRow() {
		if (Input.isPressed(Input.keyUp)) {
			// Adding itemCount before the modulo keeps the result non-negative: with action 0 and
			// 3 rows, (0 - 1 + 3) % 3 = 2, so up wraps to the bottom row.
			action = (action - 1 + itemCount) % itemCount;
		} else if (Input.isPressed(Input.keyDown)) {
			action = (action + 1) % itemCount;
		} else if (Input.isPressed(Input.keyAction)) {
			return action;
		}
		// A touch release selects its row at once, even after a key moved the cursor this frame;
		// itemCount must not exceed the number of Input.buttons.
		for (int i = 0; i < itemCount; i++) {
			if (Input.buttons[i].isReleased()) {
				action = i;
				return i;
			}
		}
		return -1;
	}

	private static boolean backPressed() {
		// Back comes either from the back key or from a release of the on-screen back button.
		return Input.lastKey == Input.backKey || Input.backButton.isReleased();
	}

	private void launch() {
		TitleScreen.selectMenuOrder();
		Drawer.setState(1);
	}

	public void update() {
		switch (state) {
		case 5:
			// LoadingScreen reports 3 once boot is done; the title then fades in from full black.
			if (LoadingScreen.updateState() == 3) {
				startFade(255, 0);
				enterTitle();
			}
			break;
		case 28: {
			// Back on the title asks the quit question with answer 1 preselected, the same as
			// choosing the quit row.
			if (Input.lastKey == Input.backKey) {
				state = 17;
				action = 1;
				break;
			}
			int row = selectRow();
			if (row < 0) {
				break;
			}
			switch (rows[row]) {
			case 1:
				// The story goes on from the saved stage, the first one on a new save.
				GameObject.gameMode = 0;
				// State 3 launches the game on the next update.
				state = 3;
				break;
			case 2:
				enterTimeAttack();
				break;
			case 4:
				state = 10;
				action = 0;
				StageProgress.resetScoreAnim();
				break;
			case 7:
				state = 11;
				// The about entries are joined with '|' between them and then wrapped to the panel
				// width less 20.
				StringBuffer text = new StringBuffer();
				for (int i = 0; i < aboutTexts.length; i++) {
					text.append(i == 0 ? "" : "|").append(aboutTexts[i]);
				}
				aboutLines = MathUtil.wrapText(text.toString(), Screen.contentWidth - 20);
				// Resets the scroll so that the text opens at its top.
				MathUtil.resetScrollState();
				break;
			case 145:
				// The promotion page opens as its own activity while this screen stays in state
				// 28.
				WrapperUtils.getContext().startActivity(
						new Intent(WrapperUtils.getContext(), IGPFreemiumActivity.class));
				break;
			case 8:
				state = 17;
				action = 1;
				break;
			}
			break;
		}
		case 3:
			launch();
			break;
		case 7: {
			// A time attack restart goes straight back into the stage.
			if (Drawer.state == 2) {
				launch();
				break;
			}
			if (backPressed()) {
				enterTitle();
				break;
			}
			int row = selectRow();
			if (row >= 0) {
				// The choice is kept so that a restart and a later return to this menu use the
				// same stage.
				attackStage = row;
				StageProgress.setCurrentStage(row);
				launch();
			}
			break;
		}
		case 10:
			// Back, or a touch on the table, leaves.
			if (Input.lastKey == Input.backKey || handleInput() != -1) {
				StageProgress.clearNewRecord();
				enterTitle();
			}
			break;
		case 11:
			// The help buttons are laid out each frame before their releases are read for
			// scrolling.
			Input.layoutHelpButtons();
			MathUtil.updateScroll(Input.scrollDownButton.isReleased() || Input.isHeld(Input.keyDown),
					Input.scrollUpButton.isReleased() || Input.isHeld(Input.keyUp));
			if (backPressed()) {
				aboutLines = null;
				enterTitle();
			}
			break;
		case 17:
			if (Input.lastKey == Input.backKey) {
				enterTitle();
				break;
			}
			// Answer 0 quits, 1 or 400 (back) returns to the title, and any other value keeps the
			// question open.
			switch (handleInput()) {
			case 0:
				// Input is shut down before the screen itself.
				Input.shutdown();
				shutdown();
				break;
			case 1:
			case 400:
				enterTitle();
				break;
			}
			break;
		}
	}

	private static int rowY(int row) {
		// Rows are 25 pixels apart, starting 20 pixels above halfRoundUp(120).
		return MathUtil.halfRoundUp(120) + row * 25 - 20;
	}

	private void drawRows(Graphics g, int count) {
		for (int i = 0; i < count; i++) {
			// The language picker's rows, where Input.buttons lie.
			int y = rowY(i) + 10;
			// In the quit question action is its answer, not a row.
			if (Input.buttons[i].isPressed() || i == action && state != 17) {
				// The highlighted sprite marks a row whose button is held, or the key cursor
				// outside the quit question, since && binds tighter than ||.
				rowSelectedSprite.draw(g, Screen.width >> 1, y);
			} else {
				rowSprite.draw(g, Screen.width >> 1, y);
			}
		}
	}

	public void paint(Graphics g) {
		if (state == 5) {
			LoadingScreen.drawScreen(g, 800, 480);
			return;
		}
		drawMenuBackground(g);
		switch (state) {
		case 28:
		case 17:
			// The quit question keeps the title rows drawn beneath its dialog.
			drawRows(g, rows.length);
			for (int i = 0; i < rows.length; i++) {
				drawTextAt(g, rows[i], Screen.width >> 1, rowY(i), 3);
			}
			if (state == 17) {
				drawConfirmDialog(g, 9);
			}
			break;
		case 7:
			drawTileAt(g, 2, Screen.width >> 1, 20);
			drawRows(g, itemCount);
			for (int i = 0; i < itemCount; i++) {
				int y = rowY(i);
				// The label is the stage number from stageNumberIndex plus 1, then 1 or 2 by the
				// row's parity: if stageNumberIndex[3] is 1, row 3 reads 2-2.
				drawCenteredText(g, (StageProgress.stageNumberIndex[i] + 1) + "-" + (i % 2 + 1), (Screen.width >> 1) - 50, y, 3);
				Player.drawTime(g, StageProgress.getStageTime(i), (Screen.width >> 1) - 25, y);
			}
			break;
		case 10:
			drawGroup(g, 4);
			drawPanel(g, panelX, 30, panelWidth, panelBodyHeight);
			StageProgress.drawScores(g);
			break;
		case 11:
			drawGroup(g, 7);
			drawPanel(g, panelX, 30, panelWidth, panelBodyHeight);
			MathUtil.drawString(g, MathUtil.stripAlignTag(aboutLines[0]), Screen.width >> 1, 38, 17, 16777215, 0);
			MathUtil.drawSelectableList(g, aboutLines, panelX + 10, 38 + Screen.titleHeight, Screen.contentWidth - 20,
					(panelBodyHeight - 16) - Screen.titleHeight, 1, true, 16777215, 4656650, 0);
			if (MathUtil.canScrollUp) {
				cursorSprite.draw(g, (Screen.width >> 1) - 22, Screen.height - 20);
			}
			if (MathUtil.canScrollDown) {
				cursorSpriteAlt.draw(g, (Screen.width >> 1) + 22, Screen.height - 20);
			}
			break;
		}
		// Touch devices get the full HUD; otherwise a back frame is drawn on every screen but the
		// title, pressed while the back button is held.
		if (Input.touchPad != null) {
			drawHud(g);
		} else if (state != 28) {
			drawTouchFrame(g, Input.backButton.isPressed() ? 6 : 5, Screen.width - 41, 201);
		}
		paintFrame(g);
	}
}
