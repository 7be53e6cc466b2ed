/*
 * Steps through an Animation action by counting ticks against Animation.ticksOf. The static tick,
 * bumped by nextTick, is compared with each sprite's lastTick, so draw and update in the same
 * frame advance the sprite only once. Positions given to draw are logical and are doubled for the
 * surface.
 */
package com.solsatra.android.BFLL.GloftSOAD.S480x800;

/**
 * One playing instance of an Animation: the current action, its step and the timing, loop and
 * transform. It advances at most once per game tick, whether it is drawn, updated or both.
 */
public class Sprite {
	// Bumped once per frame by the host; a sprite keeps the tick of its last advance.
	private static int tick;
	private final Animation animation;
	private int action;
	private int step;
	private int stepTicks;
	private boolean loop;
	private int transform;
	private boolean finished;
	private boolean visible = true;
	private boolean frozen;
	private int lastTick;

	Sprite(Animation animation, int action, boolean loop, int transform) {
		this.animation = animation;
		this.action = action;
		this.loop = loop;
		this.transform = transform;
		// Starting one below tick lets the first update in the current frame advance.
		this.lastTick = tick - 1;
	}

	public static void nextTick() {
		tick++;
	}

	// Draws the current frame with its anchor at logical (x, y), then advances one tick.
	public void draw(Graphics g, int x, int y) {
		if (visible) {
			// A hidden sprite is not drawn but still advances.
			animation.drawFrame(g, animation.frameOf(action, step), transform, x << 1, y << 1);
		}
		update();
	}

	public void update() {
		// A frozen sprite does not record the tick, so it resumes at the first update after being
		// unfrozen.
		if (frozen || lastTick == tick) {
			return;
		}
		lastTick = tick;
		if (finished) {
			return;
		}
		stepTicks++;
		// If a step lasts 3 ticks, stepTicks counts 1, 2, 3; on the third advance the step moves
		// on and the count starts again from 0.
		if (stepTicks >= animation.ticksOf(action, step)) {
			stepTicks = 0;
			if (step + 1 < animation.stepCount(action)) {
				step++;
			} else if (loop) {
				step = 0;
			} else {
				// A finished action keeps showing its last frame.
				finished = true;
			}
		}
	}

	// setAction, loop flag and transform in one call, then draw (which advances one tick).
	public void play(Graphics g, int action, int x, int y, boolean loop, int transform) {
		setAction(action);
		this.loop = loop;
		this.transform = transform;
		draw(g, x, y);
	}

	public void setFrame(int frame) {
		// The caller must pass a step below the action's stepCount.
		step = frame;
		stepTicks = 0;
		finished = false;
	}

	public int getFrame() {
		return step;
	}

	// Switching to another action starts it from its first frame; the current one keeps running.
	public void setAction(int action) {
		if (action != this.action) {
			this.action = action;
			restart();
		}
	}

	public void setLooping(boolean loop) {
		this.loop = loop;
	}

	public void setTransform(int transform) {
		this.transform = transform;
	}

	public boolean isFinished() {
		return finished;
	}

	public void restart() {
		step = 0;
		stepTicks = 0;
		finished = false;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void setFrozen(boolean frozen) {
		this.frozen = frozen;
	}
}
