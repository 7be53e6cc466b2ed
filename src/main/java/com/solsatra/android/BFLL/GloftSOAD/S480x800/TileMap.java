/*
 * Loads a stage over several calls. loadStage first reads the whole file into int commands, then
 * applies four commands per call into per-tile 64-bit masks, and at the end turns the masks into a
 * table of distinct shapes plus one byte per tile. probe copies a tile's shape out for collision;
 * drawMiddle paints the solid tiles and drawFront the pass-through ones. All state is static, so
 * there is one map at a time, and the loading arrays are dropped once buildShapes finishes.
 */
package com.solsatra.android.BFLL.GloftSOAD.S480x800;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The stage's tile map: one collision layer (read for layers 0 and 1) of 8-pixel tiles, and its
 * drawing behind and in front of the objects.
 *
 * A stage is the text file /map/<stage>.map (CR LF after every line, as MathUtil.loadLines reads):
 * one command a line, numbers in logical pixels (8 per tile, y down), '#' starts a comment.
 *   size W H                map size in tiles
 *   camera X Y              the view's top-left at the start (default 0 0)
 *   ground X0 Y0 X1 Y1 [B]  solid from the line (X0,Y0)-(X1,Y1) down to B (default the map
 *                           bottom), for X0 <= x < X1; a sloped line gives sloped tiles
 *   block X Y W H           solid rectangle
 *   ledge X Y W             pass-through tiles (solid only from above), 8 pixels high
 */
public final class TileMap {
    public static int columns;
    public static int rows;
    /**
     * Shape 0, and what probe gives outside the map; drawTiles tests for it by identity.
     */
    private static final TileProbe EMPTY = new TileProbe();
    // Shape index per tile, row by row; shape 0 is empty.
    private static byte[] cells = new byte[0];
    /**
     * Until a stage has loaded, every tile probes as empty.
     */
    private static TileProbe[] shapes = {EMPTY};
    private static int cameraX;
    private static int cameraY;
    private static Image tileImage;
    // Loading state: the stage read so far (loaded once step is back to 0), its commands and the
    // per-tile masks being built.
    private static String loadedName;
    private static int step;
    private static Vector commands;
    private static long[] masks;
    private static short[] angles;
    private static boolean[] oneWay;
    /**
     * After the call that reads the file, each loadStage call applies this many commands,
     * spreading the work over several calls.
     */
    private static final int COMMANDS_PER_STEP = 4;

    private TileMap() {
    }

    /**
     * Fills out with the shape of tile (tileX, tileY); outside the map the tile is empty.
     */
    public static void probe(int tileX, int tileY, int layer, TileProbe out) {
        if (tileX < 0 || tileY < 0 || tileX >= columns || tileY >= rows) {
            out.copyFrom(EMPTY);
        } else {
            // & 0xFF reads the signed byte as 0..255, so shape ids above 127 do not turn negative.
            out.copyFrom(shapes[cells[tileY * columns + tileX] & 0xFF]);
        }
    }

    /**
     * One load step for the stage; true once the map is ready. The same stage, loaded already,
     * is ready at once.
     */
    public static boolean loadStage(String name) {
        if (step == 0 && name.equals(loadedName)) {
            return true;
        }
        // A different name during a load starts over from the file; readCommands makes new arrays,
        // so the half-built masks are dropped. The first call only reads and returns false.
        if (step == 0 || !name.equals(loadedName)) {
            loadedName = name;
            readCommands("/map/" + name + ".map");
            step = 1;
            return false;
        }
        // With ten commands, the second call applies 0-3, the third 4-7 and the fourth 8-9, then
        // builds the shapes and returns true. An empty file still takes two calls.
        int end = Math.min(commands.size(), (step - 1) * COMMANDS_PER_STEP + COMMANDS_PER_STEP);
        for (int i = (step - 1) * COMMANDS_PER_STEP; i < end; i++) {
            apply((int[]) commands.elementAt(i));
        }
        if (end < commands.size()) {
            step++;
            return false;
        }
        buildShapes();
        // The tile image loads once and is kept across stages; reset() keeps it.
        if (tileImage == null) {
            tileImage = Image.createImage(ResourceLoader.getResourceAsStream("/map/tiles.png"));
        }
        // Setting step back to 0 marks loadedName as fully loaded.
        step = 0;
        return true;
    }

    public static int getCameraX() {
        return cameraX;
    }

