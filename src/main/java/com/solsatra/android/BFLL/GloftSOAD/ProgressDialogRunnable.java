/*
 * Runnable that replaces any current loading dialog with a new spinner dialog showing the given
 * message, stored in the activity's shared loadingDialog field; failures are swallowed.
 */
package com.solsatra.android.BFLL.GloftSOAD;

import android.app.ProgressDialog;

final class ProgressDialogRunnable implements Runnable
{
    private IGPFreemiumActivity activity;
    private String message;
    
    ProgressDialogRunnable(IGPFreemiumActivity mainActivity, String msg)
    {
        activity = mainActivity;
        message = msg;
    }
    
    @Override
    public final void run()
    {
        try
        {
            // Dismissing first means a new dialog never leaves an older one open without a
            // reference.
            activity.dismissLoadingDialog();
            activity.loadingDialog = new WaitingToastDialog(activity, IGPFreemiumActivity.getContext());
            activity.loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            activity.loadingDialog.setMessage(message);
            activity.loadingDialog.setCanceledOnTouchOutside(false);
            activity.loadingDialog.show();
        }
        catch (Exception exc)
        {
        }
    }
}
