package com.solsatra.android.BFLL.GloftSOAD.S480x800;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rail of stage 1_1, from (420, 400) to (700, 412) over the wall, ridden through the world's
 * update.
 */
@RunWith(RobolectricTestRunner.class)
public class WorldRailTest {
	@Before
	public void setUp() {
		ResourceLoader.init(RuntimeEnvironment.getApplication());
		Drawer.headerAnim = new Animation("/animation/all_status");
		Input.setEnabled(true);
		Player.resetScore();
		Input.clear();
	}

	@After
	public void tearDown() {
		Input.onKeyUp(KeyEvent.KEYCODE_DPAD_UP);
		Input.clear();
	}

	private static void frames(int n) {
		for (int i = 0; i < n; i++) {
			Sprite.nextTick();
			GameObject.updateWorld();
			Input.endFrame();
		}
	}

	@Test
	public void jumpOntoTheRailRidesItsSlopeAndHopsOffAtItsEnd() {
		StageProgress.setCurrentStage(0);
		for (int i = 0; i < 400 && !StageProgress.advanceStep(); i++) {
		}
		Player p = GameObject.player;
		GameObject.setPlayerPosition(440, 448);
		frames(3);
		Input.onKeyDown(KeyEvent.KEYCODE_DPAD_UP);
		frames(1);
		Input.onKeyUp(KeyEvent.KEYCODE_DPAD_UP);
		int rode = 0;
		for (int i = 0; i < 120 && (p.getPosX() >> 6) < 700; i++) {
			frames(1);
			if (p.onRail) {
				// The feet run 4 pixels under the rail, which falls 12 pixels in 280.
				int x = p.getPosX() >> 6;
				assertTrue(Math.abs((p.getPosY() >> 6) - (404 + (x - 420) * 12 / 280)) <= 1);
				rode++;
			}
		}
		assertTrue(rode > 40);
		// At the end the player hops off and lands beyond the wall.
		assertEquals(-1200, p.getVelY());
		frames(60);
		assertFalse(p.onRail);
		assertEquals(700, p.getPosX() >> 6);
		assertEquals(448, p.getPosY() >> 6);
		assertEquals(0, p.moveMode);
	}
}
