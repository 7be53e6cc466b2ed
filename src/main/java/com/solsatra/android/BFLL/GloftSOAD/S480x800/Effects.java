/*
 * Keeps a pool of 48 effect slots in parallel static arrays: a slot is live while its life count
 * is above 0, and a null sprite marks it as a spark rather than an animation. Both spawn methods
 * take the first free slot and drop the effect when none is free. update, run once per world
 * frame, counts life down and moves each live slot, and sparks also fall under GameObject.gravity;
 * draw then paints the live slots against the camera. Positions are stored in world units, so
 * animation coordinates given in pixels are shifted left by 6 on the way in.
 */
package com.solsatra.android.BFLL.GloftSOAD.S480x800;

/**
 * Short-lived effects drawn over the world: animations played once where they start, and sparks
 * that fly and fall.
 */
public final class Effects {
    private static final int MAX = 48;
    // A spark lives this many frames; an animation at most this long.
    private static final int SPARK_LIFE = 24;
    private static final int ANIMATION_LIFE = 64;
    private static final Sprite[] sprites = new Sprite[MAX];
    private static final int[] xs = new int[MAX];
    private static final int[] ys = new int[MAX];
    private static final int[] vxs = new int[MAX];
    private static final int[] vys = new int[MAX];
    // Frames left; 0 marks a free slot.
    private static final int[] life = new int[MAX];

    private Effects() {
    }

    // A spark at (x, y) with speed (vx, vy), all in world units; effects draw over every layer.
    public static void spawn(int layer, int x, int y, int vx, int vy) {
        int i = freeSlot();
        if (i >= 0) {
            sprites[i] = null;
            xs[i] = x;
            ys[i] = y;
            vxs[i] = vx;
            vys[i] = vy;
            life[i] = SPARK_LIFE;
        }
    }

    // count plays of the animation's action 0 at (x, y) in pixels, rising riseSpeed pixels a frame.
    public static void spawn(Animation animation, int count, int x, int y, int riseSpeed) {
        // Each play takes its own slot; once the pool is full, the remaining plays are dropped.
        for (int n = 0; n < count; n++) {
            int i = freeSlot();
            if (i < 0 || animation == null) {
                return;
            }
            sprites[i] = animation.createSprite(0, false, 0);
            // Pixels to units: x = 10 becomes 640.
            xs[i] = x << 6;
            ys[i] = y << 6;
            vxs[i] = 0;
            // Unary minus binds before the shift, so riseSpeed 2 gives -128 units, 2 pixels up
            // each frame.
            vys[i] = -riseSpeed << 6;
            life[i] = ANIMATION_LIFE;
        }
    }

    public static void update() {
        for (int i = 0; i < MAX; i++) {
            if (life[i] > 0) {
                life[i]--;
                xs[i] += vxs[i];
                ys[i] += vys[i];
                if (sprites[i] == null) {
                    // Only sparks fall; an animation keeps its rise speed.
                    vys[i] += GameObject.gravity;
                } else if (sprites[i].isFinished()) {
                    // A finished animation frees its slot before its 64 frames run out.
                    life[i] = 0;
                }
                if (life[i] == 0) {
                    sprites[i] = null;
                }
            }
        }
    }

    public static void draw(Graphics g) {
        Position camera = Camera.getPosition();
        for (int i = 0; i < MAX; i++) {
            if (life[i] > 0) {
                if (sprites[i] != null) {
                    GameObject.drawSprite(g, sprites[i], xs[i], ys[i]);
                } else {
                    // A spark is an orange 2-pixel square.
                    g.setColor(0xFF7010);
                    MathUtil.fillRectScaled(g, (xs[i] >> 6) - camera.x - 1, (ys[i] >> 6) - camera.y - 1, 2, 2);
                }
            }
        }
    }

    static void clear() {
        for (int i = 0; i < MAX; i++) {
            life[i] = 0;
            sprites[i] = null;
        }
    }

    /**
     * Returns the first slot with no life left, or -1 when all 48 are live.
     */
    private static int freeSlot() {
        for (int i = 0; i < MAX; i++) {
            if (life[i] == 0) {
                return i;
            }
        }
        return -1;
    }
}
