/*
 * Plays the game through its real host activity on an 800x480 landscape screen. Each test resets
 * the game's statics, launches Start and hosts the activity it starts, then steps frames with
 * HostPlay.frames while feeding keys and touches. Checks cover Input state, the colours drawn and
 * whether the activity finishes. The helpers build on one another: until runs frames up to a
 * condition, title waits for the title menu, and story goes on from there into a stage. Frame
 * counts matter, because pressed and released states last one frame and the boot screen needs BOOT
 * frames.
 */
package com.solsatra.android.BFLL.GloftSOAD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.MotionEvent;

import app.engine.core.BaseScreen;

import com.solsatra.android.BFLL.GloftSOAD.S480x800.Drawer;
import com.solsatra.android.BFLL.GloftSOAD.S480x800.GameFlow;
import com.solsatra.android.BFLL.GloftSOAD.S480x800.GloftSOAD;
import com.solsatra.android.BFLL.GloftSOAD.S480x800.Input;
import com.solsatra.android.BFLL.GloftSOAD.S480x800.Player;
import com.solsatra.android.BFLL.GloftSOAD.S480x800.ResourceLoader;
import com.solsatra.android.BFLL.GloftSOAD.S480x800.SaveData;
import com.solsatra.android.BFLL.GloftSOAD.S480x800.TitleScreen;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", instrumentedPackages = "com.solsatra.android.BFLL.GloftSOAD.S480x800")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HostGameTest {
	// Frames until the boot screen has shown for its 3 s
	private static final int BOOT = 60;
	/**
	 * Saved so that restoreLocale can undo the device language each test sets.
	 */
	private final Locale locale = Locale.getDefault();
	private ActivityController<BaseScreen> controller;
	private BaseScreen screen;

	@Before
	public void freshProcess() {
		// The sandbox keeps the game's statics between tests; a new process starts with these.
		// As in the app, the files are at hand before the game's classes load (MathUtil's font).
		ResourceLoader.init(RuntimeEnvironment.getApplication());
		// Clearing instance and Drawer.state makes the next launch build the game as a new process
		// would; without this, a test would start from whatever screen the previous test left.
		GloftSOAD.instance = null;
		Drawer.state = -1;
		Drawer.strings = null;
		SaveData.language = 0;
		// Plenty of storage, so Start hands off to the game instead of showing the low-storage
		// dialog.
		HostPlay.setFreeStorage(1000000000);
	}

	@After
	public void restoreLocale() {
		Locale.setDefault(locale);
	}

	private void startGame(Locale device) {
		Locale.setDefault(device);
		// launch creates Start, which starts BaseScreen; host then creates and resumes that
		// activity and draws its first frame.
		controller = HostPlay.host(HostPlay.launch());
		screen = controller.get();
	}

	private void key(int action, int code) {
		screen.dispatchKeyEvent(new KeyEvent(action, code));
	}

	/**
	 * Samples every eighth pixel in both directions, so an 800x480 frame gives 100 x 60 = 6000
	 * samples. A single colour means nothing but a cleared frame was drawn.
	 */
	private static Set<Integer> colours(Bitmap frame) {
		Set<Integer> seen = new HashSet<>();
		for (int y = 0; y < frame.getHeight(); y += 8)
			for (int x = 0; x < frame.getWidth(); x += 8)
				seen.add(frame.getPixel(x, y));
		return seen;
	}

	@Test
	public void theLaunchShowsFramesTheGameDraws() {
		startGame(Locale.US);
		HostPlay.frames(3);

		// The host turns the device locale into a language-country tag in the microedition.locale
		// property.
		assertEquals("en-US", System.getProperty("microedition.locale"));
		assertTrue(colours(screen.getFrame()).size() > 1);
		assertFalse(screen.isFinishing());
	}

	@Test
	public void aKeyAndATouchReachInputForOneFrame() {
		// Japanese has no strings, so the game asks for a language.
		startGame(Locale.JAPAN);
		HostPlay.frames(BOOT);

		key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT);
		// Pressed holds only in the frame the key went down; one frame later it counts as held,
		// and the up event clears held at once without waiting for a frame.
		assertTrue(Input.isPressed(Input.keyLeft));
		HostPlay.frames(1);
		assertFalse(Input.isPressed(Input.keyLeft));
		assertTrue(Input.isHeld(Input.keyLeft));
		key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT);
		assertFalse(Input.isHeld(Input.keyLeft));

		// The second row (French) is at logical (200, 75), frame (400, 150).
		HostPlay.touch(screen, MotionEvent.ACTION_DOWN, 400, 150);
		// Down marks the row pressed at once; up marks it released until the next frame, and in
		// that frame the choice is stored as language 2.
		assertTrue(Input.buttons[1].isPressed());
		HostPlay.touch(screen, MotionEvent.ACTION_UP, 400, 150);
		assertTrue(Input.buttons[1].isReleased());
		HostPlay.frames(1);
		assertFalse(Input.buttons[1].isReleased());
		assertEquals(2, SaveData.language);
	}

	@Test
	public void pauseThenResumeKeepsTheGameGoing() {
		startGame(Locale.US);
		HostPlay.frames(2);
		key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT);

		controller.pause();
		// The scene's onPause lets go of held keys, and no frame is drawn while paused.
		assertFalse(Input.isHeld(Input.keyRight));
		// Erasing to 0 leaves a one-colour frame, so any frame drawn during the five paused frames
		// would show up as extra colours.
		screen.getFrame().eraseColor(0);
		HostPlay.frames(5);
		assertEquals(1, colours(screen.getFrame()).size());

		controller.resume();
		HostPlay.frames(1);
		assertTrue(colours(screen.getFrame()).size() > 1);
		assertFalse(screen.isFinishing());
	}

	/** Runs frames until the condition holds, at most max. */
	private static void until(BooleanSupplier condition, int max) {
		// The condition is checked before each frame, so one that already holds runs no frames;
		// the final assert fails the test if max frames pass without it.
		for (int i = 0; i < max && !condition.getAsBoolean(); i++)
			HostPlay.frames(1);
		assertTrue(condition.getAsBoolean());
	}

	/** A touch at a point of the frame, lifted a frame later. */
	private void tap(int x, int y) {
		// The lift comes a frame after the touch, so the game sees the press in one frame and the
		// release in the next.
		HostPlay.touch(screen, MotionEvent.ACTION_DOWN, x, y);
		HostPlay.frames(1);
		HostPlay.touch(screen, MotionEvent.ACTION_UP, x, y);
		HostPlay.frames(1);
	}

	/** Until the title menu shows. */
	private void title() {
		// Runs up to 200 frames until GameFlow.state reaches 28, then checks that the frame is not
		// blank.
		until(() -> GameFlow.state == 28, 200);
		assertTrue(colours(screen.getFrame()).size() > 1);
	}

	/** From the title, Story until the stage is under way. */
	private void story() {
		title();
		// Enter goes down and up a frame apart; then up to 300 frames run until Drawer.state is 1
		// and TitleScreen.playState is 0.
		key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER);
		HostPlay.frames(1);
		key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER);
		until(() -> Drawer.state == 1 && TitleScreen.playState == 0, 300);
	}

	@Test
	public void eachLaunchAfterAQuitStartsAfresh() {
		startGame(Locale.US);
		story();
		// The pause menu's Quit, then Yes
		key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		HostPlay.frames(2);
		tap(400, 398);
		tap(326, 256);
		assertTrue(screen.isFinishing());
		// Quitting leaves the score at 0 in the statics that the next launch shares.
		assertEquals(0, Player.getScore());

		// Android keeps the process: the same statics meet the next launch.
		startGame(Locale.US);
		title();
		// The title's Quit, then Yes
		key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		HostPlay.frames(1);
		tap(326, 256);
		assertTrue(screen.isFinishing());

		startGame(Locale.US);
		// Even with the statics kept from two earlier launches, the third launch starts at
		// GameFlow.state 5.
		assertEquals(5, GameFlow.state);
		story();
		assertTrue(ResourceLoader.active);
	}

	@Test
	public void backEndsTheGameOnlyOnTheLanguagePicker() {
		startGame(Locale.JAPAN);
		HostPlay.frames(2);
		// Two frames in, the boot screen is still up, and Back there does not end the game.
		key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
		HostPlay.frames(1);
		assertFalse(screen.isFinishing());

		HostPlay.frames(BOOT);
		// After BOOT frames the language picker is up; Back going down, without an up, ends the
		// game within a frame and turns ResourceLoader.active off.
		key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		HostPlay.frames(1);
		assertTrue(screen.isFinishing());
		assertFalse(ResourceLoader.active);

		// No language was saved, so the next launch asks again (the picker's blue) after the splash.
		startGame(Locale.JAPAN);
		HostPlay.frames(2);
		// Two frames after launch the splash covers pixel (4, 4); only after BOOT more frames does
		// the picker's colour show there.
		assertNotEquals(0xFF000088, screen.getFrame().getPixel(4, 4));
		HostPlay.frames(BOOT);
		assertEquals(0xFF000088, screen.getFrame().getPixel(4, 4));
	}
}
