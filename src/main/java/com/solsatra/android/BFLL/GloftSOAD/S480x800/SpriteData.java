/*
 * Holds raw sprite bytes with an embedded palette at offset, reads big-endian ints from them and
 * rewrites that palette from a ColorTable.
 */
package com.solsatra.android.BFLL.GloftSOAD.S480x800;

public final class SpriteData
{
  public int offset;
  public byte[] bytes;
  public int rowCount;
  public int columnCount;
  public ColorTable palette;
  public boolean paletteDirty;
  public Image image = null;

  public final int readIntBigEndian(int index)
  {
    // Example: the bytes 00 00 01 02 give 258.
    return ((this.bytes[index] & 0xFF) << 24) + ((this.bytes[(index + 1)] & 0xFF) << 16) + ((this.bytes[(index + 2)] & 0xFF) << 8) + (this.bytes[(index + 3)] & 0xFF);
  }

  // Writes the colors as RGB triplets into the data starting at offset.
  public final void writePalette(ColorTable colors)
  {
    // Each color takes three bytes with the top byte dropped, so 0x123456 writes 12, 34, 56;
    // offset + 3 * count must fit within bytes. paletteDirty records that the bytes changed.
    this.palette = colors;
    int i = 0;
    int j = this.offset;
    while (true)
    {
      if (i >= colors.values.length)
      {
        this.paletteDirty = true;
        return;
      }
      this.bytes[j] = ((byte)(colors.values[i] >> 16));
      this.bytes[(1 + j)] = ((byte)(colors.values[i] >> 8));
      this.bytes[(2 + j)] = ((byte)colors.values[i]);
      i++;
      j += 3;
    }
  }
}
