/*
 * Keeps only the stage index passed to init.
 */
package com.solsatra.android.BFLL.GloftSOAD.S480x800;

/**
 * Stand-in for the online service told of each stage the game loads (no such service here):
 * it keeps the stage it was told of.
 */
public final class Network {
	public static int stage = -1;

	private Network() {
	}

	public static void init(int stageIndex) {
		stage = stageIndex;
	}
}
