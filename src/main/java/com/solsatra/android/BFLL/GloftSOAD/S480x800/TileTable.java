/*
 * Reads a table of entries from a stream: four signature bytes, four checksum bytes, a count byte,
 * then four bytes per entry, kept in five-slot rows whose last slot is set to zero. With no stream
 * it holds one entry of zeros.
 */
package com.solsatra.android.BFLL.GloftSOAD.S480x800;

import java.io.InputStream;

public class TileTable {
	final Animation parent;
	public short[][] entries;
	private byte[] signature;
	private byte[] checksum;
	public byte count;
	public short firstIndex;
	public short lastIndex;

	public TileTable(Animation parent, Animation other) {
		this.parent = parent;
		this.signature = new byte[4];
		this.checksum = new byte[4];
		this.firstIndex = -1;
		this.lastIndex = -1;
	}

	public final void read(InputStream stream) {
		if (stream != null) {
			try {
				stream.read(this.signature, 0, 4);
				stream.read(this.checksum, 0, 4);
				this.count = (byte) stream.read();
				this.entries = new short[this.count][5];

				for (int i = 0; i < this.count; ++i) {
					for (int j = 0; j < 4; ++j) {
						this.entries[i][j] = (byte) stream.read();
						// The first two bytes stay signed and are then passed through
						// MathUtil.scaleUp; the last two are read unsigned, so byte 0xF0 becomes
						// 240.
						if (j > 1 && this.entries[i][j] < 0) {
							this.entries[i][j] += 256;
						}
					}

					this.entries[i][4] = 0;
					this.entries[i][0] = (short) MathUtil.scaleUp(this.entries[i][0]);
					this.entries[i][1] = (short) MathUtil.scaleUp(this.entries[i][1]);
				}

				return;
			} catch (Exception e) {
			}
		} else {
			this.count = 1;
			this.entries = new short[1][5];
			this.entries[0][0] = 0;
			this.entries[0][1] = 0;
			this.entries[0][2] = 0;
			this.entries[0][3] = 0;
			this.entries[0][4] = 0;
		}

	}
}
