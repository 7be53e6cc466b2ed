/*
 * Wraps an Android Canvas with MIDP-style calls. One shared Paint carries the current colour and
 * fill or stroke style, a separate unfiltered Paint draws bitmaps, and a static anti-aliased Paint
 * draws all text. drawImage passes the whole image to drawRegion, which turns the anchor into a
 * top-left corner and then either maps the source rectangle straight onto the screen or builds a
 * matrix for mirrored and rotated transforms. The clip is one saved canvas layer that setClip
 * restores and saves again, so each new clip replaces the last instead of narrowing it. drawRGB
 * reuses one bitmap while the block size stays the same.
 */
package com.solsatra.android.BFLL.GloftSOAD.S480x800;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * MIDP-style drawing on a Canvas of the 800x480 frame, in its pixels. Anchors: HCENTER 1,
 * VCENTER 2, LEFT 4, RIGHT 8, TOP 16, BOTTOM 32, BASELINE 64 (text); 0 is TOP|LEFT.
 * Transforms: 0 none, 1 mirror+rot180, 2 mirror, 3 rot180, 4 mirror+rot270, 5 rot90,
 * 6 rot270, 7 mirror+rot90 (mirror first, then clockwise).
 */
public final class Graphics {
	/**
	 * Shared by every Graphics and by the static getStringWidth, so measuring and drawing use the
	 * same 32-pixel size; drawString copies the instance colour into it before each draw.
	 */
	private static final Paint textPaint = newTextPaint();
	/**
	 * Indexed by transform 0..7: whether the region is mirrored horizontally, and the clockwise
	 * rotation applied after the mirror.
	 */
	private static final int[] MIRROR = {0, 1, 1, 0, 1, 0, 0, 1};
	private static final int[] ROTATION = {0, 180, 0, 180, 270, 90, 270, 90};

	private final Canvas canvas;
	private final Paint paint = new Paint();
	private final Paint imagePaint = new Paint();
	private final Matrix matrix = new Matrix();
	private final Rect source = new Rect();
	private final RectF area = new RectF();
	/**
	 * Save count taken in the constructor; restoring to it drops the previous clip before setClip
	 * applies a new one.
	 */
	private int clipSave;
	/**
	 * Scratch bitmap for drawRGB, recreated only when the block's width or height changes.
	 */
	private Bitmap rgbBitmap;

	public Graphics(Canvas canvas) {
		this.canvas = canvas;
		this.paint.setColor(0xFF000000);
		// Unfiltered so that scaled or rotated images keep hard pixel edges.
		this.imagePaint.setFilterBitmap(false);
		this.clipSave = canvas.save();
	}

	private static Paint newTextPaint() {
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setTextSize(32);
		return p;
	}

	public final void setColor(int rgb) {
		// Alpha is forced to opaque: setColor(0xFF0000) gives 0xFFFF0000, and any alpha in the top
		// byte of rgb is overwritten.
		this.paint.setColor(0xFF000000 | rgb);
	}

	/** Replaces the clip; (0, 0, 800, 480) resets it to the whole frame. */
	public final void setClip(int x, int y, int width, int height) {
		this.canvas.restoreToCount(this.clipSave);
		this.clipSave = this.canvas.save();
		// clipRect takes right and bottom edges, so width and height are added to the corner.
		this.canvas.clipRect(x, y, x + width, y + height);
	}

	public final void fillRect(int x, int y, int width, int height) {
		if (width > 0 && height > 0) {
			this.paint.setStyle(Paint.Style.FILL);
			this.canvas.drawRect(x, y, x + width, y + height, this.paint);
		}
	}

