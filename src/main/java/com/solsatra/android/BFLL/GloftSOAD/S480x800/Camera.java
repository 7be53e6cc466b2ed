/*
 * Keeps the view's top-left in position. Each update aims the view centre at the target's body x
 * and view y, or at a one-shot focusY. It clamps that aim to the limits and covers three quarters
 * of the way there; snap jumps at once. All state is static. reset reads TileMap's size, so it
 * belongs after a new map is loaded.
 */
package com.solsatra.android.BFLL.GloftSOAD.S480x800;

/**
 * The view onto the world, in logical pixels: its top-left follows the player inside the limits.
 * A span between two limits narrower than the view centres the view on it.
 */
public final class Camera {
    public static final int viewWidth = Screen.width;
    public static final int viewHeight = Screen.height;
    public static int leftLimit;
    public static int rightLimit;
    public static int topLimit;
    public static int bottomLimit;
    /**
     * Marks that no focus override is pending.
     */
    private static final int NO_FOCUS = Integer.MIN_VALUE;
    private static final Position position = new Position();
    private static Player target;
    private static boolean locked;
    private static boolean snapped;
    private static int focusY = NO_FOCUS;

    private Camera() {
    }

    public static Position getPosition() {
        return position;
    }

    public static void setMinX(int x) {
        leftLimit = x;
    }

    public static void setMaxX(int x) {
        rightLimit = x;
    }

    public static void setMinY(int y) {
        topLimit = y;
    }

    public static void setMaxY(int y) {
        bottomLimit = y;
    }

    // The right limit when none is set: the map's right edge.
    public static int defaultRightLimit() {
        // Tiles are 8 pixels wide, so 100 columns give a limit of 800.
        return TileMap.columns << 3;
    }

    public static void setTarget(Player player) {
        target = player;
    }

    // The whole map, unlocked, with no focus override.
    public static void reset() {
        leftLimit = 0;
        topLimit = 0;
        rightLimit = defaultRightLimit();
        bottomLimit = TileMap.rows << 3;
        locked = false;
        focusY = NO_FOCUS;
    }

    public static void snap() {
        follow(true);
    }

    public static boolean isSnapped() {
        return snapped;
    }

    // A locked view stays where it is until reset().
    public static void setLocked(boolean lock) {
        locked = lock;
    }

    // The view's vertical centre for the next update, in pixels.
    public static void setFocusY(int y) {
        focusY = y;
    }

    public static void update() {
        follow(false);
    }

    private static void follow(boolean immediate) {
        if (locked) {
            return;
        }
        int x = position.x;
        int y = position.y;
        // With no target, the current position is kept but still clamped.
        if (target != null) {
            x = target.getBodyPixelX() - (viewWidth >> 1);
            y = (focusY != NO_FOCUS ? focusY : target.getViewPixelY()) - (viewHeight >> 1);
        }
        // Cleared even when unused, so a focus lasts a single follow.
        focusY = NO_FOCUS;
        x = clamp(x, leftLimit, rightLimit, viewWidth);
        y = clamp(y, topLimit, bottomLimit, viewHeight);
        if (immediate) {
            position.x = x;
            position.y = y;
        } else {
            // Covers three quarters of the distance each frame; the last pixels in one step.
            position.x += (x - position.x) - (x - position.x) / 4;
            position.y += (y - position.y) - (y - position.y) / 4;
        }
        // Lets callers know when the view has reached its aim.
        snapped = position.x == x && position.y == y;
    }

    private static int clamp(int v, int min, int max, int size) {
        if (max - min < size) {
            // For example, limits 0 to 600 with an 800-wide view give -100, which centres the
            // span.
            return min - (size - (max - min)) / 2;
        }
        // For example, limits 0 to 1600 and view 800 keep the left edge between 0 and 800.
        return Math.max(min, Math.min(v, max - size));
    }
}
