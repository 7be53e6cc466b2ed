/*
 * A callback interface that receives one int through onChange.
 */
package com.solsatra.android.BFLL.GloftSOAD.S480x800;

public interface IntCallback {
	void onChange(int value);
}
