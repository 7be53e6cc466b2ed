/*
 * Holds the step signs of a rail's run along x and y.
 */
package com.solsatra.android.BFLL.GloftSOAD.S480x800;

/**
 * The signs of a rail's run: dx and dy are -1, 0 or 1.
 */
public final class Direction {
    public int dx;
    public int dy;
}
