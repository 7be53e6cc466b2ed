package a.a.c;

/**
 * Media API: a player. getState is 200 realized, 300 prefetched, 400 started, 0 closed.
 */
public interface e extends b {
	/** Prefetch: makes the player ready to start. */
	void bG() throws java.io.IOException;

	/** Deallocate: releases what bG acquired; back to realized. */
	void bH();

	/** Loop count: -1 loops for ever, 1 plays once. */
	void aN(int count);

	int getState();

	void start();

	void stop();

	void close();
}
