/*
 * Holds the application context for asset and file access, plus a flag for whether the game is
 * running. init stores the context, getResourceAsStream opens assets through it after dropping a
 * leading slash, shutdown clears the flag and flushes sound, and quit passes the exit to the
 * engine's screen class.
 */
package com.solsatra.android.BFLL.GloftSOAD.S480x800;

import android.content.Context;

import java.io.InputStream;

/**
 * The app's bundled files and lifetime. A path "/dir/name" is the asset "dir/name".
 */
public final class ResourceLoader {
	public static boolean active;
	private static Context context;

	private ResourceLoader() {
	}

	/** Called by the host before the game starts. */
	public static void init(Context c) {
		Context app = c.getApplicationContext();
		// The application context outlives any single activity; the given context is used only
		// when there is none.
		context = app != null ? app : c;
	}

	static Context getContext() {
		return context;
	}

	public static void initialize() {
		active = true;
	}

	/** At exit: no sound plays on after the game. */
	public static void shutdown() {
		active = false;
		SoundManager.getInstance().flush();
	}

	public static void quit() {
		app.engine.core.BaseScreen.quitGame();
	}

	/** The asset's stream, or null when there is none. */
	public static InputStream getResourceAsStream(String path) {
		// Returns null before init or for a null path, instead of throwing.
		if (context == null || path == null) {
			return null;
		}
		try {
			// "/map/ring.png" opens the asset "map/ring.png"; a path with no leading slash is used
			// as it is.
			return context.getAssets().open(path.startsWith("/") ? path.substring(1) : path);
		} catch (Exception e) {
			return null;
		}
	}
}
