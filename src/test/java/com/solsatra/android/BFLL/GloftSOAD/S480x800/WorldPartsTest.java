/*
 * Checks stage 1_1's tile collision, camera limits and lost rings through the real world update.
 * setUp loads stage 0 by calling StageProgress.advanceStep until it reports the load finished,
 * then every case advances time with frames(). TileMap.probe fills one shared TileProbe for a
 * single 8-pixel tile, and the probe's queries then read that tile. The camera and ring cases move
 * the player directly and compare camera or object positions after a fixed number of frames.
 */
package com.solsatra.android.BFLL.GloftSOAD.S480x800;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The tile map's shapes, the camera's limits and the rings the player loses, on stage 1_1.
 */
@RunWith(RobolectricTestRunner.class)
public class WorldPartsTest {
	/**
	 * Reused by every probe call; each TileMap.probe overwrites what it holds.
	 */
	private final TileProbe probe = new TileProbe();

	@Before
	public void setUp() {
		ResourceLoader.init(RuntimeEnvironment.getApplication());
		Drawer.headerAnim = new Animation("/animation/all_status");
		Input.setEnabled(true);
		Input.clear();
		StageProgress.setCurrentStage(0);
		// advanceStep returns true once loading is done; the 400 cap keeps a load that never
		// finishes from hanging.
		for (int i = 0; i < 400 && !StageProgress.advanceStep(); i++) {
		}
	}

	private static void frames(int n) {
		for (int i = 0; i < n; i++) {
			// One frame is a world update followed by Input.endFrame, in that order.
			GameObject.updateWorld();
			Input.endFrame();
		}
	}

	/**
	 * Counts both the rings placed by the stage and rings the player has dropped.
	 */
	private static int rings() {
		int n = 0;
		for (int i = 0; i < GameObject.objects.size(); i++) {
			n += GameObject.objects.elementAt(i) instanceof Rings ? 1 : 0;
		}
		return n;
	}

	@Test
	public void probeGivesSlopeHeightsAngleWallsLedgesAndEmptyOutside() {
		// The hill's first tile (x 800-807, row 55): empty at its left, 4 solid rows at its right.
		TileMap.probe(100, 55, 1, probe);
		assertEquals(-1, probe.surfaceY(800));
		assertEquals(4, probe.surfaceY(807));
		// A flat heading of 0 over this tile comes back as the hill's angle, 333.
		assertEquals(333, probe.slopeAngle(0));
		assertFalse(probe.facesDown(807, 0));
		assertEquals(3, probe.surfaceX(446));
		// Under it a full block, which turns the heading to the nearest right angle.
		TileMap.probe(100, 56, 1, probe);
		assertEquals(0, probe.surfaceY(803));
		assertEquals(0, probe.slopeAngle(333));
		assertEquals(90, probe.slopeAngle(80));
		// Every one of the full block's 8 rows is solid.
		assertEquals(8, probe.rowSolidCount(450));
		// The wall at x 600 and the ledge at y 400.
		TileMap.probe(75, 52, 1, probe);
		assertEquals(0, probe.surfaceX(416));
		assertFalse(probe.passThrough);
		TileMap.probe(40, 50, 1, probe);
		assertTrue(probe.passThrough);
		assertEquals(0, probe.surfaceY(320));
		// Outside the map every tile is empty.
		TileMap.probe(-1, 55, 1, probe);
		assertEquals(-1, probe.surfaceY(0));
		assertEquals(-1, probe.surfaceX(0));
		// Outside the map the heading passed in comes back unchanged, as 123 does here.
		assertEquals(123, probe.slopeAngle(123));
		assertFalse(probe.passThrough);
		TileMap.probe(320, 60, 0, probe);
		assertEquals(-1, probe.surfaceY(7));
		// Row 64 starts at y 512, the bottom edge the camera case below holds the view to.
		TileMap.probe(10, 64, 0, probe);
		assertEquals(-1, probe.surfaceY(7));
	}

	@Test
	public void cameraFollowsInsideItsLimitsAndCentresANarrowSpan() {
		frames(5);
		// At the start the view is held by the map's left and bottom edges.
		assertEquals(0, Camera.getPosition().x);
		// The view's bottom is held at y 512.
		assertEquals(512 - Camera.viewHeight, Camera.getPosition().y);
		GameObject.setPlayerPosition(1200, 320);
		frames(20);
		// The view is centred on the player: 1200 minus half the view width.
		assertEquals(1200 - Camera.viewWidth / 2, Camera.getPosition().x);
		// A span of 200 is narrower than the 400-pixel view: the view is centred on it.
		Camera.setMinX(1100);
		Camera.setMaxX(1300);
		frames(10);
		// Centring on the span gives its midpoint minus half the view: (1100 + 1300) / 2 - 200 =
		// 1000.
		assertEquals(1000, Camera.getPosition().x);
		Camera.setMinX(1250);
		Camera.setMaxX(2000);
		frames(10);
		// The player at 1200 would give 1000, but the left limit holds the view at 1250.
		assertEquals(1250, Camera.getPosition().x);
		// A locked view stays; reset() unlocks it and restores the map's limits.
		Camera.setLocked(true);
		GameObject.setPlayerPosition(1900, 448);
		frames(10);
		assertEquals(1250, Camera.getPosition().x);
		Camera.reset();
		frames(10);
		// Unlocked and back on the map's limits, the view centres on 1900 again.
		assertEquals(1900 - Camera.viewWidth / 2, Camera.getPosition().x);
	}

	@Test
	public void lostRingsScatterLandAndCanBeCaughtAgain() {
		Player p = GameObject.player;
		GameObject.setPlayerPosition(2200, 448);
		frames(5);
		// Taken after the player has settled, so only the stage's own rings are counted.
		int placed = rings();
		Player.addCoins(5);
		// With 5 coins the hit scatters 5 rings rather than killing the player.
		p.hurt();
		assertFalse(p.dying);
		assertEquals(placed + 5, rings());
		// Scattered rings are appended to the end of the object list.
		int first = GameObject.objects.size() - 5;
		Rings[] lost = new Rings[5];
		for (int i = 0; i < 5; i++) {
			lost[i] = (Rings) GameObject.objects.elementAt(first + i);
		}
		// Out of the player's reach, they fly, bounce and come to rest on the ground.
		GameObject.setPlayerPosition(1000, 320);
		frames(60);
		for (int i = 0; i < 5; i++) {
			assertTrue(GameObject.objects.contains(lost[i]));
			// Positions are in 1/64 pixel, so >> 6 gives pixels; 448 is the ground here.
			assertEquals(448, lost[i].posY >> 6);
			assertTrue(Math.abs((lost[i].posX >> 6) - 2200) < 240);
		}
		GameObject.setPlayerPosition(lost[0].posX >> 6, 448);
		frames(2);
		assertFalse(GameObject.objects.contains(lost[0]));
		// With the one coin caught, the next hit scatters it instead of killing.
		GameObject.setPlayerPosition(1000, 320);
		frames(40);
		p.hurt();
		assertFalse(p.dying);
		// 4 rings left from the first hit plus the 1 just scattered again: placed + 5.
		assertEquals(placed + 5, rings());
		// Lost rings vanish after a while.
		frames(200);
		// After 200 more frames every dropped ring is gone and only the placed ones remain.
		assertEquals(placed, rings());
	}
}
