/*
 * Ends the whole process when the low-storage dialog's button is pressed; the constructor argument
 * is ignored.
 */
package com.solsatra.android.BFLL.GloftSOAD;

import android.content.DialogInterface;

final class ExitOnClickListener implements DialogInterface.OnClickListener
{
    ExitOnClickListener(Start start) {
    }

    @Override
    public final void onClick(DialogInterface dlg, int which) {
        System.exit(0);
    }
}
