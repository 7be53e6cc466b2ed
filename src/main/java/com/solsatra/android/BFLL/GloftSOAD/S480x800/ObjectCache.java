/*
 * Parses object tables into pending records of seven ints, then turns them into game objects
 * gradually. read strips comments and blank lines and queues each line as a type, x, y and four
 * parameters. build pops records first in, first out, creates each through GameObject.create, sets
 * its bounds at its position and adds it to the world. clear empties both the world and
 * GameObject.loader's queue, so nothing of the old stage is built later.
 */
package com.solsatra.android.BFLL.GloftSOAD.S480x800;

import java.util.Vector;

/**
 * The stage's object loader: GameObject.loadMap reads an object table into it and
 * GameObject.tick builds the records, a few per step.
 *
 * An object table (/map/<stage>.gi gimmicks, .ri rings, .en enemies, .it items) is text with CR LF
 * after every line (as MathUtil.loadLines reads), one object a line: "type x y a b c d", x and y in
 * logical pixels, a..d the object's parameters (offsetX, offsetY, page, areaWidth; missing ones
 * are 0). '#' starts a comment. Type ids are listed at GameObject.create.
 */
public final class ObjectCache {
    /**
     * Records are built in file order, across every table read.
     */
    private final Vector pending = new Vector();

    // Queues the records of the table at path; a missing table adds nothing.
    void read(String path) {
        String[] lines = MathUtil.loadLines(path);
        if (lines == null) {
            return;
        }
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            int hash = line.indexOf('#');
            if (hash >= 0) {
                // Everything from '#' on is dropped, so a comment may follow an object on the same
                // line.
                line = line.substring(0, hash);
            }
            line = line.trim();
            if (line.length() == 0) {
                continue;
            }
            String[] words = line.split("\\s+");
            int[] record = new int[7];
            // Missing words stay 0 and words past the seventh are ignored, so "5 120 64" gives {5,
            // 120, 64, 0, 0, 0, 0}. A word that is not an integer throws NumberFormatException out
            // of read.
            for (int k = 0; k < words.length && k < 7; k++) {
                record[k] = Integer.parseInt(words[k]);
            }
            pending.addElement(record);
        }
    }

    // Builds up to count queued objects and adds them to the world.
    void build(int count) {
        // count is this call's budget; a count of 0 or less builds nothing.
        while (count-- > 0 && pending.size() > 0) {
            int[] r = (int[]) pending.elementAt(0);
            pending.removeElementAt(0);
            GameObject o = GameObject.create(r[0], r[1], r[2], r[3], r[4], r[5], r[6]);
            // A record for which create returns null is dropped.
            if (o != null) {
                o.updateBounds(o.posX, o.posY);
                GameObject.addEntity(o);
            }
        }
    }

    public int getPending() {
        return pending.size();
    }

    // Releases the world's objects and the records not built yet.
    public static void clear() {
        GameObject.clearObjects();
        GameObject.loader.pending.removeAllElements();
    }
}
