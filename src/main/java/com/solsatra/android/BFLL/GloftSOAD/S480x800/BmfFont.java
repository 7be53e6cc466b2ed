/*
 * Turns a TrueType resource into a packed glyph atlas at load time. The constructor copies the
 * font to a temporary file so Typeface can read it. It then measures every character of CHARS at
 * TEXT_SIZE pixels, lays the cells out left to right in rows one font height tall, and renders
 * them. recolor shares all measurements and only paints a new atlas. glyphIndex gives the index
 * that every table uses for a char.
 */
package com.solsatra.android.BFLL.GloftSOAD.S480x800;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmap font for MathUtil, built at load from the TrueType file at the given path. Glyphs of
 * CHARS are packed into one atlas of at most 512 x 512 screen pixels; each glyph is a cell
 * font height tall, drawn with its top at the text top. The atlas uses a 4-entry palette:
 * 0 background (transparent), 1 upper fill, 2 lower fill, 3 outline.
 */
public final class BmfFont {
	private static final int TEXT_SIZE = 22;
	/**
	 * Blank pixels around each glyph, which leave room for the 3-pixel outline stroke.
	 */
	private static final int PAD = 2;
	private static final int ATLAS_SIZE = 512;
	/**
	 * White upper and lower fill with a black outline; entry 0 is never read, so the background
	 * stays transparent.
	 */
	private static final int[] BASE_COLORS = { 0, 0xFFFFFF, 0xFFFFFF, 0x000000 };
	// Latin, Latin-1, Latin Extended-A (Turkish and others), Cyrillic and common punctuation.
	private static final String CHARS = range(0x20, 0x7E) + range(0xA0, 0x17F) + range(0x400, 0x45F)
			+ "\u2013\u2014\u2018\u2019\u201A\u201C\u201D\u201E\u2022\u2026\u20AC\u2116\u2122";

	public int height;
	public int[] advances;
	public int[] offsetsX;
	public int[] offsetsY;
	// x (9 bits), y (9 bits), width (7 bits), height (7 bits), as MathUtil unpacks them.
	public int[] glyphRects;
	public Image atlas;
	private Typeface typeface;
	private int atlasHeight;
	private int baseline;

	public BmfFont(String path) throws IOException {
		InputStream in = ResourceLoader.getResourceAsStream(path);
		// A missing resource becomes an IOException whose message is the path.
		if (in == null)
			throw new IOException(path);
		// Typeface.createFromFile needs a file, so the bytes are copied to one. It is deleted as
		// soon as the typeface exists.
		File file = File.createTempFile("font", ".ttf");
		FileOutputStream out = new FileOutputStream(file);
		byte[] buffer = new byte[8192];
		for (int n = in.read(buffer); n > 0; n = in.read(buffer))
			out.write(buffer, 0, n);
		out.close();
		in.close();
		typeface = Typeface.createFromFile(file);
		file.delete();
		Paint paint = paint();
		Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
		// ascent is negative. For example, ascent -20 and descent 5 give baseline 2 + 20 = 22 and
		// height 5 + 20 + 4 = 29.
		baseline = PAD - metrics.ascent;
		height = metrics.descent - metrics.ascent + 2 * PAD;
		int count = CHARS.length();
		advances = new int[count];
		offsetsX = new int[count];
		offsetsY = new int[count];
		glyphRects = new int[count];
		Rect bounds = new Rect();
		int x = 0;
		int y = 0;
		for (int i = 0; i < count; i++) {
			String s = CHARS.substring(i, i + 1);
			advances[i] = Math.round(paint.measureText(s));
			paint.getTextBounds(s, 0, 1, bounds);
			// A glyph that reaches left of its origin moves the cell start further left. For
			// example, bounds.left -1 gives left -3. With advance 12 and bounds.right 13, the
			// width is 13 + 2 + 3 = 18.
			int left = Math.min(0, bounds.left) - PAD;
			int width = Math.max(1, Math.max(advances[i], bounds.right) + PAD - left);
			// A cell that would cross the 512-pixel edge starts the next row instead.
			if (x + width > ATLAS_SIZE) {
				x = 0;
				y += height;
			}
			offsetsX[i] = left;
			// For example, x 100, y 29, width 18 and height 29 pack as 100 | 29 << 9 | 18 << 18 |
			// 29 << 25.
			glyphRects[i] = x | y << 9 | width << 18 | height << 25;
			x += width;
		}
		atlasHeight = y + height;
		// y has to fit its 9 bits and height its 7, as the packed rectangles require.
		if (atlasHeight > ATLAS_SIZE || height > 127)
			throw new IOException("font atlas too large");
		atlas = render(new ColorTable(BASE_COLORS));
	}

