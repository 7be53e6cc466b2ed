/*
 * Works out, from a 64-bit mask of 8x8 cells, the solid count, a surface offset and a facing flag
 * for every column and every row, so collision queries become array lookups. setShape fills all of
 * these. copyFrom lets TileMap.probe fill an object the caller owns from a shared table entry,
 * without handing out the table's own probes.
 */
package com.solsatra.android.BFLL.GloftSOAD.S480x800;

/**
 * The collision shape of one tile as TileMap.probe reads it: per sub-cell column the surface height,
 * per sub-cell row the wall face, the tile's angle and whether it can be passed from below.
 * Sub-cell arguments are world sub-cells (x >> 6); only the low three bits count.
 */
public final class TileProbe {
    public boolean passThrough;
    // Degrees, or -1 when the tile has no angle of its own.
    private int angle = -1;
    private long mask;
    private final int[] columnSurface = new int[8];
    private final int[] rowSurface = new int[8];
    private final int[] columnCount = new int[8];
    private final int[] rowCount = new int[8];
    private final boolean[] columnDown = new boolean[8];
    private final boolean[] rowRight = new boolean[8];

    public TileProbe() {
        // A new probe is empty: every count is 0, every surface is -1 and no line faces the other
        // way.
        setShape(0L, -1, false);
    }

    /**
     * The tile's surface angle (floor 0, left wall 90, ceiling 180, right wall 270, rising to the
     * right near 360). An empty tile gives current back, a full block current turned to the
     * nearest right angle.
     */
    public int slopeAngle(int current) {
        if (angle >= 0) {
            return angle;
        }
        if (mask == -1L) {
            // Rounds to the nearest quarter: current 100 gives 145 / 90 = 1, so 90; current 350
            // gives 395 / 90 = 4, which wraps by % 4 to 0.
            return (current + 45) / 90 % 4 * 90;
        }
        return current;
    }

    /**
     * -1 for an empty column; on an upward surface the first solid row from the top (0 for a full
     * column); on a downward surface the number of solid rows.
     */
    public int surfaceY(int subX) {
        return columnSurface[subX & 7];
    }

    /**
     * -1 for an empty row; on a wall facing left the first solid column; on a wall facing right the
     * number of solid columns; 0 for a full row.
     */
    public int surfaceX(int subY) {
        return rowSurface[subY & 7];
    }

    public int rowSolidCount(int subY) {
        return rowCount[subY & 7];
    }

    public int columnSolidCount(int subX) {
        return columnCount[subX & 7];
    }

    // A full column faces down when the given angle is a ceiling's.
    public boolean facesDown(int subX, int angle) {
        int c = subX & 7;
        // A full column has no facing of its own, so the angle decides: 180 gives true and 90
        // gives false.
        if (columnCount[c] == 8) {
            return angle > 90 && angle < 270;
        }
        return columnDown[c];
    }

    // A full row faces right when the given angle is a left wall's.
    public boolean facesRight(int subY, int angle) {
        int r = subY & 7;
        // A full row: 90 gives true, while 0 and 180 give false.
        if (rowCount[r] == 8) {
            return angle > 0 && angle < 180;
        }
        return rowRight[r];
    }

    public void copyFrom(TileProbe other) {
        passThrough = other.passThrough;
        angle = other.angle;
        mask = other.mask;
        System.arraycopy(other.columnSurface, 0, columnSurface, 0, 8);
        System.arraycopy(other.rowSurface, 0, rowSurface, 0, 8);
        System.arraycopy(other.columnCount, 0, columnCount, 0, 8);
        System.arraycopy(other.rowCount, 0, rowCount, 0, 8);
        System.arraycopy(other.columnDown, 0, columnDown, 0, 8);
        System.arraycopy(other.rowRight, 0, rowRight, 0, 8);
    }

    // The solid cells, bit r * 8 + c for row r from the top and column c from the left.
    long getMask() {
        return mask;
    }

    void setShape(long mask, int angle, boolean passThrough) {
        this.mask = mask;
        this.passThrough = passThrough;
        // Empty and full masks never keep an angle, so slopeAngle falls back on current.
        this.angle = mask == -1L || mask == 0L ? -1 : angle;
        for (int i = 0; i < 8; i++) {
            // Column i holds bits i, i + 8, ...; row i bits i * 8 to i * 8 + 7.
            scanLine(i, i, 8, columnSurface, columnCount, columnDown);
            scanLine(i, i * 8, 1, rowSurface, rowCount, rowRight);
        }
    }

    // Reads the eight cells of one column or row from the mask, first bit and bit step given; a
    // run from the first cell that stops short of the last faces the other way.
    private void scanLine(int i, int bit, int step, int[] surface, int[] counts, boolean[] reversed) {
        int first = -1;
        int last = -1;
        int count = 0;
        for (int k = 0; k < 8; k++) {
            if ((mask >>> (bit + k * step) & 1L) != 0) {
                if (first < 0) {
                    first = k;
                }
                last = k;
                count++;
            }
        }
        counts[i] = count;
        // Cells 0-2 solid give count 3, reversed, surface 3. Cells 5-7 give surface 5, not
        // reversed. Cells 0 and 7 give count 2 and surface 0, because last is 7.
        reversed[i] = count > 0 && count < 8 && first == 0 && last != 7;
        surface[i] = count == 0 ? -1 : count == 8 ? 0 : reversed[i] ? count : first;
    }
}