    public static int getCameraY() {
        return cameraY;
    }

    // Forgets the stage, so the next loadStage reads it again.
    public static void reset() {
        loadedName = null;
        step = 0;
    }

    // Tiles draw straight from the map every frame; no view buffer is kept to clear.
    public static void clearView() {
    }

    // Behind everything: the sky.
    public static void drawBack(Graphics g) {
        // Fills the whole doubled surface, 800x480.
        g.setColor(0x78B4F0);
        g.fillRect(0, 0, Screen.width << 1, Screen.height << 1);
    }

    // Solid tiles, behind the player.
    public static void drawMiddle(Graphics g) {
        drawTiles(g, false);
    }

    // Pass-through tiles, in front of the player.
    public static void drawFront(Graphics g) {
        drawTiles(g, true);
    }

    private static void drawTiles(Graphics g, boolean front) {
        Position camera = Camera.getPosition();
        // Here + binds tighter than >>, so the last tile is (camera + view) >> 3. With camera.x
        // 100 and a 400-wide view, tiles 12 to 62 are drawn, clamped to the map.
        int firstX = Math.max(0, camera.x >> 3);
        int firstY = Math.max(0, camera.y >> 3);
        int lastX = Math.min(columns - 1, camera.x + Camera.viewWidth >> 3);
        int lastY = Math.min(rows - 1, camera.y + Camera.viewHeight >> 3);
        // The placeholder image holds a 16x16 solid tile and, next to it, a pass-through one.
        int sourceX = front ? 16 : 0;
        for (int ty = firstY; ty <= lastY; ty++) {
            for (int tx = firstX; tx <= lastX; tx++) {
                TileProbe shape = shapes[cells[ty * columns + tx] & 0xFF];
                // Solid tiles draw only in the middle pass and pass-through tiles only in the
                // front pass.
                if (shape == EMPTY || shape.passThrough != front) {
                    continue;
                }
                // The tile's logical offset from the camera, doubled for the surface.
                int x = (tx << 3) - camera.x << 1;
                int y = (ty << 3) - camera.y << 1;
                if (shape.getMask() == -1L) {
                    g.drawRegion(tileImage, sourceX, 0, 16, 16, 0, x, y, 0);
                    continue;
                }
                // A partial tile draws as 2-pixel-wide strips, one per column. Each strip starts
                // at the column's surface row, or at 0 when the solid part hangs from the top or
                // fills the column, and is count rows tall.
                for (int c = 0; c < 8; c++) {
                    int count = shape.columnSolidCount(c);
                    if (count > 0) {
                        int top = shape.surfaceY(c);
                        if (shape.facesDown(c, 0) || count == 8) {
                            top = 0;
                        }
                        g.drawRegion(tileImage, sourceX + (c << 1), top << 1, 2, count << 1, 0, x + (c << 1), y + (top << 1), 0);
                    }
                }
            }
        }
    }

