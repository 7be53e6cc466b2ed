package com.solsatra.android.wrapper;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.Display;

import app.engine.core.BaseScreen;

/**
 * Keeps the launcher's layout settings and starts the game's host activity.
 */
public class DisplayLayout {
	public static boolean enabled;
	static Activity activity;
	static String packageName;
	static float tolerance;
	static String[] offsets;
	static String[] models;
	static String[] sizes;

	public DisplayLayout(Activity act, float tolerance, String[] offsets, String[] models, String[] sizes, String pkg) {
		DisplayLayout.activity = act;
		DisplayLayout.tolerance = tolerance;
		DisplayLayout.offsets = offsets;
		DisplayLayout.models = models;
		DisplayLayout.sizes = sizes;
		DisplayLayout.packageName = pkg;
	}

	/**
	 * Starts BaseScreen from the activity given to the constructor. The launch intent of the
	 * package would be Start again.
	 */
	public static void launch(PackageManager pm, Display display) {
		activity.startActivity(new Intent(activity, BaseScreen.class));
	}
}