	public final void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
		if (width > 0 && height > 0) {
			this.paint.setStyle(Paint.Style.FILL);
			// Canvas wants corner radii while the arguments are full arc sizes, hence the halving.
			this.canvas.drawRoundRect(x, y, x + width, y + height, arcWidth / 2f, arcHeight / 2f, this.paint);
		}
	}

	/** Angles in degrees, counter-clockwise from 3 o'clock. */
	public final void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
		if (width > 0 && height > 0) {
			this.paint.setStyle(Paint.Style.FILL);
			this.area.set(x, y, x + width, y + height);
			// Canvas angles run clockwise, so both are negated; useCenter true fills a pie slice.
			// For example, start 0 and arc 90 fill the quarter from 3 o'clock up to 12 o'clock.
			this.canvas.drawArc(this.area, -startAngle, -arcAngle, true, this.paint);
		}
	}

	public final void drawLine(int x1, int y1, int x2, int y2) {
		this.paint.setStyle(Paint.Style.STROKE);
		this.paint.setStrokeWidth(1);
		// The half-pixel offset puts the 1-pixel stroke on pixel centres; the extra point makes
		// sure the end pixel is covered too.
		this.canvas.drawLine(x1 + 0.5f, y1 + 0.5f, x2 + 0.5f, y2 + 0.5f, this.paint);
		this.canvas.drawPoint(x2 + 0.5f, y2 + 0.5f, this.paint);
	}

	public final void drawImage(Image image, int x, int y, int anchor) {
		if (image != null) {
			this.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), 0, x, y, anchor);
		}
	}

	/**
	 * Draws the region (sx, sy, width, height) of image, transformed, with its anchor point at
	 * (x, y). A region running past the image is cut to it; a null image or empty region draws
	 * nothing.
	 */
	public final void drawRegion(Image image, int sx, int sy, int width, int height, int transform, int x, int y, int anchor) {
		if (image == null || image.bitmap == null) {
			return;
		}
		// Cuts the region at the image's right and bottom edges: sx 30 and width 50 on a 64-wide
		// image leave width 34.
		width = Math.min(width, image.getWidth() - sx);
		height = Math.min(height, image.getHeight() - sy);
		// A negative start draws nothing at all; it is not clipped.
		if (width <= 0 || height <= 0 || sx < 0 || sy < 0) {
			return;
		}
		// Only the low three bits select a transform, so 8 behaves as 0.
		transform &= 7;
		// Transforms 4..7 turn the region a quarter turn, so the drawn box has width and height
		// swapped, and anchoring must use the drawn size.
		boolean swap = transform >= 4;
		int w = swap ? height : width;
		int h = swap ? width : height;
		// A 20x10 region with transform 5 and anchor 3 is 10x20 on screen, so it shifts 5 left and
		// 10 up.
		x -= anchorOffsetX(anchor, w);
		y -= anchorOffsetY(anchor, h);

		this.source.set(sx, sy, sx + width, sy + height);
		// The untransformed case maps source to destination directly and skips the matrix.
		if (transform == 0) {
			this.area.set(x, y, x + w, y + h);
			this.canvas.drawBitmap(image.bitmap, this.source, this.area, this.imagePaint);
			return;
		}
		// Matrix steps run in order: move the region's centre to the origin, mirror, rotate
		// clockwise about it, then move it to the centre of the anchored on-screen box. The result
		// fills (x, y, w, h) whichever way it is turned.
		this.matrix.setTranslate(-(sx + width / 2f), -(sy + height / 2f));
		if (MIRROR[transform] != 0) {
			this.matrix.postScale(-1, 1);
		}
		this.matrix.postRotate(ROTATION[transform]);
		this.matrix.postTranslate(x + w / 2f, y + h / 2f);
		// The bitmap is drawn at its own source coordinates; the matrix carries it to the screen.
		this.area.set(this.source);
		// Saved and restored around the concat, so the matrix never leaks into later draws or into
		// the clip layer.
		this.canvas.save();
		this.canvas.concat(this.matrix);
		this.canvas.drawBitmap(image.bitmap, this.source, this.area, this.imagePaint);
		this.canvas.restore();
	}

	/**
	 * HCENTER wins over RIGHT when both are set, and LEFT or no bit gives 0. Odd widths round
	 * down: a width of 7 centred shifts by 3.
	 */
	private static int anchorOffsetX(int anchor, int width) {
		if ((anchor & 1) != 0) {
			return width / 2;
		}
		return (anchor & 8) != 0 ? width : 0;
	}

	/**
	 * VCENTER wins over BOTTOM. TOP and BASELINE give 0 here, because drawString handles BASELINE
	 * itself.
	 */
	private static int anchorOffsetY(int anchor, int height) {
		if ((anchor & 2) != 0) {
			return height / 2;
		}
		return (anchor & 32) != 0 ? height : 0;
	}

	/** Draws a block of 0xAARRGGBB pixels; without processAlpha they are opaque. */
	public final void drawRGB(int[] argb, int offset, int scanlength, int x, int y, int width, int height, boolean processAlpha) {
		if (argb == null || width <= 0 || height <= 0) {
			return;
		}
		// Reallocates only on a size change, so repeated blocks of one size reuse the same bitmap.
		if (this.rgbBitmap == null || this.rgbBitmap.getWidth() != width || this.rgbBitmap.getHeight() != height) {
			this.rgbBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		}
		// scanlength is the row stride in argb, which may be wider than width.
		this.rgbBitmap.setPixels(argb, offset, scanlength, 0, 0, width, height);
		// With hasAlpha false the bitmap's alpha is ignored and the pixels draw opaque.
		this.rgbBitmap.setHasAlpha(processAlpha);
		this.canvas.drawBitmap(this.rgbBitmap, x, y, this.imagePaint);
	}

	public final void drawString(String text, int x, int y, int anchor) {
		if (text == null) {
			return;
		}
		textPaint.setColor(this.paint.getColor());
		x -= anchorOffsetX(anchor, getStringWidth(0, text));
		Paint.FontMetrics metrics = textPaint.getFontMetrics();
		// drawText places the baseline at y. BOTTOM lifts it by the descent. TOP, or no vertical
		// bit, subtracts the ascent, which is negative, so the text's top lands on y. BASELINE
		// leaves y as given, and VCENTER falls through to the TOP case.
		if ((anchor & 32) != 0) {
			y -= metrics.descent;
		} else if ((anchor & 64) == 0) {
			y -= metrics.ascent;
		}
		this.canvas.drawText(text, x, y, textPaint);
	}

	/** Width of text in the system font; font is always 0. */
	public static int getStringWidth(int font, String text) {
		// Rounded up so a box sized from it always holds the text; the font argument is not read.
		return (int)Math.ceil(textPaint.measureText(text));
	}
}
