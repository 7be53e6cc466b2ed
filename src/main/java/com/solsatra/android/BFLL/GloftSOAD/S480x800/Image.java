/*
 * Wraps a decoded Android bitmap. createImage decodes a stream to ARGB_8888 at its stored pixel
 * size, and Graphics reads the bitmap field directly to draw it.
 */
package com.solsatra.android.BFLL.GloftSOAD.S480x800;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

/**
 * A decoded picture, drawn through Graphics.
 */
public final class Image {
	final Bitmap bitmap;

	private Image(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	/**
	 * Decodes a PNG at its own size. Null for a missing or unreadable stream; the stream is
	 * closed.
	 */
	public static Image createImage(InputStream in) {
		if (in == null) {
			return null;
		}
		Bitmap decoded = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// inScaled false keeps the pixel size independent of screen density, so region
			// coordinates match the file.
			options.inScaled = false;
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			decoded = BitmapFactory.decodeStream(in, null, options);
		} catch (Exception e) {
		} finally {
			try {
				// Closed in every case, including after a failed decode.
				in.close();
			} catch (Exception e) {
			}
		}
		return decoded != null ? new Image(decoded) : null;
	}

	public final int getWidth() {
		return this.bitmap.getWidth();
	}

	public final int getHeight() {
		return this.bitmap.getHeight();
	}
}
