/*
 * Handles a click on the error dialog by closing the activity, reached through the runnable's web
 * view client, whatever button index arrives.
 */
package com.solsatra.android.BFLL.GloftSOAD;

import android.content.DialogInterface;

final class ErrorDialogOkListener implements DialogInterface.OnClickListener
{
    private ErrorDialogRunnable errorRunnable;
    
    ErrorDialogOkListener(ErrorDialogRunnable r)
    {
        errorRunnable =  r;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        errorRunnable.client.activity.close();
    }
}
