/*
 * A collectible that is either fixed, built from the ring table with no walker, or lost, flung out
 * by scatter with a TileWalker that moves it over the tiles. update moves a lost ring through its
 * walker, copies the walker's origin into posX and posY and counts its life down, removing it at
 * 0. A fixed ring keeps life -1 and never expires. The walker calls onChange when the ring lands,
 * which relaunches it upward. All rings share one image loaded on first use.
 */
package com.solsatra.android.BFLL.GloftSOAD.S480x800;

/**
 * A ring: placed by the stage's ring table, or lost by the player, when it flies out, bounces once
 * on the tiles and vanishes after a while. Touching it gives the player one coin.
 */
final class Rings extends GameObject implements IntCallback {
    // A lost ring lasts this many frames and cannot be caught in its first ones.
    private static final int LOST_LIFE = 160;
    /**
     * A lost ring can be caught only once life drops below 160 - 32 = 128.
     */
    private static final int CATCH_DELAY = 32;
    /**
     * Upper limit on rings thrown at once, however many the count asks for.
     */
    private static final int MAX_LOST = 16;
    private static Image image;
    private TileWalker walker;
    /**
     * -1 marks a fixed ring; update returns before counting it down because it has no walker.
     */
    private int life = -1;

    Rings(int x, int y) {
        super(1, x, y, 0, 0, 0, 0);
        loadImage();
    }

    private Rings(int x, int y, int vx, int vy, int layer) {
        loadImage();
        this.layer = layer;
        this.velX = vx;
        this.life = LOST_LIFE;
        walker = new TileWalker(x, y, vx, vy, this, layer);
        walker.setListener(this);
        // Two contacts: it bounces once and then rests.
        walker.resetCrashes(0);
        posX = walker.getOriginX();
        posY = walker.getOriginY();
    }

    private static void loadImage() {
        if (image == null) {
            image = Image.createImage(ResourceLoader.getResourceAsStream("/map/ring.png"));
        }
    }

    /**
     * Throws count lost rings (at most 16) up and out from (x, y), the player's feet in units.
     */
    public static void scatter(int count, int x, int y, int layer) {
        // A count of 0 or less throws nothing.
        int n = Math.min(count, MAX_LOST);
        for (int i = 0; i < n; i++) {
            // Evenly over the upper half circle, the outer ones slower.
            int angle = 180 + (180 * (2 * i + 1)) / (2 * n);
            // Speeds alternate by index: 1024 for even, 768 for odd.
            int speed = i % 2 == 0 ? 1024 : 768;
            GameObject.addEntity(new Rings(x, y, speed * MathUtil.cos(angle) / 100, speed * MathUtil.sin(angle) / 100, layer));
        }
    }

    @Override
    public void update() {
        if (walker == null) {
            return;
        }
        // Once the walker is dead the ring stays where it was until its life runs out.
        if (!walker.isDead()) {
            walker.update();
            int oldX = posX;
            int oldY = posY;
            posX = walker.getOriginX();
            posY = walker.getOriginY();
            onMoved(oldX, oldY, posX, posY);
        }
        // Counts down even after the walker stops, so every lost ring is removed 160 updates after
        // it was thrown.
        if (--life <= 0) {
            GameObject.removeEntity(this);
        }
    }

    // Landing: bounce back up with three quarters of the fall speed, unless this was the last
    // contact.
    @Override
    public void onChange(int fallSpeed) {
        if (!walker.isDead()) {
            walker.launch(velX, -fallSpeed * 3 / 4);
        }
    }

    @Override
    public void paint(Graphics g) {
        // Lost rings blink in their last 32 frames.
        if (life > 0 && life < 32 && (life & 2) != 0) {
            return;
        }
        Position camera = Camera.getPosition();
        // posX >> 6 turns units into pixels at 64 units a pixel. The camera is subtracted, the
        // point is raised 4 pixels and doubled for the 800x480 frame, and anchor 3 centres the
        // image on it.
        g.drawImage(image, ((posX >> 6) - camera.x) << 1, ((posY >> 6) - camera.y - 4) << 1, 3);
    }

    // An 8-pixel square standing on (x, y).
    @Override
    public void updateBounds(int x, int y) {
        // At 64 units a pixel, 512 is 8 pixels: centred on x and rising from y.
        bounds.set(x - 256, y - 512, 512, 512);
    }

    @Override
    public void onCollision(Player p, int side) {
        // Only the main player, while not dying, can collect it; a lost ring must also be past its
        // catch delay.
        if (p == GameObject.player && !p.dying && (walker == null || life < LOST_LIFE - CATCH_DELAY)) {
            Player.addCoins(1);
            GameObject.removeEntity(this);
            inactive = true;
        }
    }
}
