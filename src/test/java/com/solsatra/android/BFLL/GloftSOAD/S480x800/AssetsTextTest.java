/*
 * Checks the text resources and bitmap font behind MathUtil. Every language's files must load with
 * the lines and separators the game reads, and every character must have a glyph. Text must also
 * measure, draw, recolour and align as expected in an 800x480 bitmap. Drawer.resourcePaths is
 * indexed by kind and then by language 0 to 7, and setUp loads the base font itself when no
 * earlier test has.
 */
package com.solsatra.android.BFLL.GloftSOAD.S480x800;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AssetsTextTest {
	// Every string id the code draws.
	private static final int[] STRING_IDS = { 1, 2, 4, 5, 6, 7, 8, 9, 11, 12, 48, 54, 55, 56, 57, 58, 62, 63, 64, 65,
			66, 77, 78, 79, 80, 81, 82, 83, 84, 85, 136, 145, 148, 149, 154, 157, 158, 159, 160, 161, 162, 163, 164,
			165, 166, 169, 170 };
	private Bitmap frame;
	private Graphics g;

	@Before
	public void setUp() throws Exception {
		ResourceLoader.init(RuntimeEnvironment.getApplication());
		// MathUtil loads its fonts once; an earlier test may have touched it before init.
		if (MathUtil.baseFont == null)
			MathUtil.baseFont = new BmfFont("/SA_system_font.bmf");
		frame = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
		g = new Graphics(new Canvas(frame));
	}

	@Test
	public void everyTextFileLoadsWithTheLinesItsUsersRead() {
		for (int lang = 0; lang < 8; lang++) {
			String[] strings = MathUtil.loadLines(Drawer.resourcePaths[0][lang]);
			// 171 lines cover the largest id drawn, 170.
			assertTrue(strings.length >= 171);
			for (int id : STRING_IDS)
				assertTrue(Drawer.resourcePaths[0][lang] + " " + id, strings[id].length() > 0);
			// Records split id 48 into five labels at single spaces.
			assertEquals(5, strings[48].split(" ").length);
			assertTrue(MathUtil.loadLines(Drawer.resourcePaths[1][lang]).length >= 1);
			assertTrue(MathUtil.loadLines(Drawer.resourcePaths[2][lang]).length >= 1);
			String[] staff = MathUtil.loadLines(Drawer.resourcePaths[3][lang]);
			// Line 18 is paged four names at a time into three pages.
			assertTrue(staff.length >= 19);
			assertEquals(12, staff[18].split("\\|").length);
			assertTrue(MathUtil.loadLines(Drawer.resourcePaths[4][lang]).length >= 1);
		}
	}

	@Test
	public void everyCharacterOfTheTextFilesHasAGlyph() {
		for (String[] kind : Drawer.resourcePaths)
			for (String path : kind)
				for (String line : MathUtil.loadLines(path))
					for (char c : line.toCharArray())
						assertTrue(path + " '" + c + "'", MathUtil.baseFont.glyphIndex(c) >= 0);
		// glyphIndex answers -1 for a character outside the font, the value the loop above must
		// never see.
		assertEquals(-1, MathUtil.baseFont.glyphIndex('\u3002'));
	}

	@Test
	public void fontMeasuresAndDrawsLatinTurkishAndCyrillic() {
		for (String line : new String[] { "Quit", "Çıkış İğ", "Выход" }) {
			frame.eraseColor(Color.BLACK);
			// Each string must be wider than 4 units per character, e.g. more than 16 for Quit.
			assertTrue(MathUtil.stringWidth(0, line) > line.length() * 4);
			MathUtil.drawTextAligned(g, line, 10, 10, 20);
			assertTrue(line, countNear(0xFFFFFF, 20, 20, 200, 40) > 20);
		}
		// Wider text measures wider.
		assertTrue(MathUtil.stringWidth(0, "ЖЖЖЖ") > MathUtil.stringWidth(0, "Ж"));
	}

	@Test
	public void recolouredFontDrawsInItsPalette() throws Exception {
		BmfFont red = MathUtil.baseFont.recolor(new ColorTable(MathUtil.redColors));
		assertEquals(MathUtil.baseFont.glyphRects, red.glyphRects);
		frame.eraseColor(Color.BLACK);
		MathUtil.redFont = red;
		// setFont(4) takes effect for the next draw only, so redFont must be assigned first.
		MathUtil.setFont(4);
		MathUtil.drawTextAligned(g, "HHHH", 10, 10, 20);
		assertTrue(countNear(0xFF0000, 20, 20, 120, 40) > 20);
		assertEquals(0, countNear(0xFFFFFF, 20, 20, 120, 40));
		// After one draw the next text is in the base colours again.
		MathUtil.drawTextAligned(g, "HHHH", 10, 60, 20);
		assertTrue(countNear(0xFFFFFF, 20, 120, 120, 40) > 20);
	}

	@Test
	public void anchorsCentreAndRightAlignTheMeasuredLine() {
		int width = MathUtil.stringWidth(0, "Menu");
		frame.eraseColor(Color.BLACK);
		MathUtil.drawTextAligned(g, "Menu", 200, 10, 17);
		int left = firstLitColumn();
		// Centred, the line starts half its width, rounded up, left of 400 (the doubled x); e.g.
		// width 60 puts it at 370, within a tolerance of 6.
		assertTrue(Math.abs(left - (400 - (width + 1 >> 1))) <= 6);
		frame.eraseColor(Color.BLACK);
		MathUtil.drawTextAligned(g, "Menu", 200, 10, 24);
		// Right-aligned, the line ends at 400, so it starts a full width to the left of it.
		assertTrue(Math.abs(firstLitColumn() - (400 - width)) <= 6);
		assertNotEquals(left, firstLitColumn());
	}

	/**
	 * Scans columns left to right over the top 100 rows for a red channel above 128, and answers
	 * -1 if there is none.
	 */
	private int firstLitColumn() {
		for (int x = 0; x < 800; x++)
			for (int y = 0; y < 100; y++)
				if (Color.red(frame.getPixel(x, y)) > 128)
					return x;
		return -1;
	}

	// Pixels within a small distance of the given colour.
	private int countNear(int rgb, int x0, int y0, int w, int h) {
		int n = 0;
		for (int x = x0; x < x0 + w; x++)
			for (int y = y0; y < y0 + h; y++) {
				int p = frame.getPixel(x, y);
				// Sums the absolute differences of the three channels and counts a pixel below 40;
				// e.g. (250, 250, 250) is 15 from white and counts.
				if (Math.abs(Color.red(p) - (rgb >> 16 & 255)) + Math.abs(Color.green(p) - (rgb >> 8 & 255))
						+ Math.abs(Color.blue(p) - (rgb & 255)) < 40)
					n++;
			}
		return n;
	}
}
