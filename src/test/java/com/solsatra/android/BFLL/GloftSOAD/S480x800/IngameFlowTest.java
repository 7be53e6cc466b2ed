package com.solsatra.android.BFLL.GloftSOAD.S480x800;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The in-game screen driven frame by frame as the host drives it: update, then render (which
 * clears lastKey), then the end of the input frame.
 */
@RunWith(RobolectricTestRunner.class)
public class IngameFlowTest {
	private Graphics g;
	private TitleScreen screen;

	@Before
	public void setUp() throws Exception {
		System.setProperty("microedition.locale", "en-US");
		System.setProperty("microedition.locale.country", "US");
		ResourceLoader.init(RuntimeEnvironment.getApplication());
		g = new Graphics(new Canvas(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888)));
		long t0 = System.currentTimeMillis();
		Drawer.loadResources();
		System.err.println("T load " + (System.currentTimeMillis() - t0));
	}

	/** Opens the in-game screen on a stage in a mode, as the front end does. */
	private void play(int mode, int stage) throws Exception {
		GameObject.gameMode = mode;
		StageProgress.setCurrentStage(stage);
		Player.resetScore();
		TitleScreen.selectMenuOrder();
		Drawer.state = -1;
		Drawer.setState(1);
		Field current = Drawer.class.getDeclaredField("currentState");
		current.setAccessible(true);
		screen = (TitleScreen) current.get(null);
	}

	private void frame() {
		Sprite.nextTick();
		Drawer.tickState();
		Input.lastKey = -1;
		if (Drawer.state == 1) {
			screen.paint(g);
		} else {
			Drawer.paintState(g);
		}
		Input.endFrame();
	}

	/** Runs frames until the in-game state is reached; fails after max frames. */
	private void until(int state2, int max) {
		for (int i = 0; i < max && TitleScreen.state2 != state2; i++) {
			frame();
		}
		assertEquals(state2, TitleScreen.state2);
	}

	@Test
	public void aStageLoadsShowsItsTitleAndPlaysWithTheTimerRunning() throws Exception {
		long t0 = System.currentTimeMillis();
		play(0, 0);
		System.err.println("T play " + (System.currentTimeMillis() - t0));
		for (int i = 0; i < 30 && TitleScreen.state2 != 16; i++) {
			long t1 = System.currentTimeMillis();
			Sprite.nextTick();
			Drawer.tickState();
			long t2 = System.currentTimeMillis();
			Input.lastKey = -1;
			screen.paint(g);
			Input.endFrame();
			System.err.println("T frame " + i + " s" + TitleScreen.state2 + " upd " + (t2 - t1) + " paint " + (System.currentTimeMillis() - t2));
		}
		until(16, 200);
		assertTrue(GameObject.player != null);
		until(0, 100);
		for (int i = 0; i < 5; i++) {
			long t1 = System.currentTimeMillis();
			Sprite.nextTick();
			Drawer.tickState();
			long t2 = System.currentTimeMillis();
			Input.lastKey = -1;
			screen.paint(g);
			Input.endFrame();
			System.err.println("T play " + i + " s" + TitleScreen.state2 + " upd " + (t2 - t1) + " paint " + (System.currentTimeMillis() - t2));
		}
		int timer = Player.timer;
		for (int i = 0; i < 10; i++) {
			frame();
		}
		assertEquals(timer + 590, Player.timer);
	}
}
