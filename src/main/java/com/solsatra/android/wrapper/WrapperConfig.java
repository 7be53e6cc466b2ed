/*
 * Holds the wrapper's settings as mutable public statics with no accessors, so any class reads or
 * writes them directly. Every field starts at zero, false or null except launcherActive, which
 * starts true.
 */
package com.solsatra.android.wrapper;

/**
 * Wrapper settings that Start fills in before the game starts.
 */
public final class WrapperConfig {
	public static String orientation;
	public static boolean singleAxisAutoAlign;
	public static boolean multipleAxisAutoAlign;
	public static String moviesPath;
	public static boolean movieAspectRatioCorrection;
	public static boolean movieLegacyMode;
	public static String PACKAGE_NAME;
	public static boolean showLanguageSelection;
	public static boolean enablePrivacyPolicy;
	public static String ggcGameCode;
	public static String appCode;
	public static String lvmGameCode;
	public static boolean callCaRunOnStart;
	public static int exceptionLimit;
	public static boolean showSplash;
	public static boolean useRealScreenSize;
	// true until the launcher has handed off to the game and finished
	public static boolean launcherActive = true;
}
