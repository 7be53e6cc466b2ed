/*
 * Plays whole stages through the same path the game uses, from the stage load to the world update.
 * load() steps StageProgress until the stage is built and then takes the player from
 * GameObject.player. Each case moves the player directly or holds direction keys through Input,
 * and runs frames that advance the sprite clock, the world and the input in that order. Positions
 * are read in pixels, from the player's 1/64-pixel coordinates. tearDown releases the right and up
 * keys and clears Input, since the input state is static and carries over from one case to the
 * next.
 */
package com.solsatra.android.BFLL.GloftSOAD.S480x800;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Stages as StageProgress loads them, played through the world's update with the player's own
 * movement on the tile map.
 */
@RunWith(RobolectricTestRunner.class)
public class WorldStageTest {
	/**
	 * Read again after every load from GameObject.player.
	 */
	private Player p;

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
		Input.onKeyUp(KeyEvent.KEYCODE_DPAD_RIGHT);
		Input.onKeyUp(KeyEvent.KEYCODE_DPAD_UP);
		Input.clear();
	}

	private void load(int stage) {
		StageProgress.setCurrentStage(stage);
		// Stops once advanceStep reports the load finished, after at most 400 steps.
		for (int i = 0; i < 400 && !StageProgress.advanceStep(); i++) {
		}
		p = GameObject.player;
	}

	private static void frames(int n) {
		for (int i = 0; i < n; i++) {
			// Advances the sprite clock, which WorldPartsTest's helper does not do.
			Sprite.nextTick();
			GameObject.updateWorld();
			Input.endFrame();
		}
	}

	private int px() {
		// Positions are stored in 1/64 pixel; >> 6 converts them to pixels.
		return p.getPosX() >> 6;
	}

	private int py() {
		return p.getPosY() >> 6;
	}

	private int count(Class<?> kind) {
		int n = 0;
		for (int i = 0; i < GameObject.objects.size(); i++) {
			n += kind.isInstance(GameObject.objects.elementAt(i)) ? 1 : 0;
		}
		return n;
	}

	@Test
	public void everyStageLoadsWithItsObjectsAndStartsOnGround() {
		load(0);
		frames(10);
		// Stage 0 puts the player at (96, 448) on the ground.
		assertEquals(96, px());
		assertEquals(448, py());
		assertEquals(0, p.moveMode);
		// The object tables: one dash panel at its place, the rings, the checkpoint.
		assertEquals(1, count(AccelerateOverlay.class));
		assertEquals(8, count(Rings.class));
		GameObject panel = null;
		for (int i = 0; i < GameObject.objects.size(); i++) {
			if (GameObject.objects.elementAt(i) instanceof AccelerateOverlay) {
				panel = (GameObject) GameObject.objects.elementAt(i);
			}
		}
		// 1800 pixels is 115200 in 1/64-pixel units; the panel's bottom rests on the ground at
		// 448.
		assertEquals(1800 << 6, panel.posX);
		assertEquals(448 << 6, panel.getBounds().bottom);
		// The other stages, each with its own kind of object.
		Class<?>[] kinds = {AccelerateOverlay.class, SlideMenuItem.class, SteamScreen.class, SteamScreen.class,
				MagmaEffect.class, MagmaEffect.class, SlideMenuItem.class, Boss3.class};
		// Starts at 1; the entry at index 0 belongs to stage 0, which was checked above.
		for (int stage = 1; stage < 8; stage++) {
			load(stage);
			int startY = py();
			frames(20);
			assertEquals("stage " + stage, 0, p.moveMode);
			// Within 20 frames the player may settle downward, but by less than 8 pixels.
			assertTrue("stage " + stage, py() >= startY && py() - startY < 8);
			assertTrue("stage " + stage, count(kinds[stage]) > 0);
		}
	}

	@Test
	public void runningUpTheHillFollowsItsSurface() {
		load(0);
		GameObject.setPlayerPosition(780, 448);
		frames(3);
		Input.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT);
		while (px() < 900) {
			frames(1);
		}
		// The hill rises 1 pixel in 2 from x 800.
		assertEquals(0, p.moveMode);
		// For example, at x 900 the expected height is 448 - (900 - 800) / 2 = 398, give or take
		// 2.
		assertTrue(Math.abs(py() - (448 - (px() - 800) / 2)) <= 2);
		while (px() < 1100) {
			frames(1);
		}
		// The slope alone would give 298 at x 1100, so 320 shows the hill has levelled off by
		// here.
		assertEquals(320, py());
	}

	@Test
	public void wallStopsTheRun() {
		load(0);
		frames(3);
		Input.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT);
		frames(90);
		// The wall's face is at x 600; the body is 16 pixels wide.
		assertEquals(592, px());
		assertEquals(0, p.getVelX());
	}

	@Test
	public void ledgeIsPassedFromBelowAndLandedOnFromAbove() {
		load(0);
		GameObject.setPlayerPosition(336, 448);
		frames(3);
		Input.onKeyDown(KeyEvent.KEYCODE_DPAD_UP);
		int top = py();
		for (int i = 0; i < 30; i++) {
			frames(1);
			top = Math.min(top, py());
		}
		// Rising above 392 puts the feet more than 8 pixels over the ledge at 400, which shows the
		// jump passed through it from below.
		assertTrue(top < 392);
		assertEquals(400, py());
		assertEquals(0, p.moveMode);
	}

	@Test
	public void jumpOntoTheRailRidesItsSlopeAndHopsOffAtItsEnd() {
		// The rail of stage 1_1 runs from (420, 400) to (700, 412) over the wall.
		load(0);
		GameObject.setPlayerPosition(440, 448);
		frames(3);
		Input.onKeyDown(KeyEvent.KEYCODE_DPAD_UP);
		frames(1);
		// The up key is held for a single frame.
		Input.onKeyUp(KeyEvent.KEYCODE_DPAD_UP);
		int rode = 0;
		for (int i = 0; i < 120 && px() < 700; i++) {
			frames(1);
			if (p.onRail) {
				// The feet run 4 pixels under the rail, which falls 12 pixels in 280.
				assertTrue(Math.abs(py() - (404 + (px() - 420) * 12 / 280)) <= 1);
				rode++;
			}
		}
		// More than 40 frames on the rail shows the player rode it rather than just crossing it.
		assertTrue(rode > 40);
		// At the end the player hops off and lands beyond the wall.
		assertEquals(-1200, p.getVelY());
		frames(60);
		assertFalse(p.onRail);
		// The run stops where the rail ends, at x 700, and the player lands on the ground at 448.
		assertEquals(700, px());
		assertEquals(448, py());
		assertEquals(0, p.moveMode);
	}

	@Test
	public void dashPanelSpeedsThePlayerUp() {
		load(0);
		GameObject.setPlayerPosition(1700, 448);
		frames(3);
		Input.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT);
		while (px() < 1770) {
			frames(1);
		}
		// Running speed is at most 1280; the panel (x 1788-1812) sets 4000.
		assertTrue(p.groundSpeed <= 1280);
		while (px() < 1820) {
			frames(1);
		}
		// The panel sets the speed to exactly 4000, more than three times the running cap.
		assertEquals(4000, p.groundSpeed);
	}

	@Test
	public void steamVentIsAWallFromTheSideAndAFloorFromAbove() {
		load(2);
		GameObject.setPlayerPosition(520, 152);
		frames(3);
		Input.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT);
		frames(40);
		// Side 3: held at the vent's left face (x 590).
		assertEquals(583, px());
		assertTrue(p.hitRightWall);
		Input.onKeyUp(KeyEvent.KEYCODE_DPAD_RIGHT);
		GameObject.setPlayerPosition(600, 100);
		frames(20);
		// Side 1: standing on its top, 12 pixels above the ground.
		assertEquals(140, py());
		// The player stays in mode 2 until the steam starts blowing, which ends the loop.
		assertEquals(2, p.moveMode);
		// Blowing steam (from frame 96) throws the player up off it.
		for (int i = 0; i < 40 && p.moveMode == 2; i++) {
			frames(1);
		}
		assertEquals(1, p.moveMode);
		assertEquals(-1536, p.getVelY());
		frames(4);
		// Four frames at that speed take the player more than 32 pixels above the vent's top.
		assertTrue(py() < 140 - 32);
	}

	@Test
	public void restartAfterACheckpointStartsThere() {
		load(0);
		GameObject.setPlayerPosition(1190, 320);
		frames(10);
		// The checkpoint at x 1200 on the hill (touched by the body, 8 pixels either side) kept
		// this position for the restart.
		StageProgress.startRetry();
		load(0);
		assertEquals(1190, px());
		frames(5);
		// After the restart the player drops onto the hill top at 320 and stands there.
		assertEquals(320, py());
		assertEquals(0, p.moveMode);
	}

	@Test
	public void slideCarriesThePlayerOverTheGap() {
		load(6);
		frames(3);
		Input.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT);
		frames(130);
		// Touching the slide at x 660 hooked the player; it rides over the gap (700-1100) to the
		// slide's end, 8 pixels above the ground.
		assertTrue(p.carried);
		assertEquals(1100, px());
		assertEquals(152, py());
		Input.onKeyUp(KeyEvent.KEYCODE_DPAD_RIGHT);
		// Pressing down for one frame lets go of the slide, and the player falls the 8 pixels to
		// the ground at 160.
		Input.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN);
		frames(1);
		Input.onKeyUp(KeyEvent.KEYCODE_DPAD_DOWN);
		frames(20);
		assertFalse(p.carried);
		assertEquals(160, py());
		assertEquals(0, p.moveMode);
	}

	@Test
	public void stageEndLineStartsTheRunOut() {
		load(0);
		GameObject.setPlayerPosition(2300, 448);
		frames(3);
		Input.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT);
		frames(20);
		Input.onKeyUp(KeyEvent.KEYCODE_DPAD_RIGHT);
		// Past x 2400 the player runs on by itself and its run-out animation ends the stage.
		assertEquals(37, p.getAnimState());
		// The animation advances as it is drawn.
		Graphics g = new Graphics(new Canvas(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888)));
		for (int i = 0; i < 30; i++) {
			frames(1);
			GameObject.scene.paint(g);
		}
		assertTrue(StageProgress.isStageEndStarted());
	}

	@Test
	public void bossFightStartsWhenThePlayerReachesTheArena() {
		load(7);
		GameObject.setPlayerPosition(7400, 2288);
		frames(5);
		// At x 7400 the player has not yet reached the arena.
		assertFalse(GameObject.bossActive);
		GameObject.setPlayerPosition(7430, 2288);
		frames(5);
		assertTrue(GameObject.bossActive);
		// The arena: tiles 913-968 across, from 2062 down to 2308.
		assertEquals(7304, Camera.leftLimit);
		assertEquals(7744, Camera.rightLimit);
		assertEquals(2062, Camera.topLimit);
		assertEquals(2308, Camera.bottomLimit);
		frames(60);
		assertEquals(0, p.moveMode);
		assertEquals(2288, py());
		// Within 60 frames the whole view has moved inside the arena's limits.
		assertTrue(Camera.getPosition().x >= 7304 && Camera.getPosition().x + Camera.viewWidth <= 7744);
		assertTrue(Camera.getPosition().y >= 2062 && Camera.getPosition().y + Camera.viewHeight <= 2308);
	}
}
