/*
 * Keeps three settings in static fields, stores them as a three-byte record through RecordStore,
 * and passes volume and sound mode to the sound manager after loading. load reads the record,
 * keeping the defaults when it is missing or short, and remembers what it read. save packs the
 * current values into one int, compares it with what was stored, and writes only when something
 * changed.
 */
package com.solsatra.android.BFLL.GloftSOAD.S480x800;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * The settings record: byte language (index + 1, 0 = not chosen), byte volume (0..10),
 * byte soundMode (0 off, 1 on).
 */
public final class SaveData {
	public static int language;
	public static int volume = 10;
	public static int soundMode = 1;
	private static final String NAME = "SETTINGS_RECORD";
	// The settings as last read or written, so save() writes only a change.
	private static int stored = -1;

	private SaveData() {
	}

	/** Death at 9:59.999 and the flashing clock in the last minute; no setting turns them off. */
	public static boolean isTimeLimitOn() {
		return true;
	}

	/** Reads the record (keeping the defaults when there is none) and hands it to the sound. */
	public static void load() {
		ByteArrayInputStream bin = RecordStore.openRecord(NAME);
		// Cleared first, so a missing or broken record makes the next save write.
		stored = -1;
		if (bin != null) {
			try {
				DataInputStream in = new DataInputStream(bin);
				int l = in.readByte();
				int v = in.readByte();
				int s = in.readByte();
				// Assigned only after all three bytes are read, so a short record changes no
				// setting.
				language = l;
				volume = v;
				soundMode = s;
				stored = packed();
			} catch (Exception e) {
			}
		}
		SoundManager.getInstance().setVolume(volume);
		SoundManager.getInstance().setSoundMode(soundMode);
	}

	public static void save() {
		if (stored == packed()) {
			return;
		}
		try {
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bout);
			out.writeByte(language);
			out.writeByte(volume);
			out.writeByte(soundMode);
			out.flush();
			RecordStore.writeRecord(NAME, bout);
			stored = packed();
		} catch (Exception e) {
		}
	}

	private static int packed() {
		// Language 2, volume 10 and sound on pack to 0x020A01.
		return (language & 0xFF) << 16 | (volume & 0xFF) << 8 | soundMode & 0xFF;
	}
}
