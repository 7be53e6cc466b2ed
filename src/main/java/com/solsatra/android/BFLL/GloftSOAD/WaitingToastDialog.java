/*
 * Loading dialog that ignores the back key for dismissal: pressing back instead shows a localized
 * long toast, at most once each time the dialog runs until it stops.
 */
package com.solsatra.android.BFLL.GloftSOAD;

import app.engine.ui.BaseDialog;

import android.content.Context;
import android.widget.Toast;

import com.solsatra.android.wrapper.WrapperUtils;

final class WaitingToastDialog extends BaseDialog
{
    private Toast toast = null;
    
    /**
     * The activity argument is unused; only the context is passed to the base dialog.
     */
    public WaitingToastDialog(IGPFreemiumActivity activity, Context context)
    {
        super(context);
    }
    
    @Override
    public final void onBackPressed()
    {
        // The null check keeps repeated back presses from stacking toasts; onStop resets it so the
        // next showing can warn again.
        if (toast == null)
        {
            toast = Toast.makeText(WrapperUtils.getContext(), WrapperUtils.getActivity().getString(IGPFreemiumActivity.backPressMessages[IGPFreemiumActivity.languageIndex]), Toast.LENGTH_LONG);
            toast.setText(WrapperUtils.getActivity().getString(IGPFreemiumActivity.backPressMessages[IGPFreemiumActivity.languageIndex]));
            toast.show();
        }
    }
    
    @Override
    public final void onStop()
    {
        super.onStop();
        toast = null;
    }
}
