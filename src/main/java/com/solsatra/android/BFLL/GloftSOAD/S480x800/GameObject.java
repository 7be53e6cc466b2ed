/*
 * Holds the shared world as statics: a Vector of live objects, the player, the object-table loader
 * and frame counters. updateWorld drives one frame and checkCollisions dispatches contacts to
 * objects. While either walk runs, the walking count defers addEntity and removeEntity into side
 * lists that flush applies afterwards, so the loop indices stay valid. A stage goes through
 * checkReady, enter, loadMap for each table, repeated tick calls that build records through
 * create, then setPlayerPosition; release and clearObjects tear it down. Subclasses supply bounds,
 * painting and contact handling, while the base converts between world units, tiles and pixels.
 */
package com.solsatra.android.BFLL.GloftSOAD.S480x800;

import java.util.Vector;

/**
 * Root of every world object, and the world itself: the live objects, the player, the stage's
 * object tables and the tile-edge helpers. Positions are in units of 64 per logical pixel, 512 per
 * 8-pixel tile; tile indices use floor division.
 */
public abstract class GameObject {
    // Added to the vertical speed every update. The -1200 jump then rises about 60 pixels, some
    // 2.5 body heights.
    public static final int gravity = 192;
    public static Player player;
    // The player's animation; actions 0..50 are the framePairs values.
    public static Sprite playerAnim;
    // Drawn between the map's middle and front layers: the player.
    public static GameObject scene;
    // 0 story, 1 time attack.
    public static int gameMode;
    // Boss music is playing.
    public static boolean bossActive;
    /**
     * Flags and counters reset by enter; frameCount counts updateWorld calls since the stage
     * started.
     */
    public static boolean menuOpen;
    public static int frameCount;
    // Scratch boxes for contact sides: A is the player's body narrowed 192 at top and bottom, B
    // narrowed 192 at left and right.
    public static final Rect probeRectA = new Rect();
    public static final Rect probeRectB = new Rect();
    // Object table records waiting to be built.
    public static final ObjectCache loader = new ObjectCache();

    /**
     * Update and draw order; the contains checks in addEntity and flush keep each object in it
     * only once.
     */
    static final Vector objects = new Vector();
    /**
     * Objects added or removed during a walk, held here until flush.
     */
    private static final Vector added = new Vector();
    private static final Vector removed = new Vector();
    // Above 0 while the object list is being walked; adds and removals then wait for the end.
    private static int walking;
    /**
     * Set when a MagmaEffect is added, so MagmaEffect.tick runs once per frame only in stages that
     * have one; only clearObjects clears it.
     */
    private static boolean magmaPresent;
    /**
     * Shared scratch for groundY's tile probes.
     */
    private static final TileProbe groundProbe = new TileProbe();

    /**
     * Position in world units, 64 per pixel.
     */
    public int posX;
    public int posY;
    public int layer = 1;
    public Rect bounds = new Rect();
    public boolean inactive;
    public boolean activated;
    /**
     * Set by checkCollisions when a contact begins, and cleared when it ends.
     */
    public boolean triggered;
    public int subType;
    public int offsetX;
    public int offsetY;
    public int page;
    public int areaWidth;
    public int velX;
    public int velY;
    public int groundSpeed;
    public Position moveDelta = new Position();
    public int drawX;
    public int drawY;
    // The player touched this object at the last collision check.
    private boolean touching;

    protected GameObject() {
    }

    /**
     * A record of an object table: type id, position in pixels, then four parameters (offsetX,
     * offsetY, page, areaWidth).
     */
    protected GameObject(int type, int x, int y, int offsetX, int offsetY, int page, int areaWidth) {
        // Record positions are in pixels: x = 100 becomes 6400 units.
        this.subType = type;
        this.posX = x << 6;
        this.posY = y << 6;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.page = page;
        this.areaWidth = areaWidth;
    }

    public abstract void paint(Graphics g);

    public abstract void updateBounds(int x, int y);

