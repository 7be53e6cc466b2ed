/*
 * Holds a palette as an int array, either zero-filled at a given size or copied from given colors.
 */
package com.solsatra.android.BFLL.GloftSOAD.S480x800;

public final class ColorTable
{
  int[] values;

  public ColorTable(int size)
  {
    this.values = new int[size];
  }

  public ColorTable(int[] colors)
  {
    this.values = new int[colors.length];
    for (int i = 0; i < colors.length; i++)
      this.values[i] = colors[i];
  }
}
