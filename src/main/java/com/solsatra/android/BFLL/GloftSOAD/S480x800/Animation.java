/*
 * Loads an animation's frame and action tables from a resource and draws single frames. Sprite
 * steps through an action with stepCount, frameOf and ticksOf, and calls drawFrame for the current
 * frame. The tables start empty and are replaced only after the whole file has been read. A
 * missing or truncated file therefore leaves no frames or actions rather than half-filled tables.
 */
package com.solsatra.android.BFLL.GloftSOAD.S480x800;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A loaded animation: frames cut from one image, and actions that show them in turn.
 * The image is at path + ".png" (screen pixels); the data at path, big-endian:
 *   u16 frameCount, then per frame: u16 sx, u16 sy, u16 w, u16 h, s16 ox, s16 oy
 *     (source rectangle in the image; ox, oy = the frame's top-left relative to the anchor,
 *     before the transform; a frame of width 0 draws nothing)
 *   u16 actionCount, then per action: u16 steps, then per step: u16 frame, u16 ticks
 * Loop flag and transform are chosen at run time by each Sprite.
 */
public class Animation {
	private final Image image;
	// Six values per frame: sx, sy, w, h, ox, oy.
	private short[] frames = new short[0];
	// Per action: frame, ticks pairs.
	private short[][] actions = new short[0][];

	/**
	 * The image is loaded from path + ".png", and the data from path itself.
	 */
	public Animation(String path) {
		this(Image.createImage(ResourceLoader.getResourceAsStream(path + ".png")), path);
	}

	// Same data, drawn from another image.
	public Animation(Image image, String path) {
		this.image = image;
		InputStream stream = ResourceLoader.getResourceAsStream(path);
		if (stream == null) {
			return;
		}
		try {
			DataInputStream in = new DataInputStream(stream);
			// Six shorts per frame, so a count of 3 gives an array of 18.
			short[] frames = new short[in.readUnsignedShort() * 6];
			for (int i = 0; i < frames.length; i++) {
				frames[i] = in.readShort();
			}
			short[][] actions = new short[in.readUnsignedShort()][];
			for (int i = 0; i < actions.length; i++) {
				// Two shorts per step, so an action of 4 steps takes 8.
				actions[i] = new short[in.readUnsignedShort() * 2];
				for (int j = 0; j < actions[i].length; j++) {
					actions[i][j] = in.readShort();
				}
			}
			this.frames = frames;
			this.actions = actions;
			in.close();
		} catch (IOException e) {
		}
	}

	public Sprite createSprite(int action, boolean loop, int transform) {
		return new Sprite(this, action, loop, transform);
	}

	public Sprite newSprite() {
		// Action 0, looping, drawn without a transform.
		return createSprite(0, true, 0);
	}

	int stepCount(int action) {
		// For example, an action stored as 8 shorts has 8 >> 1 = 4 steps.
		return actions[action].length >> 1;
	}

	int frameOf(int action, int step) {
		// Step 2 reads index 4 as its frame; ticksOf reads index 5.
		return actions[action][step << 1];
	}

	int ticksOf(int action, int step) {
		return actions[action][(step << 1) + 1];
	}

	// Draws a frame with its anchor at screen (x, y); the transform turns the frame about the anchor.
	void drawFrame(Graphics g, int frame, int transform, int x, int y) {
		// Frame 3's six values are at indices 18 to 23.
		int i = frame * 6;
		int w = frames[i + 2];
		int h = frames[i + 3];
		int ox = frames[i + 4];
		int oy = frames[i + 5];
		if (w == 0 || image == null) {
			return;
		}
		int dx;
		int dy;
		// MIDP transforms: 0 none, 1 mirror+rot180, 2 mirror, 3 rot180, 4 mirror+rot270, 5 rot90,
		// 6 rot270, 7 mirror+rot90 (rotations clockwise).
		switch (transform) {
		// Each case moves the offset so the frame turns about the anchor. For the mirror, a frame
		// with ox -5 and w 20 covers x -5 to 15. Mirrored, it covers -15 to 5, so dx = 5 - 20 =
		// -15. For rot90 a point (x, y) goes to (-y, x), so the new left edge is -oy - h.
		case 1:
			dx = ox;
			dy = -oy - h;
			break;
		case 2:
			dx = -ox - w;
			dy = oy;
			break;
		case 3:
			dx = -ox - w;
			dy = -oy - h;
			break;
		case 4:
			dx = oy;
			dy = ox;
			break;
		case 5:
			dx = -oy - h;
			dy = ox;
			break;
		case 6:
			dx = oy;
			dy = -ox - w;
			break;
		case 7:
			dx = -oy - h;
			dy = -ox - w;
			break;
		default:
			dx = ox;
			dy = oy;
			break;
		}
		// Anchor 20 is MIDP's TOP | LEFT, so (x + dx, y + dy) is the top-left corner of the
		// transformed region.
		g.drawRegion(image, frames[i], frames[i + 1], w, h, transform, x + dx, y + dy, 20);
	}
}