    public abstract void onCollision(Player p, int side);

    public void update() {
    }

    public void close() {
    }

    public int type() {
        return 0;
    }

    public void reset() {
    }

    public Rect getBounds() {
        return bounds;
    }

    public void setActive(boolean active) {
        inactive = !active;
    }

    public int getVelX() {
        return velX;
    }

    public int getVelY() {
        return velY;
    }

    public void setVelX(int value) {
        velX = value;
    }

    public void setVelY(int value) {
        velY = value;
    }

    public int getCenterX() {
        // + binds tighter than >>, so this halves the sum of the edges; bounds must be current for
        // the result to be.
        return bounds.left + bounds.right >> 1;
    }

    public int getCenterY() {
        return bounds.top + bounds.bottom >> 1;
    }

    /**
     * Recomputes bounds after posX or posY has changed.
     */
    public void updateHitbox() {
        updateBounds(posX, posY);
    }

    public void attachRider(Player p) {
    }

    public boolean canRelease() {
        return true;
    }

    /**
     * By default a moved object only refreshes its bounds at the new spot.
     */
    public void onMoved(int oldX, int oldY, int newX, int newY) {
        updateBounds(newX, newY);
    }

    public void drawSprite(Graphics g, Sprite s) {
        drawSprite(g, s, posX, posY);
    }

    // Floor division for either sign: -1 gives -1, -513 gives -2.
    public int toTile(int value, int size) {
        return value >= 0 ? value / size : (value - size + 1) / size;
    }

    /**
     * The y of the first floor at or below (x, y) on this object's layer, or a value below the map
     * when there is none.
     */
    public int groundY(int x, int y) {
        // Scans down the column containing x, starting at y's row, for the first tile with a floor
        // under x.
        int column = toTile(x, 512);
        for (int row = toTile(y, 512); row < TileMap.rows; row++) {
            TileMap.probe(column, row, layer, groundProbe);
            // surfaceY takes the pixel x and returns the floor's height inside the tile in pixels,
            // negative where there is none.
            int height = groundProbe.surfaceY(x >> 6);
            if (height >= 0) {
                // Row 3 with height 5 gives 1536 + 320 = 1856 units.
                int surface = tileTop(row) + (height << 6);
                // A full column may continue in the rows above.
                while (height == 0 && row > 0) {
                    TileMap.probe(column, row - 1, layer, groundProbe);
                    height = groundProbe.surfaceY(x >> 6);
                    if (height < 0) {
                        break;
                    }
                    row--;
                    surface = tileTop(row) + (height << 6);
                }
                return surface;
            }
        }
        // With no floor, returns the top of a row 8 rows below the map.
        return tileTop(TileMap.rows + 8);
    }

    public static int tileLeft(int col) {
        // 512 units per tile: column 2 spans 1024 to 1535.
        return col << 9;
    }

    public static int tileRight(int col) {
        return (col << 9) + 511;
    }

    public static int tileTop(int row) {
        return row << 9;
    }

    public static int tileBottom(int row) {
        return (row << 9) + 511;
    }

    // Draws s at world position (x, y) in units, relative to the camera.
    public static void drawSprite(Graphics g, Sprite s, int x, int y) {
        // A null sprite draws nothing.
        if (s != null) {
            Position camera = Camera.getPosition();
            // Units become pixels by a shift of 6 before the camera offset is subtracted.
            s.draw(g, (x >> 6) - camera.x, (y >> 6) - camera.y);
        }
    }

    public static void addEntity(GameObject o) {
        // During a walk, the object waits in added; a duplicate is filtered out at flush.
        if (walking > 0) {
            added.addElement(o);
        } else if (!objects.contains(o)) {
            objects.addElement(o);
        }
        // The magma flag is set even when the add is still pending.
        if (o instanceof MagmaEffect) {
            magmaPresent = true;
        }
    }

    // The object keeps its own position; (x, y) is only where it was spawned.
    public static void addEntityAt(GameObject o, int x, int y) {
        addEntity(o);
    }

