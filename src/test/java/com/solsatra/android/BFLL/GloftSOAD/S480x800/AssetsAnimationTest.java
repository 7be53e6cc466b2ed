/*
 * Tests Animation and Sprite against the packaged animation files, drawing through Graphics into a
 * white 800x480 bitmap. A sprite's frame advances in update at most once per global tick, which
 * Sprite.nextTick moves on, so the tick helper calls update first. The checks expect drawing at
 * (x, y) to appear around (2x, 2y) in the bitmap.
 */
package com.solsatra.android.BFLL.GloftSOAD.S480x800;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AssetsAnimationTest {
	private static final int WHITE = 0xFFFFFFFF;
	private Bitmap frame;
	private Graphics g;

	@Before
	public void setUp() {
		ResourceLoader.init(RuntimeEnvironment.getApplication());
		frame = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
		frame.eraseColor(WHITE);
		g = new Graphics(new Canvas(frame));
	}

	@Test
	public void advancesOncePerTickHoweverOftenDrawn() {
		// all_status action 0 shows every frame for one tick.
		Sprite sprite = new Animation("/animation/all_status").newSprite();
		sprite.draw(g, 10, 10);
		sprite.draw(g, 10, 10);
		// Two draws in the same tick move nothing, and this tick's one update moves frame 0 to 1;
		// only after nextTick does the next update advance again.
		sprite.update();
		assertEquals(1, sprite.getFrame());
		Sprite.nextTick();
		sprite.update();
		sprite.draw(g, 10, 10);
		assertEquals(2, sprite.getFrame());
		// A frozen sprite keeps frame 2 through a new tick.
		sprite.setFrozen(true);
		Sprite.nextTick();
		sprite.update();
		assertEquals(2, sprite.getFrame());
	}

	@Test
	public void anActionPlayedOnceFinishesOnItsLastFrameAndALoopWraps() {
		// magma: 8 frames of 4 ticks, played once.
		Sprite magma = new Animation("/animation/magma").createSprite(0, false, 0);
		// Frame 0 holds for four ticks, so frame 1 shows after the fourth.
		for (int tick = 0; tick < 4; tick++) {
			assertEquals(0, magma.getFrame());
			tick(magma);
		}
		assertEquals(1, magma.getFrame());
		// Eight frames of 4 ticks take 32 ticks: after 31 the last frame is still running, and the
		// 32nd finishes it.
		for (int tick = 4; tick < 31; tick++)
			tick(magma);
		assertFalse(magma.isFinished());
		tick(magma);
		assertTrue(magma.isFinished());
		// More ticks leave the sprite on frame 7, the last one.
		for (int tick = 0; tick < 10; tick++)
			tick(magma);
		assertEquals(7, magma.getFrame());
		magma.restart();
		assertFalse(magma.isFinished());
		assertEquals(0, magma.getFrame());

		// steam loops, so after frame 1 it wraps to 0 and never finishes.
		Sprite steam = new Animation("/animation/steam").createSprite(0, true, 0);
		tick(steam);
		assertEquals(1, steam.getFrame());
		tick(steam);
		assertEquals(0, steam.getFrame());
		assertFalse(steam.isFinished());
	}

	@Test
	public void setActionKeepsTheCurrentActionRunning() {
		// pod_boat action 1: four frames of 4 ticks.
		Sprite boat = new Animation("/animation/pod_boat").createSprite(1, false, 0);
		for (int tick = 0; tick < 5; tick++)
			tick(boat);
		assertEquals(1, boat.getFrame());
		// Asking for the running action does not restart it, while a different action starts at
		// frame 0.
		boat.setAction(1);
		assertEquals(1, boat.getFrame());
		boat.setAction(0);
		assertEquals(0, boat.getFrame());
	}

	@Test
	public void mirroredFrameLandsOnTheOtherSideOfItsAnchor() {
		// all_status frame 117 (panel bottom) reaches 180 right and 24 up from its anchor.
		Sprite piece = new Animation("/animation/all_status").newSprite();
		piece.setFrame(117);
		piece.draw(g, 200, 100);
		// Unmirrored, the piece lies right of the anchor at x 400 and above y 200; transform 2
		// flips it to the left side.
		assertNotEquals(WHITE, frame.getPixel(404, 190));
		assertEquals(WHITE, frame.getPixel(396, 190));
		assertEquals(WHITE, frame.getPixel(404, 202));
		frame.eraseColor(WHITE);
		piece.setTransform(2);
		piece.setFrame(117);
		piece.draw(g, 200, 100);
		assertNotEquals(WHITE, frame.getPixel(396, 190));
		assertEquals(WHITE, frame.getPixel(404, 190));
		piece.setVisible(false);
		frame.eraseColor(WHITE);
		piece.draw(g, 200, 100);
		assertEquals(WHITE, frame.getPixel(396, 190));
	}

	@Test
	public void zoneImageDrawsTheSameFramesInItsOwnColours() {
		Image zone = Image.createImage(ResourceLoader.getResourceAsStream("/animation/water_fall_5.png"));
		new Animation("/animation/water_fall").newSprite().draw(g, 100, 100);
		int normal = frame.getPixel(200, 200);
		// The same sprite data drawn from the second image must cover the same spot in a different
		// colour.
		new Animation(zone, "/animation/water_fall").newSprite().draw(g, 300, 100);
		int zoned = frame.getPixel(600, 200);
		assertNotEquals(WHITE, normal);
		assertNotEquals(WHITE, zoned);
		assertNotEquals(normal, zoned);
	}

	@Test
	public void playerHasEveryActionItsStatesUse() {
		Sprite player = new Animation("/animation/player").newSprite();
		for (int action = 0; action <= 50; action++) {
			frame.eraseColor(WHITE);
			// Every action from 0 to 50 must draw something at (400, 390), just above the anchor's
			// doubled position (400, 400).
			player.play(g, action, 200, 200, false, 0);
			assertNotEquals("action " + action, WHITE, frame.getPixel(400, 390));
		}
	}

	private static void tick(Sprite sprite) {
		// update runs before nextTick, so each call advances a sprite at most once.
		sprite.update();
		Sprite.nextTick();
	}
}
