/*
 * Drives the in-game screen with no activity: setUp loads resources and runs the boot's first
 * step, and play puts the mode, stage and score in place and enters Drawer state 1. frame then
 * repeats the host's order of tick, update, lastKey clear, paint and Input.endFrame. Tests reach a
 * play state by running frames until TitleScreen.playState matches it, each run capped, so a stuck
 * flow fails instead of hanging. Saved results are read back from the one 60-byte record in the
 * app's files.
 */
package com.solsatra.android.BFLL.GloftSOAD.S480x800;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The in-game screen driven frame by frame as the host drives it: update, then render (which
 * clears lastKey), then the end of the input frame.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IngameFlowTest {
	/**
	 * Draws into an 800x480 off-screen bitmap that nothing shows; it only lets paint run.
	 */
	private Graphics g;
	private TitleScreen screen;

	@Before
	public void setUp() {
		// Set before resources load, so anything reading these properties sees an en-US device.
		System.setProperty("microedition.locale", "en-US");
		System.setProperty("microedition.locale.country", "US");
		ResourceLoader.init(RuntimeEnvironment.getApplication());
		g = new Graphics(new Canvas(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888)));
		Drawer.loadResources();
		// the boot's first step, which readies the dialog buttons
		LoadingScreen.updateState();
	}

	/** Opens the in-game screen on a stage in a mode, as the front end does, and plays to state 0. */
	private void play(int mode, int stage) throws Exception {
		GameObject.gameMode = mode;
		StageProgress.setCurrentStage(stage);
		Player.resetScore();
		// Cleared to -1 first, so setState(1) never starts from a state an earlier test left
		// behind.
		Drawer.state = -1;
		Drawer.setState(1);
		// Drawer keeps the current screen in a private static field, so it is read by reflection;
		// the cast assumes a TitleScreen while in state 1.
		Field current = Drawer.class.getDeclaredField("currentState");
		current.setAccessible(true);
		screen = (TitleScreen) current.get(null);
		// Play state 16 must come within 300 frames, then 0 within 100; missing either cap fails
		// the assertion inside until.
		until(16, 300);
		until(0, 100);
	}

	/** One frame; the screen is painted directly so a fault in paint fails the test. */
	private void frame() {
		Sprite.nextTick();
		Drawer.tickState();
		// Cleared after the update has read it and before painting, so a key acts in exactly one
		// update.
		Input.lastKey = -1;
		if (Drawer.state == 1) {
			screen.paint(g);
			// While a skip is pending the backdrop is painted over the play screen too, so that
			// drawing path also runs.
			if (Drawer.pendingSkip) {
				Drawer.drawBackdrop(g, 3);
			}
		} else {
			Drawer.paintState(g);
		}
		// Last, so this frame's presses and releases end here; held keys stay down into the next
		// frame.
		Input.endFrame();
	}

	private void frames(int n) {
		for (int i = 0; i < n; i++) {
			frame();
		}
	}

	/** Runs frames until the in-game state is reached; fails after max frames. */
	private void until(int playState, int max) {
		// Stops as soon as the state matches; if the cap runs out, the assertion below reports the
		// state actually reached.
		for (int i = 0; i < max && TitleScreen.playState != playState; i++) {
			frame();
		}
		assertEquals(playState, TitleScreen.playState);
	}

	/** Runs frames until the front end has taken over in the given Drawer state. */
	private void untilFrontEnd(int state, int max) {
		// Runs while the in-game screen (Drawer state 1) is current; once it is left, the state
		// must be the one expected.
		for (int i = 0; i < max && Drawer.state == 1; i++) {
			frame();
		}
		assertEquals(state, Drawer.state);
	}

	private void key(int androidKeyCode) {
		// The key goes down before the frame and up after it, with no frame after the up, so the
		// release is seen by whatever frame the caller runs next.
		Input.onKeyDown(androidKeyCode);
		frame();
		Input.onKeyUp(androidKeyCode);
	}

	/** Opens the pause menu with a key; its rows take touches from the next frame. */
	private void pause(int androidKeyCode) {
		key(androidKeyCode);
		// Play state 1 is the pause menu. Its rows ignore touches in the frame that opened it,
		// hence the extra frame.
		assertEquals(1, TitleScreen.playState);
		frame();
	}

	private void tap(int x, int y) {
		Input.onPointer(0, 0, x, y);
		frame();
		Input.onPointer(2, 0, x, y);
		frame();
	}

	/** Taps pause-menu row k where Player.drawMenu draws it. */
	private void row(int k) {
		// Centre of row k: half the screen height plus menuY, the anchor and 8 px, then half an
		// item height plus one whole item height before row 0, then itemHeight + 8 more per row;
		// for k = 2 that adds 2 * (itemHeight + 8).
		int y = (Screen.height >> 1) + Player.menuY + TitleScreen.menuAnchor + 8 + (Screen.itemHeight >> 1)
				+ Screen.itemHeight + (Screen.itemHeight + 8) * k;
		tap(Screen.width >> 1, y);
	}

	private void yes() {
		// Yes lies 37 px left of the dialog centre and half a line below it.
		tap(Drawer.centerX - 37, Drawer.centerY + (Screen.lineHeight >> 1));
	}

	/** The saved stage record: the one 60-byte record in the app's files. */
	private static DataInputStream stageRecord() {
		for (String name : RuntimeEnvironment.getApplication().getFilesDir().list()) {
			// Records are opened through RecordStore by file name, and the stage record is told
			// apart only by its 60-byte length.
			ByteArrayInputStream in = RecordStore.openRecord(name);
			if (in.available() == 60)
				return new DataInputStream(in);
		}
		throw new AssertionError("no stage record saved");
	}

	/** The best time of stage in the saved record. */
	private static int savedTime(int stage) throws Exception {
		DataInputStream in = stageRecord();
		// Skips the leading byte, int and byte and the five best-score ints, 26 bytes, then 4
		// bytes per earlier stage; stage 2's time therefore starts at byte 34.
		in.skipBytes(1 + 4 + 1 + 5 * 4 + stage * 4);
		return in.readInt();
	}

	/** The goal is passed: the player runs on by itself, and the end of that run brings the results. */
	private void clearStage() {
		// Two frames run first; play state 4 must then come within 200 frames of the auto-run.
		frames(2);
		GameObject.player.startAutoRun();
		until(4, 200);
	}

	@Test
	public void aStageLoadsShowsItsTitleAndPlaysWithTheTimerRunning() throws Exception {
		play(0, 0);
		assertNotNull(GameObject.player);
		int timer = Player.timer;
		frames(10);
		// 10 frames add 590 to the timer, 59 a frame.
		assertEquals(timer + 590, Player.timer);
	}

	@Test
	public void pausingFreezesTheWorldUntilResumed() throws Exception {
		play(0, 0);
		// 82 is Android's KEYCODE_MENU; later tests pause with 4, KEYCODE_BACK.
		pause(82);
		assertTrue(GameObject.menuOpen);
		int timer = Player.timer;
		int frame = GameObject.frameCount;
		frames(20);
		assertEquals(timer, Player.timer);
		// Paused, neither the timer nor the world's frame count moves over 20 frames.
		assertEquals(frame, GameObject.frameCount);
		row(0);
		assertEquals(0, TitleScreen.playState);
		frames(5);
		assertTrue(Player.timer > timer);
		// the touch pause button and the BACK key open it too
		tap(Screen.width - 39 + 18, 18 + 18);
		assertEquals(1, TitleScreen.playState);
		frame();
		row(0);
		pause(4);
	}

	@Test
	public void theVolumeSettingIsSavedAndHelpTurnsItsPages() throws Exception {
		play(0, 0);
		pause(4);
		row(1);
		assertEquals(7, TitleScreen.playState);
		int volume = SaveData.volume;
		// 21 is KEYCODE_DPAD_LEFT, which lowers the volume by one step on this page.
		key(21);
		assertEquals(volume - 1, SaveData.volume);
		// The old value goes back into memory before load, so the lowered value read back proves
		// the key also saved it.
		SaveData.volume = volume;
		SaveData.load();
		assertEquals(volume - 1, SaveData.volume);
		key(4);
		assertEquals(1, TitleScreen.playState);
		row(2);
		assertEquals(6, TitleScreen.playState);
		String[] page = Drawer.bodyLines;
		// 22, KEYCODE_DPAD_RIGHT, turns the help page; a new bodyLines array shows another page
		// was laid out.
		key(22);
		assertNotSame(page, Drawer.bodyLines);
		key(4);
		assertEquals(1, TitleScreen.playState);
	}

	@Test
	public void quitAndRestartAskFirst() throws Exception {
		// Yes to the quit ends the game (HostGameTest).
		play(0, 0);
		pause(4);
		row(4);
		// Row 4 opens the quit question (state 11), and BACK closes it back to the pause menu.
		assertEquals(11, TitleScreen.playState);
		key(4);
		assertEquals(1, TitleScreen.playState);

		play(1, 2);
		pause(4);
		row(5);
		// Row 5 opens the restart question (state 10); Yes hands over to the front end in Drawer
		// state 2.
		assertEquals(10, TitleScreen.playState);
		yes();
		untilFrontEnd(2, 100);
	}

	@Test
	public void aClearedStageTalliesSavesAndLoadsTheNextStage() throws Exception {
		play(0, 0);
		// the stage began with no rings; the tally adds the time bonus (under 50 s: 50000) and
		// 100 a ring
		Player.addCoins(3);
		// 3 rings give 300, plus 50000 for finishing under 50 s.
		int expected = Player.getScore() + 50000 + 300;
		clearStage();
		until(5, 400);
		assertEquals(expected, Player.getScore());
		assertEquals(1, StageProgress.getCurrentStage());
		DataInputStream in = stageRecord();
		// The record's first byte already holds the next stage, 1.
		assertEquals(1, in.readByte());
		until(0, 400);
	}

	@Test
	public void aTimeAttackRecordIsKeptOnlyWhenBeaten() throws Exception {
		// Reset first, so the first run's time is the one the second run is compared against.
		StageProgress.resetProgress();
		play(1, 2);
		Player.timer = 40000;
		clearStage();
		// Read after the run has finished, since the clock keeps running between the goal and the
		// results.
		int time = Player.timer;
		untilFrontEnd(3, 400);
		assertEquals(time, savedTime(2));

		play(1, 2);
		// The second run finishes 10000 later, a slower time, so the saved and the in-memory
		// record must both keep the first.
		Player.timer = time + 10000;
		clearStage();
		untilFrontEnd(3, 400);
		assertEquals(time, savedTime(2));
		assertEquals(time, StageProgress.getStageTime(2));
	}

	@Test
	public void aLostLifeRestartsFromTheCheckpointAndTheLastOneEndsTheGame() throws Exception {
		play(0, 0);
		int lives = Player.lives;
		int score = Player.getScore();
		// A score added after the checkpoint is taken back when the life is lost; play passes
		// through states 12 and 5 back to 0.
		Player.addScore1000();
		GameObject.player.die();
		until(12, 300);
		until(5, 300);
		until(0, 400);
		assertEquals(lives - 1, Player.lives);
		assertEquals(score, Player.getScore());

		// With no lives left, the death leads out to the front end in Drawer state 4.
		Player.lives = 0;
		GameObject.player.die();
		until(12, 300);
		untilFrontEnd(4, 400);
	}

	@Test
	public void beatingTheBossEndsInTheCreditsThenTheFrontEnd() throws Exception {
		play(0, StageProgress.stageCount - 1);
		// In the arena under a vertical pipe, invincible: each pass through it is a hit. The pod
		// leaving makes the player run out, and that run brings the results.
		GameObject.setPlayerPosition(7469, 2288);
		for (int i = 0; i < 6000 && TitleScreen.playState == 0; i++) {
			// Refilled every frame, so the player stays invincible through the whole fight; the
			// fight has 6000 frames to end.
			Player.mutekiTimer = 100;
			frame();
		}
		assertEquals(4, TitleScreen.playState);
		assertFalse(GameObject.bossActive);
		until(15, 400);
		// the skip button, held, cuts each credit page's pause
		Input.onPointer(0, 1, Screen.width - 40, Screen.height >> 1);
		for (int i = 0; i < 3000 && !Drawer.pendingSkip; i++) {
			frame();
			if (i % 50 == 0) {
				// Every 50 frames pointer 0 taps 18 px into the button at (width - 41, 201) while
				// pointer 1 stays down; the loop stops once a skip is pending.
				tap(Screen.width - 41 + 18, 201 + 18);
			}
		}
		assertTrue(GameFlow.endingSeen);
		untilFrontEnd(4, 100);
		assertEquals(0, StageProgress.getCurrentStage());
	}
}