    public static void removeEntity(GameObject o) {
        // A pending removal takes effect at flush, but checkCollisions already skips the object.
        if (walking > 0) {
            removed.addElement(o);
        } else {
            objects.removeElement(o);
        }
    }

    /**
     * Adds run before removals, so an object both added and removed during one walk ends up
     * absent.
     */
    private static void flush() {
        for (int i = 0; i < added.size(); i++) {
            if (!objects.contains(added.elementAt(i))) {
                objects.addElement(added.elementAt(i));
            }
        }
        added.removeAllElements();
        for (int i = 0; i < removed.size(); i++) {
            objects.removeElement(removed.elementAt(i));
        }
        removed.removeAllElements();
    }

    /**
     * Calls onCollision(p, side) on every live object whose bounds meet the player's. Sides as
     * Player.handleEvent reads them: 0 head against the underside, 1 landed on top, 2 the player's
     * left against the object's right face, 3 the player's right against its left face.
     */
    public static void checkCollisions(Player p) {
        // Example: a body 1024 tall and 512 wide gives A 640 tall at full width, and B 128 wide at
        // full height.
        Rect body = p.getBounds();
        probeRectA.set(body.left, body.top + 192, body.getWidth(), body.getHeight() - 384);
        probeRectB.set(body.left + 192, body.top, body.getWidth() - 384, body.getHeight());
        // Raising the count defers adds and removals made by onCollision handlers.
        walking++;
        for (int i = 0; i < objects.size(); i++) {
            GameObject o = (GameObject) objects.elementAt(i);
            // Objects removed earlier in this walk get no further contacts.
            if (o.inactive || removed.contains(o)) {
                continue;
            }
            Rect box = o.bounds;
            // A player rising in the air off an object's top (a jump, a throw) has left it.
            if (!box.intersects(body) || body.bottom == box.top && p.moveMode != 0 && p.getVelY() < 0) {
                // The contact ended: one-shot objects re-arm.
                if (o.touching) {
                    o.touching = false;
                    o.triggered = false;
                    o.reset();
                }
                continue;
            }
            int side;
            // Overlapping the side-narrowed box B means the object touches the body across its top
            // or bottom.
            boolean vertical = box.intersects(probeRectB);
            if (vertical && box.intersects(probeRectA)) {
                // Both: the shallower overlap decides.
                int overlapY = Math.min(body.bottom - box.top, box.bottom - body.top);
                // With bottom overlap 100 and side overlap 300 the contact counts as vertical; a
                // tie also goes vertical.
                int overlapX = Math.min(body.right - box.left, box.right - body.left);
                vertical = overlapY <= overlapX;
            }
            if (vertical) {
                // Comparing doubled centres: a player whose centre is above the object's has
                // landed on it.
                side = body.top + body.bottom < box.top + box.bottom ? 1 : 0;
            } else {
                side = body.left + body.right < box.left + box.right ? 3 : 2;
            }
            // triggered marks a contact that has just begun.
            if (!o.touching) {
                // triggered stays set through the contact unless a handler clears it, and resets
                // when the contact ends.
                o.touching = true;
                o.triggered = true;
            }
            o.onCollision(p, side);
        }
        walking--;
        // Only the outermost walk flushes; when this runs inside updateWorld's player update, the
        // flush waits for updateWorld.
        if (walking == 0) {
            flush();
        }
    }

    /**
     * One world frame: the player (and what carries it), the objects, magma, effects and the
     * camera.
     */
    public static void updateWorld() {
        // The walking count is raised before the player moves, so collisions inside player.update
        // defer their list changes.
        frameCount++;
        walking++;
        if (player != null) {
            player.update();
        }
        if (magmaPresent) {
            MagmaEffect.tick();
        }
        for (int i = 0; i < objects.size(); i++) {
            GameObject o = (GameObject) objects.elementAt(i);
            // A carrier has already run inside the player's update.
            if (!o.inactive && (player == null || !player.isCarriedBy(o))) {
                // Objects added during this loop are flushed afterwards and first update on the
                // next frame.
                o.update();
            }
        }
        walking--;
        // Flush comes before the effects and camera, so the list is settled when they run.
        flush();
        Effects.update();
        Camera.update();
    }

