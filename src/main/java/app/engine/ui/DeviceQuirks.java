package app.engine.ui;

/**
 * Device-specific switches that Start sets for the host.
 */
public final class DeviceQuirks {
	public static boolean handleConfigChanges;
	public static boolean restartOnConfigChange;

	public static void setConfigChanges(boolean handle, boolean restart) {
		handleConfigChanges = handle;
		restartOnConfigChange = restart;
	}
}
