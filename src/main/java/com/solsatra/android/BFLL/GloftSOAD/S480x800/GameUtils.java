package com.solsatra.android.BFLL.GloftSOAD.S480x800;

import java.util.Random;

public final class GameUtils {

	/**
	 * Bounds are exclusive: with x=0 and width=10, only px 1..9 counts as inside.
	 */
	public static final boolean isInside(int px, int py, int x, int y, int width, int height) {
		return px > x && py > y && px < x + width && py < y + height;
	}

	// the bounds are fixed to 0..100; min and max are not read
	public static int clamp(int value, int min, int max) {
		if (value < 0) {
			value = 0;
		}

		return value > 100 ? 100 : value;
	}

	private static Random random;

	/**
	 * A value in [0, n).
	 */
	public static int nextInt(int n) {
		return random.nextInt(n);
	}

	/**
	 * A value in [lo, hi], both ends included.
	 */
	public static int nextInt(int lo, int hi) {
		return lo + nextInt(hi - lo + 1);
	}

	public static int between(int lo, int hi) {
		return nextInt(lo, hi);
	}

	public static int range(int lo, int hi) {
		return nextInt(lo, hi);
	}

	static {
		random = new Random(System.currentTimeMillis());
	}
}
