/*
 * Drives the real host activity under Robolectric, moving the paused main looper on by one frame
 * time per step so the game's frame callbacks run as they would on a device. Every test begins
 * with boot, which puts back the static state the front end reads, because building a new activity
 * does not reset it. frame, until, key and tap are the only ways the tests move time forward.
 * until also sleeps on the wall clock, since the splash and the notice time themselves on it. The
 * picker is detected from one sampled pixel after each frame.
 */
package com.solsatra.android.BFLL.GloftSOAD.S480x800;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;

import app.engine.core.BaseScreen;

import com.solsatra.android.BFLL.GloftSOAD.IGPFreemiumActivity;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The front end as the host runs it: boot, language picker, title menu and the way back from a
 * game. The splash and the notice run on the real clock (3 s each).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FrontendFlowTest {
	/**
	 * Colour frame() expects at pixel (4, 4) while the language picker is on screen; any frame
	 * showing it there sets pickerSeen.
	 */
	private static final int PICKER_BLUE = 0xFF000088;

	private BaseScreen screen;
	/**
	 * Once set it stays set until the next boot, so a picker shown only between two checks is
	 * still caught.
	 */
	private boolean pickerSeen;

	/** Starts the host activity as a fresh process would. */
	private void boot(Locale locale) {
		// Set before the activity is built, so the boot code sees this locale as the device's.
		Locale.setDefault(locale);
		// As in the app, the files are at hand before the game's classes load (MathUtil's font).
		ResourceLoader.init(RuntimeEnvironment.getApplication());
		// Statics outlive an activity, so they are put back to a fresh-process state; otherwise a
		// language chosen in one test would skip the picker in the next.
		Drawer.state = -1;
		Drawer.strings = null;
		SaveData.language = 0;
		pickerSeen = false;
		screen = Robolectric.buildActivity(BaseScreen.class).setup().get();
	}

	private void frame() {
		// idleFor advances the looper's clock by one frame time and runs the callbacks due in it.
		// The picker check runs after every frame, so no frame goes unsampled.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(BaseScreen.FRAME_TIME));
		pickerSeen |= screen.getFrame().getPixel(4, 4) == PICKER_BLUE;
	}

	/** Runs frames at the game's pace until the condition holds; false after 15 s. */
	private boolean until(BooleanSupplier condition) throws InterruptedException {
		// The deadline uses the wall clock, not the looper's, because the 3 s splash and notice
		// run on real time and idling alone would never get past them.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				return false;
			// A frame of real time passes before each frame is run, so the timed screens advance
			// in step; 6 s of splash and notice take about 6000 / FRAME_TIME rounds.
			Thread.sleep(BaseScreen.FRAME_TIME);
			frame();
		}
		return true;
	}

	private void key(int code) {
		// Down and up fall in separate frames, so the game sees the press in one update and the
		// release in the next.
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		frame();
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		frame();
	}

	/** A touch at logical (x, y), lifted a frame later. */
	private void tap(int x, int y) {
		// Action 0 puts pointer 0 down and action 2 lifts it at the same spot a frame later, so a
		// control that acts on release sees both.
		Input.onPointer(0, 0, x, y);
		frame();
		Input.onPointer(2, 0, x, y);
		frame();
	}

	/** Pixels of the frame clearly changed by drawing text where time attack row k has its label. */
	private int overdrawn(int k, String text) {
		// Draws the text on a mutable copy at the spot where the time attack menu puts row k's
		// label, then counts the pixels whose green changed clearly; the frame itself is left
		// untouched. Text matching the label already there changes almost nothing, so 0 means the
		// row reads that text.
		Bitmap frame = screen.getFrame();
		Bitmap copy = frame.copy(Bitmap.Config.ARGB_8888, true);
		// Row k's label is 25 px below row k - 1, so row 4 sits 100 px under row 0.
		Drawer.drawCenteredText(new Graphics(new Canvas(copy)), text, (Screen.width >> 1) - 50,
				MathUtil.halfRoundUp(120) + k * 25 - 20, 3);
		// Sized for the 800x480 frame; a frame of another size would make getPixels throw.
		int[] before = new int[800 * 480], after = new int[800 * 480];
		frame.getPixels(before, 0, 800, 0, 0, 800, 480);
		copy.getPixels(after, 0, 800, 0, 0, 800, 480);
		int changed = 0;
		for (int i = 0; i < before.length; i++)
			if (Math.abs(Color.green(before[i]) - Color.green(after[i])) > 96)
				changed++;
		return changed;
	}

	private void toTitle() throws InterruptedException {
		boot(Locale.US);
		// 28 is the GameFlow state the title menu rests in; the menu tests start from it.
		assertTrue(until(() -> GameFlow.state == 28));
	}

	@Test
	public void firstBootAsksTheLanguageAndSavesTheChoice() throws InterruptedException {
		// A Japanese locale with the strings cleared and language 0 stands for a first boot. The
		// test needs some frame to have shown the picker colour.
		boot(Locale.JAPAN);
		assertTrue(until(() -> pickerSeen));
		// French, the second row
		tap(200, 75);
		// Row index 1 is saved as language 2: the saved code is the row index plus one, the same
		// offset the second-boot test sees with 3 and 2.
		assertEquals(1, Drawer.languageIndex);
		assertArrayEquals(MathUtil.loadLines("/all_strings_FR"), Drawer.strings);
		// Zeroed before load, so the 2 read back can only come from the saved file.
		SaveData.language = 0;
		SaveData.load();
		assertEquals(2, SaveData.language);
		assertTrue(until(() -> GameFlow.state == 28));
	}

	@Test
	public void secondBootSkipsThePicker() throws InterruptedException {
		// Initialised before the save so it has somewhere to write; the boot then finds language 3
		// stored and skips the picker.
		ResourceLoader.init(RuntimeEnvironment.getApplication());
		SaveData.language = 3;
		SaveData.save();
		boot(Locale.JAPAN);
		assertTrue(until(() -> GameFlow.state == 28));
		assertFalse(pickerSeen);
		assertEquals(2, Drawer.languageIndex);
	}

	@Test
	public void storyStartsTheInGameScreen() throws InterruptedException {
		toTitle();
		// ENTER takes the title's initially highlighted row; the extra frame lets the switch to
		// Drawer state 1 happen before the checks.
		key(KeyEvent.KEYCODE_ENTER);
		frame();
		assertEquals(1, Drawer.state);
		assertEquals(5, TitleScreen.playState);
		assertEquals(0, GameObject.gameMode);
	}

	@Test
	public void timeAttackStartsTheChosenStageFromItsMenu() throws InterruptedException {
		toTitle();
		// Set before the tap, so the time attack menu built after it sees stage 7 unlocked.
		StageProgress.maxUnlockedStage = 7;
		// The same point that picked the picker's second row hits the title row that opens the
		// time attack menu: GameFlow state 7 with game mode 1.
		tap(200, 75);
		assertEquals(7, GameFlow.state);
		assertEquals(1, GameObject.gameMode);
		// Row 5 starts stage 5_1, whose card shows 5, and reads 5-1: drawing "5-1" over its label
		// changes nothing clearly, "3-1" does.
		assertEquals(0, overdrawn(4, "5-1"));
		assertTrue(overdrawn(4, "3-1") > 0);
		// Starts row 5's stage: the current stage is stored zero-based as 4, while its number
		// reads 5.
		tap(200, 140);
		assertEquals(1, Drawer.state);
		assertEquals(4, StageProgress.getCurrentStage());
		assertEquals(5, StageProgress.getStageNumber());
		// Player's 9:59.999 limit reads this while the run lasts.
		assertEquals(7, GameFlow.state);
	}

	@Test
	public void quitAsksFirst() throws InterruptedException {
		toTitle();
		// BACK on the title opens the quit question, state 17.
		key(KeyEvent.KEYCODE_BACK);
		assertEquals(17, GameFlow.state);
		// No
		tap(Drawer.centerX + 37, Drawer.centerY + 10);
		assertEquals(28, GameFlow.state);
		assertFalse(screen.isFinishing());
		// Up from the first row wraps to Quit.
		key(KeyEvent.KEYCODE_DPAD_UP);
		key(KeyEvent.KEYCODE_ENTER);
		assertEquals(17, GameFlow.state);
		assertFalse(screen.isFinishing());
		// Yes: the first touch moves the choice to it, the release confirms.
		tap(Drawer.centerX - 37, Drawer.centerY + 10);
		assertTrue(screen.isFinishing());
		// A confirmed quit finishes the activity and also turns ResourceLoader off.
		assertFalse(ResourceLoader.active);
	}

	@Test
	public void eachReturnFromAGameLandsWhereItShould() throws InterruptedException {
		toTitle();
		// setState stands in for the ways back from a game: 3 leads to the time attack menu, 4 to
		// the title in story mode, and 2 restarts in whichever mode is current.
		Drawer.setState(3);
		frame();
		assertEquals(7, GameFlow.state);
		assertEquals(1, GameObject.gameMode);
		// A time attack restart goes back into the stage at once.
		Drawer.setState(2);
		frame();
		assertEquals(1, Drawer.state);
		Drawer.setState(4);
		frame();
		assertEquals(28, GameFlow.state);
		assertEquals(0, GameObject.gameMode);
		// A story restart too.
		Drawer.setState(2);
		frame();
		assertEquals(1, Drawer.state);
		// After the story restart GameFlow.state holds 3, unlike the 7 that a time attack run
		// keeps.
		assertEquals(3, GameFlow.state);
	}

	@Test
	public void theTitleOpensThePromotionPageWhileItIsOn() {
		boot(Locale.US);
		// A static flag, so finally switches it off even when an assertion fails and later tests
		// see the title without it.
		BaseScreen.enableIgp = true;
		try {
			// setState(4) goes straight to the title, so this test does not wait out the splash.
			Drawer.setState(4);
			frame();
			// More Games, the fifth row
			tap(200, 150);
			assertEquals(IGPFreemiumActivity.class.getName(),
					shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		} finally {
			BaseScreen.enableIgp = false;
		}
	}

	@Test
	public void aStoryEndEntersTheScoreAndTheEndingRestartsTheStory() throws Exception {
		boot(Locale.US);
		// A finished story of 1000 points at stage 5, with the ending seen. setState(4) alone,
		// with no frame, already resets the stage to 0 and clears endingSeen.
		GameObject.gameMode = 0;
		Player.setScore(1000);
		StageProgress.setCurrentStage(5);
		GameFlow.endingSeen = true;
		Drawer.setState(4);
		assertEquals(28, GameFlow.state);
		assertEquals(0, StageProgress.getCurrentStage());
		assertFalse(GameFlow.endingSeen);
		// The saved record (the 60-byte file): stage, score, unlocked stage, then the five best scores.
		File record = null;
		// The record is picked out by its size, as the only 60-byte file in the app's files
		// directory.
		for (File file : RuntimeEnvironment.getApplication().getFilesDir().listFiles())
			if (file.length() == 60)
				record = file;
		DataInputStream in = new DataInputStream(new FileInputStream(record));
		in.readByte();
		in.readInt();
		// After the leading byte and int, the unlocked-stage byte still holds 5, the stage reached
		// before the reset to 0.
		assertEquals(5, in.readByte());
		int[] best = new int[5];
		for (int i = 0; i < 5; i++)
			best[i] = in.readInt();
		// The 1000 scored goes third, in descending order among the best five.
		assertArrayEquals(new int[] { 12345, 2345, 1000, 345, 45 }, best);
	}
}
