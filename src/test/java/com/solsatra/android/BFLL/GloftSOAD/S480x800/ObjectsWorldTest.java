/*
 * Builds stage 0 with GameObject.enter, adds single objects through placed, sets the player's
 * position directly, and calls checkCollisions or update methods by hand instead of running the
 * frame loop. Positions are in units of 1/64 px, hence the << 6 on pixel values. Sprite.nextTick
 * advances the tick that timed objects read, so tests that need motion call it before each update.
 */
package com.solsatra.android.BFLL.GloftSOAD.S480x800;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The stage objects reacting to the player through the world's collision check and update.
 */
@RunWith(RobolectricTestRunner.class)
public class ObjectsWorldTest {

	private Player player;

	@Before
	public void setUp() {
		ResourceLoader.init(RuntimeEnvironment.getApplication());
		Drawer.headerAnim = new Animation("/animation/all_status");
		Player.resetScore();
		// Builds stage 0 and the player used by the tests below.
		GameObject.enter(0, 0, false);
		player = GameObject.player;
	}

	// Feet at (x, y) in units, on the ground.
	private void standAt(int x, int y) {
		player.moveMode = 0;
		player.setX(x);
		player.setY(y);
		// The hitbox is recomputed after each move, because collisions test the hitbox, not the
		// position.
		player.updateHitbox();
	}

	private static GameObject placed(GameObject o) {
		// Bounds are derived from the position before the object joins the world, since collisions
		// test bounds.
		o.updateBounds(o.posX, o.posY);
		GameObject.addEntity(o);
		return o;
	}

	@Test
	public void dashPanelSetsSpeedOncePerContact() {
		placed(new AccelerateOverlay(31, 100, 100, 1, 0, 0, 0));
		standAt(100 << 6, 100 << 6);
		GameObject.checkCollisions(player);
		// Standing on the panel sets the ground speed to 4000.
		assertEquals(4000, player.groundSpeed);

		// Still on the panel: no second boost.
		player.groundSpeed = 0;
		GameObject.checkCollisions(player);
		assertEquals(0, player.groundSpeed);

		// Off the panel and back on: it boosts again.
		standAt(200 << 6, 100 << 6);
		GameObject.checkCollisions(player);
		standAt(100 << 6, 100 << 6);
		GameObject.checkCollisions(player);
		assertEquals(4000, player.groundSpeed);

		// A panel with no horizontal offset is flipped and boosts left.
		placed(new AccelerateOverlay(31, 300, 100, 0, 0, 0, 0));
		standAt(300 << 6, 100 << 6);
		GameObject.checkCollisions(player);
		assertEquals(-4000, player.groundSpeed);
	}

	@Test
	public void slideCarriesPlayerUntilJump() {
		// Slide 4096 units (64 px) long from x 100 px; its rail is 512 units tall from y 100 px.
		GameObject slide = placed(new SlideMenuItem(12, 100, 100, 0, 0, 0, 4096));
		// The player starts 8 px (512 units) into the slide, with feet 4 px (256 units) down its
		// rail.
		int startX = (100 << 6) + 512;
		standAt(startX, (100 << 6) + 256);
		GameObject.checkCollisions(player);
		assertTrue(player.carried);
		assertEquals(25, player.getAnimState());

		GameObject.updateWorld();
		// One update carries the player 300 units right and snaps the feet to the slide's top at
		// 100 << 6.
		assertEquals(startX + 300, player.getX());
		assertEquals(100 << 6, player.getPosY());

		// The ride stops at the slide's right end.
		for (int i = 0; i < 20; i++) {
			GameObject.updateWorld();
		}
		assertEquals(slide.bounds.right, player.getX());

		Input.onKeyDown(KeyEvent.KEYCODE_DPAD_UP);
		GameObject.updateWorld();
		assertFalse(player.carried);
		assertEquals(1, player.moveMode);
		// UP jumps off the slide: the player leaves it airborne (moveMode 1), moving up at 1700.
		assertEquals(-1700, player.getVelY());
	}

