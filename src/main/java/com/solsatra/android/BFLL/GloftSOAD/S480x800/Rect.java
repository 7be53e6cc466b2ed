/*
 * Mutable box stored as edges, with right at left plus width and bottom at top plus height.
 * contains treats right and bottom as outside, while intersects counts a shared edge as overlap.
 */
package com.solsatra.android.BFLL.GloftSOAD.S480x800;

/**
 * An axis-aligned box in world units. Boxes that only touch at an edge meet: a player standing
 * on an object's top is in contact with it.
 */
public final class Rect {
    public int left;
    public int top;
    public int right;
    public int bottom;

    public Rect() {
    }

    public void set(int x, int y, int width, int height) {
        left = x;
        top = y;
        // Edges are exclusive: set(0, 0, 10, 10) gives right 10, and contains(10, 5) is false.
        right = x + width;
        bottom = y + height;
    }

    public void setEdges(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public int getWidth() {
        return right - left;
    }

    public int getHeight() {
        return bottom - top;
    }

    public boolean contains(int x, int y) {
        return x >= left && x < right && y >= top && y < bottom;
    }

    public boolean intersects(Rect r) {
        // Inclusive comparisons, so boxes (0, 0, 10, 10) and (10, 0, 10, 10) intersect along x 10.
        return left <= r.right && r.left <= right && top <= r.bottom && r.top <= bottom;
    }
}
