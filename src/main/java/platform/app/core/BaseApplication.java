/*
 * Abstract base that the host drives: subclasses supply the start and exit callbacks, and
 * getAppProperty answers only the version key, reading it from BaseScreen.versionName.
 */
package platform.app.core;

import app.engine.core.BaseScreen;

/**
 * MIDlet-like base of the game application: the host calls onStart once it is up and onExit when
 * the game is left.
 */
public abstract class BaseApplication {

	public abstract void onStart();

	public abstract void onExit();

	/**
	 * Application property. Only "MIDlet-Version" is known; it is the
	 * version name Start gives the host. Any other key answers null.
	 */
	public String getAppProperty(String key) {
		// The key is compared case-sensitively, and a null key simply answers null, because equals
		// is called on the literal.
		if ("MIDlet-Version".equals(key))
			return BaseScreen.versionName;
		return null;
	}
}
