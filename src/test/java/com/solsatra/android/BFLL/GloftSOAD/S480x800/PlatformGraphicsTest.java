/*
 * Checks the Graphics and Image wrappers against an 800x480 bitmap that is erased to white before
 * each test, reading the result back with getPixel. Test images are built by encoding a small
 * bitmap to PNG and decoding it through Image.createImage. Colours are compared as exact ARGB
 * values, except for the blended pixel, which gets a small tolerance.
 */
package com.solsatra.android.BFLL.GloftSOAD.S480x800;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlatformGraphicsTest {
	private static final int RED = 0xFFFF0000;
	private static final int BLUE = 0xFF0000FF;
	private static final int WHITE = 0xFFFFFFFF;

	private Bitmap frame;
	private Graphics g;

	@Before
	public void setUp() {
		frame = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
		frame.eraseColor(WHITE);
		g = new Graphics(new Canvas(frame));
	}

	/** A 4x2 picture through PNG: the left half red, the right half blue. */
	private static Image redBlue() {
		Bitmap b = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
		b.eraseColor(RED);
		for (int y = 0; y < 2; y++) {
			b.setPixel(2, y, BLUE);
			b.setPixel(3, y, BLUE);
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.PNG, 100, png);
		return Image.createImage(new ByteArrayInputStream(png.toByteArray()));
	}

	@Test
	public void mirroredRegionLandsWhereItsAnchorSays() {
		Image image = redBlue();
		// VCENTER|RIGHT at (100, 50): the region covers x 96..99, y 49..50, mirrored.
		g.drawRegion(image, 0, 0, 4, 2, 2, 100, 50, 10);
		// Mirrored, blue comes out on the left (x 96-97) and red on the right (98-99); white at x
		// 100 shows the anchor point itself is not drawn on.
		assertEquals(BLUE, frame.getPixel(96, 49));
		assertEquals(BLUE, frame.getPixel(97, 50));
		assertEquals(RED, frame.getPixel(99, 50));
		assertEquals(WHITE, frame.getPixel(100, 50));
		assertEquals(WHITE, frame.getPixel(95, 50));
		assertEquals(WHITE, frame.getPixel(97, 48));

		// Rotated 90 degrees the region is 2 wide and 4 high: TOP|LEFT at (200, 100), red on top.
		g.drawRegion(image, 0, 0, 4, 2, 5, 200, 100, 20);
		// The source's 2 rows become 2 columns: red source columns 0-1 fill y 100-101, blue
		// columns 2-3 fill y 102-103.
		assertEquals(RED, frame.getPixel(200, 100));
		assertEquals(RED, frame.getPixel(201, 101));
		assertEquals(BLUE, frame.getPixel(201, 103));
		assertEquals(WHITE, frame.getPixel(202, 100));
		assertEquals(WHITE, frame.getPixel(200, 104));
	}

	@Test
	public void aClipReplacesTheLastAndTheResetRestoresTheFrame() {
		g.setClip(0, 0, 10, 10);
		// The second clip replaces the first; intersecting the two would leave nothing red at all.
		g.setClip(20, 20, 10, 10);
		// The colour is given as RGB with no alpha and is drawn opaque.
		g.setColor(0xFF0000);
		g.fillRect(0, 0, 800, 480);
		assertEquals(WHITE, frame.getPixel(5, 5));
		assertEquals(RED, frame.getPixel(25, 25));
		// The clip spans x 20-29, so 31 stays white.
		assertEquals(WHITE, frame.getPixel(31, 25));

		g.setClip(0, 0, 800, 480);
		g.setColor(0x0000FF);
		g.fillRect(0, 0, 800, 480);
		assertEquals(BLUE, frame.getPixel(5, 5));
		assertEquals(BLUE, frame.getPixel(799, 479));
	}

	@Test
	public void nullImageEmptyRegionAndOverrunDrawNothingOutside() {
		// A null image and a 0x0 region are skipped without throwing.
		g.drawRegion(null, 0, 0, 0, 0, 0, 10, 10, 3);
		g.drawImage(null, 10, 10, 3);
		g.drawRegion(redBlue(), 0, 0, 0, 0, 0, 10, 10, 20);
		assertEquals(WHITE, frame.getPixel(10, 10));
		// A source running past the image is cut to it.
		g.drawRegion(redBlue(), 2, 0, 2, 8, 0, 300, 300, 20);
		assertEquals(BLUE, frame.getPixel(301, 301));
		assertEquals(WHITE, frame.getPixel(300, 302));
	}

	@Test
	public void drawRgbBlendsByAlpha() {
		int[] pixels = new int[4];
		// Alpha 0x80 is about half, so red over white keeps red at 0xFF and brings blue down to
		// about 0x7F.
		java.util.Arrays.fill(pixels, 0x80FF0000);
		// Offset 0, scan length 2, a 2x2 block at (40, 40) with alpha on; x 42 is past its width.
		g.drawRGB(pixels, 0, 2, 40, 40, 2, 2, true);
		int c = frame.getPixel(41, 41);
		assertEquals(0xFF, c >>> 16 & 0xFF);
		assertEquals(0x7F, c & 0xFF, 2);
		assertEquals(WHITE, frame.getPixel(42, 41));
	}

	@Test
	public void missingAssetAndBadPictureGiveNull() {
		ResourceLoader.init(RuntimeEnvironment.getApplication());
		// A missing asset and undecodable bytes both give null rather than an exception, and so
		// does createImage on the null stream of a missing file.
		assertNotNull(ResourceLoader.getResourceAsStream("/sound/sfx_0.wav"));
		assertNull(ResourceLoader.getResourceAsStream("/title/no_such_file.png"));
		assertNull(Image.createImage(new ByteArrayInputStream(new byte[] {1, 2, 3})));
		assertNull(Image.createImage(ResourceLoader.getResourceAsStream("/title/no_such_file.png")));
	}
}
