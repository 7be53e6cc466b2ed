/*
 * Key listener for the low-storage dialog: back ends the process, and every key is reported as
 * handled.
 */
package com.solsatra.android.BFLL.GloftSOAD;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class ExitOnKeyListener implements DialogInterface.OnKeyListener
{
    ExitOnKeyListener(Start start) {
    }

    @Override
    public final boolean onKey(DialogInterface dlg, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            System.exit(0);
        }
        return true;
    }
}