    // The stage intro runs the same world update; nothing extra moves in these stages.
    public static void updateBackground() {
    }

    // All stage objects draw in drawObjects; these passes have nothing of their own here.
    public static void drawBackground(Graphics g) {
    }

    public static void drawTerrain(Graphics g) {
    }

    public static void drawObjects(Graphics g) {
        for (int i = 0; i < objects.size(); i++) {
            GameObject o = (GameObject) objects.elementAt(i);
            // Inactive objects are skipped when drawing as well as when updating.
            if (!o.inactive) {
                o.paint(g);
            }
        }
    }

    public static void drawForeground(Graphics g) {
    }

    /**
     * Load step 1: a new stage drops the previous stage's objects and shared animations.
     */
    public static boolean checkReady(boolean sameStage) {
        // The same stage keeps its objects and shared animations for a restart.
        if (!sameStage) {
            release();
        }
        return true;
    }

    /**
     * Starts a stage: a fresh object list, a new Player (also the drawn scene) and the camera at
     * (camX, camY) in pixels.
     */
    public static void enter(int camX, int camY, boolean sameStage) {
        // Pending records and effects from the last stage are dropped first.
        ObjectCache.clear();
        Effects.clear();
        bossActive = false;
        menuOpen = false;
        frameCount = 0;
        // The player animation is loaded once and survives release, so later stages reuse it.
        if (playerAnim == null) {
            playerAnim = new Animation("/animation/player").newSprite();
        }
        player = new Player();
        // The player is also the scene drawn between the map layers.
        scene = player;
        Camera.getPosition().x = camX;
        Camera.getPosition().y = camY;
    }

    // Puts the player's feet at (x, y) in pixels and moves the view there at once.
    public static void setPlayerPosition(int x, int y) {
        // Pixels to units before the hitbox is rebuilt.
        player.setX(x << 6);
        player.setY(y << 6);
        player.updateHitbox();
        // The camera snaps only after the hitbox is at the new spot.
        Camera.snap();
    }

    /**
     * Queues one object table (slot 0 .gi, 1 .ri, 2 .en, 3 .it); tick() builds the records.
     */
    public static boolean loadMap(String path, int slot) {
        // Only queues the table's records; the build happens over later tick calls.
        loader.read(path);
        return true;
    }

    // One loader step: builds some of the queued objects.
    public static void tick() {
        loader.build(16);
    }

    // Time-attack results: the stage stays as it is behind the tally.
    public static void onStageClear() {
    }

    /**
     * Frees every object and the shared stage animations.
     */
    public static void release() {
        ObjectCache.clear();
        Effects.clear();
        SpriteCache.clear();
        // The old player is closed before its reference is dropped.
        if (player != null) {
            player.close();
        }
        player = null;
        scene = null;
        bossActive = false;
    }

    static void clearObjects() {
        // Flushing first means objects still waiting to be added are closed too.
        flush();
        for (int i = 0; i < objects.size(); i++) {
            ((GameObject) objects.elementAt(i)).close();
        }
        objects.removeAllElements();
        // No MagmaEffect remains, so the per-frame magma tick stops.
        magmaPresent = false;
    }

