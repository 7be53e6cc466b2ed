/*
 * Keeps the one running game activity in a static so that code without a Context can reach it, and
 * reports free storage for a path through StatFs.
 */
package com.solsatra.android.wrapper;

import android.app.Activity;
import android.content.Context;
import android.os.StatFs;

/**
 * Access to the running game activity and the device's storage.
 */
public final class WrapperUtils {
	private static Activity activity;

	/** The game host registers itself here when it is created. */
	public static void setActivity(Activity running) {
		activity = running;
	}

	public static Activity getActivity() {
		return activity;
	}

	/**
	 * Returns the same object as getActivity, typed as a Context; it is null until setActivity has
	 * run.
	 */
	public static Context getContext() {
		return activity;
	}

	/** Bytes free for the application on the file system holding path. */
	public static long getFreeSpace(String path, Context context) {
		// StatFs reports the available blocks times the block size of the file system at path; the
		// tests stub these figures with ShadowStatFs.
		return new StatFs(path).getAvailableBytes();
	}
}
