/*
 * Forwards app lifecycle and frame events to the static Drawer and Input. Start loads resources
 * and enters drawing state 0, pause clears input, and each update ticks the state that each render
 * paints.
 */
package com.solsatra.android.BFLL.GloftSOAD.S480x800;

public final class LifecycleListener implements AppListener, Renderer {
	private GloftSOAD midlet;
	public static String version = "";

	public LifecycleListener(GloftSOAD midlet) {
		this.midlet = midlet;
	}

	@Override
	public final void onStart() {
		Drawer.loadResources();
		Drawer.setState(0);
		// version stays an empty string when the property is absent.
		String value = this.midlet.getAppProperty("MIDlet-Version");
		if (value != null) {
			version = value;
		}

	}

	@Override
	public final void onPause() {
		Input.clear();
		Drawer.onPause();
	}

	@Override
	public final void onResume() {
		Drawer.onResume();
	}

	@Override
	public final void onUpdate() {
		Drawer.tickState();
	}

	@Override
	public final void render(Graphics g) {
		Input.lastKey = -1;
		g.setColor(0);
		Drawer.paintState(g);
	}
}