	/**
	 * The arrays are shared with the source font, not copied.
	 */
	private BmfFont(BmfFont font) {
		height = font.height;
		advances = font.advances;
		offsetsX = font.offsetsX;
		offsetsY = font.offsetsY;
		glyphRects = font.glyphRects;
		typeface = font.typeface;
		atlasHeight = font.atlasHeight;
		baseline = font.baseline;
	}

	// A font sharing these glyph tables, its atlas drawn in the given palette.
	public BmfFont recolor(ColorTable palette) throws IOException {
		BmfFont font = new BmfFont(this);
		font.atlas = render(palette);
		return font;
	}

	public int glyphIndex(char c) {
		// CHARS is sorted, so a binary search finds the glyph; -1 when there is none.
		int low = 0;
		int high = CHARS.length() - 1;
		while (low <= high) {
			// + binds tighter than >>>, so this is (low + high) >>> 1. The unsigned shift keeps
			// the midpoint correct even if the sum overflows.
			int mid = low + high >>> 1;
			char m = CHARS.charAt(mid);
			if (m < c)
				low = mid + 1;
			else if (m > c)
				high = mid - 1;
			else
				return mid;
		}
		return -1;
	}

	private Paint paint() {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTypeface(typeface);
		paint.setTextSize(TEXT_SIZE);
		return paint;
	}

	private Image render(ColorTable palette) throws IOException {
		Bitmap bitmap = Bitmap.createBitmap(ATLAS_SIZE, atlasHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = paint();
		for (int i = 0; i < glyphRects.length; i++) {
			String s = CHARS.substring(i, i + 1);
			int rect = glyphRects[i];
			int cellX = rect & 0x1FF;
			int cellY = rect >> 9 & 0x1FF;
			int x = cellX - offsetsX[i];
			int y = cellY + baseline;
			canvas.save();
			// Clipping to the cell keeps the outline and fill from spilling into the next glyph.
			canvas.clipRect(cellX, cellY, cellX + (rect >> 18 & 0x7F), cellY + height);
			// Drawing order matters. The outline goes down first, then the lower fill over the
			// whole glyph. A second clip then narrows to the top half, and the upper fill is drawn
			// there. restore removes both clips.
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(3);
			// Palette values are RGB; OR-ing in 0xFF000000 makes them opaque.
			paint.setColor(0xFF000000 | palette.values[3]);
			canvas.drawText(s, x, y, paint);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(0xFF000000 | palette.values[2]);
			canvas.drawText(s, x, y, paint);
			canvas.clipRect(cellX, cellY, cellX + (rect >> 18 & 0x7F), cellY + (height >> 1));
			paint.setColor(0xFF000000 | palette.values[1]);
			canvas.drawText(s, x, y, paint);
			canvas.restore();
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// The PNG round trip turns the bitmap into an engine Image. The bitmap is recycled at
		// once, since only the Image is kept.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		bitmap.recycle();
		Image image = Image.createImage(new ByteArrayInputStream(png.toByteArray()));
		if (image == null)
			throw new IOException("font atlas");
		return image;
	}

	/**
	 * Both ends are included, so range(0x20, 0x7E) gives 95 characters.
	 */
	private static String range(int first, int last) {
		StringBuilder s = new StringBuilder();
		for (int c = first; c <= last; c++)
			s.append((char) c);
		return s.toString();
	}
}
