/*
 * A media player whose four states have ordered values, CLOSED lowest and STARTED highest, so
 * implementations can compare them with >=.
 */
package a.a.c;

/**
 * Media API: a player, in one of the states below.
 */
public interface Player extends Controllable {
	int CLOSED = 0;
	int REALIZED = 200;
	int PREFETCHED = 300;
	int STARTED = 400;

	/** Makes the player ready to start. */
	void prefetch() throws java.io.IOException;

	/** Releases what prefetch acquired; back to realized. */
	void deallocate();

	/** -1 loops for ever, 1 plays once. */
	void setLoopCount(int count);

	int getState();

	void start();

	void stop();

	void close();
}
