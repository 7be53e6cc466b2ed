/*
 * Hands off from the launcher activity to the game host: the constructor only records the launcher
 * activity in a shared static, and launch later uses that activity to start BaseScreen, whatever
 * PackageManager and Display it is given.
 */
package com.solsatra.android.wrapper;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.Display;

import app.engine.core.BaseScreen;

/**
 * Starts the game's host activity from the launcher.
 */
public class DisplayLayout {
	public static boolean enabled;
	static Activity activity;

	/** Keeps the launcher activity; the layout settings are not used by the host. */
	public DisplayLayout(Activity act, float tolerance, String[] offsets, String[] models, String[] sizes, String pkg) {
		DisplayLayout.activity = act;
	}

	/**
	 * Starts BaseScreen from the activity given to the constructor. The launch intent of the
	 * package would be Start again.
	 */
	public static void launch(PackageManager pm, Display display) {
		// The constructor must have run first; otherwise activity is still null and this call
		// throws a NullPointerException.
		activity.startActivity(new Intent(activity, BaseScreen.class));
	}
}
