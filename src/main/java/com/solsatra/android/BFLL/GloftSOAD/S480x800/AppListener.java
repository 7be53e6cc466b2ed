/*
 * The scene life cycle that BaseScreen calls; render itself comes from Renderer.
 */
package com.solsatra.android.BFLL.GloftSOAD.S480x800;

/**
 * The game scene the host drives: onStart once, then onUpdate and render every frame, and
 * onPause/onResume with the activity.
 */
public interface AppListener extends Renderer {
	void onStart();

	void onPause();

	void onResume();

	void onUpdate();
}