	@Test
	public void risingMagmaHurtsPlayer() {
		MagmaEffect magma = (MagmaEffect) placed(new MagmaEffect(10, 300, 100, 0, 0, 0, 0));
		int startY = magma.posY;
		// Player 20 px above the magma, out of reach until it rises; with rings the hit is not fatal.
		Player.addCoins(5);
		// Feet 1280 units (20 px) higher than startY - 640.
		standAt(300 << 6, startY - 640 - 1280);
		GameObject.checkCollisions(player);
		assertTrue(player.getAnimState() != 12);
		// The shared cycle may be waiting first; it rises within its 64-tick wait.
		for (int i = 0; i < 200 && player.getAnimState() != 12; i++) {
			// Each round runs the shared magma tick, then this magma's own update, then a
			// collision check.
			Sprite.nextTick();
			MagmaEffect.tick();
			magma.update();
			GameObject.checkCollisions(player);
		}
		assertTrue(magma.posY < startY);
		assertEquals(12, player.getAnimState());
	}

	@Test
	public void boss3TakesHitsAndIsDefeated() {
		Boss3 boss = (Boss3) placed(new Boss3(13, 7528, 2176, 0, 0, 0, 0));
		// 475136 units is 7424 px, 104 px left of the boss at 7528.
		player.setX(475136);
		player.updateHitbox();
		int hits = 0;
		for (int frame = 0; frame < 4000 && !hasBoatEffect(); frame++) {
			Sprite.nextTick();
			boss.update();
			// A spinning player in the air: a hit bounces it back.
			player.moveMode = 1;
			player.setAnimState(4);
			player.velX = 500;
			player.velY = 500;
			boss.onCollision(player, 1);
			if (player.velX == -500) {
				hits++;
				// The BoatEffect appears only with the eighth hit.
				assertEquals(hits == 8, hasBoatEffect());
			}
		}
		assertEquals(8, hits);
		assertTrue(GameObject.bossActive);

		// The parts fall, the pod starts and the defeat is scored.
		for (int frame = 0; frame < 400 && GameObject.bossActive; frame++) {
			Sprite.nextTick();
			// Copied first, because updates may add or remove objects from the list being walked.
			Object[] objects = GameObject.objects.toArray();
			for (int i = 0; i < objects.length; i++) {
				((GameObject) objects[i]).update();
			}
		}
		assertFalse(GameObject.bossActive);
		// From a reset score of 0 the defeat is worth 1000.
		assertEquals(1000, Player.getScore());
	}

	@Test
	public void boss3HurtsOnlyOnceTheFightRuns() {
		Boss3 boss = (Boss3) placed(new Boss3(13, 7528, 2176, 0, 0, 0, 0));
		Player.addCoins(5);
		// At 7000 px, away from the arena, 200 frames of contact neither hurt nor start the fight.
		player.setX(7000 << 6);
		for (int frame = 0; frame < 200; frame++) {
			Sprite.nextTick();
			boss.update();
			boss.onCollision(player, 1);
		}
		assertTrue(player.getAnimState() != 12);
		assertFalse(GameObject.bossActive);

		// Reaching the arena starts the intro; contact hurts once the passes run.
		player.setX(475136);
		int frame = 0;
		for (; frame < 1000 && player.getAnimState() != 12; frame++) {
			Sprite.nextTick();
			boss.update();
			boss.onCollision(player, 1);
		}
		assertTrue(GameObject.bossActive);
		assertEquals(12, player.getAnimState());
		// The first hurt comes only after more than 100 frames, once the intro has run.
		assertTrue(frame > 100);
	}

	private static boolean hasBoatEffect() {
		for (int i = 0; i < GameObject.objects.size(); i++) {
			if (GameObject.objects.elementAt(i) instanceof BoatEffect) {
				return true;
			}
		}
		return false;
	}
}