    /**
     * Builds the object of an object-table record.
     * Type ids: 1 ring, 2 checkpoint, 3 stage end, 4 rail, 10 magma, 11 steam, 12 slide, 13 boss 3,
     * 31..40 and 100 dash panels.
     */
    static GameObject create(int type, int x, int y, int a, int b, int c, int d) {
        switch (type) {
            case 1:
                return new Rings(x, y);
            case 2:
                // An unseen post 64 pixels tall: the first touch keeps the player's position for a
                // restart.
                return new GameObject(type, x, y, a, b, c, d) {
                    public void paint(Graphics g) {
                    }

                    public void updateBounds(int x, int y) {
                        // 512 units wide, centred on x, reaching 4096 units up from y: 8 pixels by
                        // 64.
                        bounds.set(x - 256, y - 4096, 512, 4096);
                    }

                    public void onCollision(Player p, int side) {
                        if (!activated) {
                            activated = true;
                            // activated is never cleared here, so only the first touch saves a
                            // position.
                            StageProgress.saveMapPosition(p.getPosX(), p.getPosY());
                        }
                    }
                };
            case 3:
                // The unseen end line of a stage: the first touch starts the run out of it.
                return new GameObject(type, x, y, a, b, c, d) {
                    public void paint(Graphics g) {
                    }

                    public void updateBounds(int x, int y) {
                        // A column 8 pixels wide and 240 pixels tall above y.
                        bounds.set(x - 256, y - 15360, 512, 15360);
                    }

                    public void onCollision(Player p, int side) {
                        if (!activated) {
                            activated = true;
                            p.startAutoRun();
                        }
                    }
                };
            case 4:
                // A rail from (x, y) to (x + a, y + b), ridden at c pixels a frame; with |d| > 1 it is
                // steep and gravity speeds the ride. Landing on it starts the ride; past its end the
                // player hops off.
                return new GameObject(type, x, y, a, b, c, d) {
                    // Rail ends in units; a and b are pixel offsets from the start.
                    private final Rail rail = new Rail(posX, posY, posX + (a << 6), posY + (b << 6));

                    public void paint(Graphics g) {
                        Position camera = Camera.getPosition();
                        g.setColor(0x505050);
                        // Both ends go from units to pixels relative to the camera and are
                        // doubled; - binds tighter than <<.
                        g.drawLine((posX >> 6) - camera.x << 1, (posY >> 6) - camera.y << 1, (posX >> 6) + offsetX - camera.x << 1, (posY >> 6) + offsetY - camera.y << 1);
                    }

                    public void updateBounds(int x, int y) {
                        // The box spans both ends of the rail and reaches 1024 units, 16 pixels,
                        // below its lower end so a landing player is caught.
                        bounds.setEdges(Math.min(x, x + (offsetX << 6)), Math.min(y, y + (offsetY << 6)), Math.max(x, x + (offsetX << 6)), Math.max(y, y + (offsetY << 6)) + 1024);
                    }

                    // Mounts here, outside the player's air move: attachToRail blocks the move, and the
                    // air sweep would retry the blocked step for ever.
                    public void update() {
                        // The player must be falling or level, not already on a rail, with its
                        // position inside the box.
                        if (!activated && player != null && !player.isRailActive() && player.getVelY() >= 0 && bounds.contains(player.getPosX(), player.getPosY())) {
                            activated = true;
                            player.mountRail(player.getPosX());
                            player.attachToRail(rail, page, areaWidth, this);
                        }
                    }

                    public void onCollision(Player p, int side) {
                        // attachToRail failing means the player is past the rail's end: the player
                        // hops off and the rail can be mounted again.
                        if (activated && !p.attachToRail(rail, page, areaWidth, this)) {
                            activated = false;
                            p.jumpOffRail(p.getPosX(), p.getPosY());
                        }
                    }
                };
            case 10:
                return new MagmaEffect(type, x, y, a, b, c, d);
            case 11:
                return new SteamScreen(type, x, y, a, b, c, d);
            case 12:
                return new SlideMenuItem(type, x, y, a, b, c, d);
            case 13:
                return new Boss3(type, x, y, a, b, c, d);
            default:
                // Dash panels: 31 and up pick the accelerate action type - 31, 100 the other look.
                return type >= 31 && type <= 40 || type == 100 ? new AccelerateOverlay(type, x, y, a, b, c, d) : null;
        }
    }
}
