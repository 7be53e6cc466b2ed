package app.engine.ui;

/**
 * Device-specific switches that Start sets for the host.
 */
public final class DeviceQuirks {
	/** The manifest already has the host handle its configuration changes on every device. */
	public static void setConfigChanges(boolean handle, boolean restart) {
	}
}
