package a.a.c.a;

import a.a.c.Control;

/**
 * Media API: the volume control of a player.
 */
public interface VolumeControl extends Control {
	/** Sets the level, 0..100. */
	void setLevel(int level);
}
