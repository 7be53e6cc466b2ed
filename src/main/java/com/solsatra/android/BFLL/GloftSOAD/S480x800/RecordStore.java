/*
 * Stores each record as a private app file of the same name. openRecord reads the whole file into
 * memory and returns a byte stream, and writeRecord overwrites the file with a buffer's bytes.
 * Both reach the files through ResourceLoader's context, so ResourceLoader.init must run first.
 */
package com.solsatra.android.BFLL.GloftSOAD.S480x800;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Named records, each a file in the app's private files.
 */
public final class RecordStore {
	private RecordStore() {
	}

	/** The bytes last written under name, or null when there are none. */
	public static ByteArrayInputStream openRecord(String name) {
		try (FileInputStream in = ResourceLoader.getContext().openFileInput(name)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[256];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			return new ByteArrayInputStream(out.toByteArray());
		} catch (Exception e) {
			return null;
		}
	}

	/** Replaces the record name with data. */
	public static void writeRecord(String name, ByteArrayOutputStream data) throws IOException {
		// MODE_PRIVATE replaces the file's content instead of appending; a failure throws
		// IOException to the caller.
		try (FileOutputStream out = ResourceLoader.getContext().openFileOutput(name, android.content.Context.MODE_PRIVATE)) {
			data.writeTo(out);
		}
	}
}
