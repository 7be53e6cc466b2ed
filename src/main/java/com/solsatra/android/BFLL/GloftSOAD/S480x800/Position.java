/*
 * Mutable pair of ints with no behaviour; callers read and write x and y directly.
 */
package com.solsatra.android.BFLL.GloftSOAD.S480x800;

/**
 * A point or a step: the camera's top-left in pixels, the player's last move.
 */
public final class Position {
    public int x;
    public int y;
}
