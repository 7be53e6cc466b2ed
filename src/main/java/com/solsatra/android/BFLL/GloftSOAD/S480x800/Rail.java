/*
 * Holds a line segment and splits speeds along it. surfaceY interpolates the height at a given x,
 * and stepX and stepY scale a speed by the segment's share in each axis, using a length computed
 * once.
 */
package com.solsatra.android.BFLL.GloftSOAD.S480x800;

/**
 * A straight rail from (x0, y0) to (x1, y1) in world units, along which speeds are split.
 */
public class Rail {
    private final int x0;
    private final int y0;
    private final int x1;
    private final int y1;
    /**
     * Euclidean length rounded down, kept at least 1 so stepX and stepY never divide by zero on a
     * zero-length rail.
     */
    private final int length;
    private final Direction direction = new Direction();

    public Rail(int x0, int y0, int x1, int y1) {
        this.x0 = x0;
        this.y0 = y0;
        this.x1 = x1;
        this.y1 = y1;
        this.length = Math.max(1, (int) Math.sqrt((double) (x1 - x0) * (x1 - x0) + (double) (y1 - y0) * (y1 - y0)));
        // Signs only: a rail from (0, 0) to (100, -50) gives dx 1 and dy -1.
        direction.dx = Integer.signum(x1 - x0);
        direction.dy = Integer.signum(y1 - y0);
    }

    // The rail's y at x; ends extend flat.
    public int surfaceY(int x) {
        if (x1 == x0 || x <= Math.min(x0, x1)) {
            return x0 < x1 ? y0 : y1;
        }
        if (x >= Math.max(x0, x1)) {
            return x0 < x1 ? y1 : y0;
        }
        // Interpolates in long to avoid overflow: rail (0, 0)-(100, 50) at x 40 gives 20. Vertical
        // rails returned above, so x1 - x0 is not 0 here.
        return y0 + (int) ((long) (x - x0) * (y1 - y0) / (x1 - x0));
    }

    // The horizontal part of a speed along the rail.
    public int stepX(int speed) {
        // Rail (0, 0)-(30, 40) has length 50, so speed 100 splits into 60 across and 80 down; the
        // divisions truncate toward zero.
        return (int) ((long) speed * (x1 - x0) / length);
    }

    // The vertical part of a speed along the rail.
    public int stepY(int speed) {
        return (int) ((long) speed * (y1 - y0) / length);
    }

    public boolean isForward() {
        return x1 >= x0;
    }

    public Direction direction() {
        return direction;
    }
}
