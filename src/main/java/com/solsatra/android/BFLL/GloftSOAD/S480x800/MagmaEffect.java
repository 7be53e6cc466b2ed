/*
 * Drives a magma column that rises while its animation plays, then rests at its start height for a
 * timed wait before replaying. The sprite, phase, rise speed, wait timer and flicker flag are
 * static, so tick must run once per frame to advance them, and every instance's update reads the
 * same values. While flickering, update spawns two sparks per frame, and contact hurts the player
 * only in the rising phase.
 */
package com.solsatra.android.BFLL.GloftSOAD.S480x800;

final class MagmaEffect extends GameObject {
	private static int state = 0;
	private static Sprite magma;
	private static Animation magmaResource;
	private static int riseSpeed = -384 * 2;
	private static int waitTimer = 0;
	private static int waitDuration = 64;
	private static boolean flicker = false;
	private int sparkSpeed = 384;
	private int baseY;
	private int layer;

	protected MagmaEffect(int type, int x, int y, int width, int height, int flags, int data) {
		super(type, x, y, width, height, flags, data);
		// Starts 1920 units lower than given; baseY keeps this spot for each reset.
		this.posY += 2880 - 960;
		this.baseY = this.posY;
		if (magmaResource == null) {
			magmaResource = new Animation("/animation/magma");
		}

		// Each new instance replaces the shared sprite, so all instances draw and time from the
		// latest one.
		magma = magmaResource.createSprite(0, false, 0);
		waitTimer = 0;
		this.layer = type;
		magma.setVisible(true);
	}

	public static void tick() {
		magma.update();
		switch(MagmaEffect.state) {
		case 0:
			// Frames 0 to 5 rise 768 per frame; frame 6 holds still and sparks; later frames hold
			// still.
			if (magma.getFrame() < 6) {
				MagmaEffect.riseSpeed = -768;
				MagmaEffect.flicker = false;
			} else if (magma.getFrame() == 6) {
				MagmaEffect.riseSpeed = 0;
				MagmaEffect.flicker = true;
			} else {
				MagmaEffect.riseSpeed = 0;
				MagmaEffect.flicker = false;
			}

			if (magma.isFinished()) {
				MagmaEffect.state = 1;
				MagmaEffect.waitTimer = 0;
			}
			break;
		case 1:
			if (MagmaEffect.waitTimer < MagmaEffect.waitDuration) {
				++MagmaEffect.waitTimer;
			}
		}

	}

	public static void releaseResources() {
		magmaResource = null;
	}

	@Override
	public final void updateBounds(int x, int y) {
		bounds.set(x - 640, y - 640, 1280, 1280);
	}

	@Override
	public final void paint(Graphics g) {
		if (!this.inactive && !magma.isFinished()) {
			super.drawSprite(g, magma);
		}

	}

	@Override
	public final void update() {
		if (!this.inactive) {
			int oldX = this.posX;
			int oldY = this.posY;
			switch(MagmaEffect.state) {
			case 0:
				this.posY += MagmaEffect.riseSpeed;
				if (MagmaEffect.flicker) {
					Effects.spawn(this.layer, this.posX, this.posY, -this.sparkSpeed, -this.sparkSpeed * 2);
					Effects.spawn(this.layer, this.posX, this.posY, this.sparkSpeed, -this.sparkSpeed * 2);
				}

				this.onMoved(oldX, oldY, this.posX, this.posY);
				break;
			case 1:
				this.posY = this.baseY;
				// Equality is reached because tick stops counting at waitDuration, so the column
				// replays after 64 frames of rest.
				if (MagmaEffect.waitTimer == MagmaEffect.waitDuration) {
					MagmaEffect.state = 0;
					magma.restart();
					MagmaEffect.flicker = false;
				}

				this.onMoved(oldX, oldY, this.posX, this.posY);
				break;
			}
		}

	}

	@Override
	public final void onCollision(Player player, int side) {
		if (!this.inactive && player == GameObject.player && MagmaEffect.state == 0) {
			GameObject.player.hurt();
		}

	}
}
