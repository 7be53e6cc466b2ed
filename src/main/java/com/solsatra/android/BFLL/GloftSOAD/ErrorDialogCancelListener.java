/*
 * Closes the activity when the error dialog is cancelled, reaching the activity through the
 * runnable's web view client.
 */
package com.solsatra.android.BFLL.GloftSOAD;

import android.content.DialogInterface;

final class ErrorDialogCancelListener implements DialogInterface.OnCancelListener
{
    private ErrorDialogRunnable errorRunnable;
    
    ErrorDialogCancelListener(ErrorDialogRunnable r)
    {
        errorRunnable =  r;
    }
    
    @Override
    public final void onCancel(DialogInterface dialog)
    {
        errorRunnable.client.activity.close();
    }
}
