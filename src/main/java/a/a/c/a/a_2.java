package a.a.c.a;

/**
 * Media API: the volume control of a player.
 */
public interface a_2 extends a.a.c.a_2 {
	/** Sets the level, 0..100. */
	void aO(int level);
}
