/*
 * Runnable that dismisses the activity's loading dialog if one exists and then clears the shared
 * loadingDialog field; any exception thrown along the way is swallowed.
 */
package com.solsatra.android.BFLL.GloftSOAD;

final class DismissProgressRunnable implements Runnable
{
    private IGPFreemiumActivity activity;
    
    DismissProgressRunnable(IGPFreemiumActivity mainActivity)
    {
        activity = mainActivity;
    }
    
    @Override
    public final void run()
    {
        try
        {
            if (activity.loadingDialog != null)
            {
                activity.loadingDialog.dismiss();
            }
            // The field is reset after the dismiss, so a later check against null sees that no
            // dialog is showing.
            activity.loadingDialog = null;
            System.gc();
        }
        catch (Exception e)
        {
        }
    }
}
