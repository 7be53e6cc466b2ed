/*
 * Runnable posted to the UI thread by the web view client when a page load fails. It hides the web
 * view and shows a message dialog whose OK button and cancel path both close the activity. The
 * label and message are picked from the activity's string tables using the shared language index.
 */
package com.solsatra.android.BFLL.GloftSOAD;

import app.engine.ui.MessageDialog;

import android.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;

import com.solsatra.android.wrapper.WrapperUtils;

final class ErrorDialogRunnable implements Runnable
{
    final GameWebViewClient client;
    private WebView webView;
    
    ErrorDialogRunnable(GameWebViewClient webViewClient, WebView v)
    {
        client = webViewClient;
        webView = v;
    }
    
    @Override
    public final void run()
    {
        webView.setVisibility(View.INVISIBLE);
        try
        {
            MessageDialog dialog = new MessageDialog(client.activity.getContext());
            dialog.setButton(AlertDialog.BUTTON_POSITIVE, WrapperUtils.getActivity().getString(IGPFreemiumActivity.okLabels[IGPFreemiumActivity.languageIndex]), new ErrorDialogOkListener(this));
            dialog.setOnCancelListener(new ErrorDialogCancelListener(this));
            dialog.setMessage(WrapperUtils.getActivity().getString(IGPFreemiumActivity.errorMessages[IGPFreemiumActivity.languageIndex]));
            // Touches outside the dialog don't dismiss it, so the user leaves only through OK or
            // cancel.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
        catch (Exception exc) { }
    }
}