    /**
     * The defaults of 64x32 tiles and camera 0 0 hold when the file has no size or camera line,
     * and also when it cannot be read, since null lines become an empty list.
     */
    private static void readCommands(String path) {
        commands = new Vector();
        columns = 64;
        rows = 32;
        cameraX = 0;
        cameraY = 0;
        String[] lines = MathUtil.loadLines(path);
        if (lines == null) {
            lines = new String[0];
        }
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            int hash = line.indexOf('#');
            if (hash >= 0) {
                line = line.substring(0, hash);
            }
            // Lines with fewer than three words, blank and comment-only lines among them, are
            // skipped. Words past the sixth number are ignored, and Integer.parseInt throws
            // NumberFormatException on a word that is not a number.
            String[] words = line.trim().split("\\s+");
            if (words.length < 3) {
                continue;
            }
            int[] command = new int[7];
            command[0] = "size".equals(words[0]) ? 0 : "camera".equals(words[0]) ? 1 : "ground".equals(words[0]) ? 2
                    : "block".equals(words[0]) ? 3 : "ledge".equals(words[0]) ? 4 : -1;
            for (int k = 1; k < words.length && k < 7; k++) {
                command[k] = Integer.parseInt(words[k]);
            }
            // Size and camera take effect at once and are not queued; an unknown keyword gives -1
            // and is dropped.
            if (command[0] == 0) {
                columns = command[1];
                rows = command[2];
            } else if (command[0] == 1) {
                cameraX = command[1];
                cameraY = command[2];
            } else if (command[0] == 2 && words.length < 6) {
                // A missing B becomes the map bottom in pixels, taken from rows as read so far, so
                // a ground line written before the size line keeps the default height.
                command[5] = rows << 3;
                commands.addElement(command);
            } else if (command[0] > 0) {
                commands.addElement(command);
            }
        }
        masks = new long[columns * rows];
        angles = new short[columns * rows];
        oneWay = new boolean[columns * rows];
        for (int i = 0; i < angles.length; i++) {
            // -1 marks a tile that has no angle of its own.
            angles[i] = -1;
        }
    }

    private static void apply(int[] c) {
        switch (c[0]) {
            case 2: {
                int dx = c[3] - c[1];
                int dy = c[4] - c[2];
                // The line (0,16)-(16,8) has dx 16 and dy -8; atan2 gives about -26.6 degrees,
                // which rounds to -27 and becomes 333.
                int angle = ((int) Math.round(Math.toDegrees(Math.atan2(dy, dx))) + 360) % 360;
                for (int x = c[1]; x < c[3]; x++) {
                    // The surface at the middle of this pixel column, rounded.
                    int top = c[2] + (int) Math.floor(((x - c[1]) * 2 + 1) * dy / (2.0 * dx) + 0.5);
                    fillColumn(x, top, c[5], angle, false);
                }
                break;
            }
            case 3:
                for (int x = c[1]; x < c[1] + c[3]; x++) {
                    fillColumn(x, c[2], c[2] + c[4], -1, false);
                }
                break;
            case 4:
                for (int x = c[1]; x < c[1] + c[3]; x++) {
                    fillColumn(x, c[2], c[2] + 8, -1, true);
                }
                break;
            default:
                break;
        }
    }

    // Makes pixels top..bottom-1 of pixel column x solid; partial tiles take the angle.
    private static void fillColumn(int x, int top, int bottom, int angle, boolean ledge) {
        // Columns outside the map are ignored, and the span is clamped to the map's pixel height.
        if (x < 0 || x >= columns << 3) {
            return;
        }
        top = Math.max(top, 0);
        bottom = Math.min(bottom, rows << 3);
        int tx = x >> 3;
        int c = x & 7;
        // For top 13 and bottom 20, tile row 1 gets rows 5-7 and tile row 2 gets rows 0-3; only
        // the first tile starts partway down.
        for (int ty = top >> 3; ty << 3 < bottom; ty++) {
            int i = ty * columns + tx;
            for (int r = Math.max(0, top - (ty << 3)); r < 8 && (ty << 3) + r < bottom; r++) {
                masks[i] |= 1L << (r * 8 + c);
            }
            // A tile that is already full takes no angle here, and setShape drops the angle of any
            // full or empty mask anyway.
            if (angle >= 0 && masks[i] != -1L) {
                angles[i] = (short) angle;
            }
            if (ledge) {
                oneWay[i] = true;
            }
        }
    }

    // Turns the masks into a table of distinct shapes and one byte per tile.
    private static void buildShapes() {
        // Maps the key mask/angle/ledge to a table index, so tiles that are equal share one
        // TileProbe.
        Hashtable index = new Hashtable();
        Vector table = new Vector();
        table.addElement(EMPTY);
        TileProbe block = new TileProbe();
        block.setShape(-1L, -1, false);
        // Index 1 is the plain full block, which full solid tiles use without a key lookup.
        table.addElement(block);
        cells = new byte[columns * rows];
        for (int i = 0; i < cells.length; i++) {
            if (masks[i] == 0L) {
                continue;
            }
            // Full ledge tiles take the key path so that they keep passThrough.
            if (masks[i] == -1L && !oneWay[i]) {
                cells[i] = 1;
                continue;
            }
            String key = masks[i] + "/" + angles[i] + "/" + oneWay[i];
            Integer shape = (Integer) index.get(key);
            if (shape == null) {
                TileProbe probe = new TileProbe();
                probe.setShape(masks[i], angles[i], oneWay[i]);
                shape = Integer.valueOf(table.size());
                index.put(key, shape);
                table.addElement(probe);
            }
            cells[i] = (byte) shape.intValue();
        }
        shapes = new TileProbe[table.size()];
        table.copyInto(shapes);
        // The loading arrays are freed; a later load of this stage reads the file again.
        masks = null;
        angles = null;
        oneWay = null;
        commands = null;
    }
}
