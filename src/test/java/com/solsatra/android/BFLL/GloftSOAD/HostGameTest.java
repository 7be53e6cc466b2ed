package com.solsatra.android.BFLL.GloftSOAD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.MotionEvent;

import app.engine.core.BaseScreen;

import com.solsatra.android.BFLL.GloftSOAD.S480x800.Drawer;
import com.solsatra.android.BFLL.GloftSOAD.S480x800.GloftSOAD;
import com.solsatra.android.BFLL.GloftSOAD.S480x800.Input;
import com.solsatra.android.BFLL.GloftSOAD.S480x800.ResourceLoader;
import com.solsatra.android.BFLL.GloftSOAD.S480x800.SaveData;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", instrumentedPackages = "com.solsatra.android.BFLL.GloftSOAD.S480x800")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HostGameTest {
	// Frames until the boot screen has shown for its 3 s
	private static final int BOOT = 60;
	private final Locale locale = Locale.getDefault();
	private ActivityController<BaseScreen> controller;
	private BaseScreen screen;

	@Before
	public void freshProcess() {
		// The sandbox keeps the game's statics between tests; a new process starts with these.
		GloftSOAD.instance = null;
		Drawer.state = -1;
		Drawer.strings = null;
		SaveData.language = 0;
		HostPlay.setFreeStorage(1000000000);
	}

	@After
	public void restoreLocale() {
		Locale.setDefault(locale);
	}

	private void startGame(Locale device) {
		Locale.setDefault(device);
		controller = HostPlay.host(HostPlay.launch());
		screen = controller.get();
	}

	private void key(int action, int code) {
		screen.dispatchKeyEvent(new KeyEvent(action, code));
	}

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
		assertTrue(Input.isPressed(Input.keyLeft));
		HostPlay.frames(1);
		assertFalse(Input.isPressed(Input.keyLeft));
		assertTrue(Input.isHeld(Input.keyLeft));
		key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT);
		assertFalse(Input.isHeld(Input.keyLeft));

		// The second row (French) is at logical (200, 75), frame (400, 150).
		HostPlay.touch(screen, MotionEvent.ACTION_DOWN, 400, 150);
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
		screen.getFrame().eraseColor(0);
		HostPlay.frames(5);
		assertEquals(1, colours(screen.getFrame()).size());

		controller.resume();
		HostPlay.frames(1);
		assertTrue(colours(screen.getFrame()).size() > 1);
		assertFalse(screen.isFinishing());
	}

	@Test
	public void backEndsTheGameOnlyOnTheLanguagePicker() {
		startGame(Locale.JAPAN);
		HostPlay.frames(2);
		key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
		HostPlay.frames(1);
		assertFalse(screen.isFinishing());

		HostPlay.frames(BOOT);
		key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		HostPlay.frames(1);
		assertTrue(screen.isFinishing());
		assertFalse(ResourceLoader.active);
	}
}
