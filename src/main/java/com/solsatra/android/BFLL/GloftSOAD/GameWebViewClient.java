/*
 * Connects a promotional web page to the activity. Page start and finish set the static isLoading
 * flag and show or dismiss the loading dialog, load errors post an error dialog to the UI thread,
 * and SSL errors cancel the load. shouldOverrideUrlLoading tests URL prefixes in a fixed order and
 * hands matches to the activity for app launch, closing, store or browser; it returns false only
 * for redirect URLs the web view should load itself. fallbackUrl is shared with the activity: a
 * PLAY redirect sets it, and a failed app launch loads it once.
 */
package com.solsatra.android.BFLL.GloftSOAD;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solsatra.android.wrapper.WrapperUtils;

final class GameWebViewClient extends WebViewClient
{
    final IGPFreemiumActivity activity;
    
    GameWebViewClient(IGPFreemiumActivity mainActivity)
    {
        activity = mainActivity;
    }
    
    @Override
    public final void onPageFinished(WebView view, String url)
    {
        activity.dismissLoadingDialog();
        IGPFreemiumActivity.isLoading = false;
    }
    
    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon)
    {
        IGPFreemiumActivity.isLoading = true;
        activity.showLoadingDialog();
    }
    
    @Override
    public final void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl)
    {
        // The error dialog is built inside a runnable posted to the activity's UI thread.
        WrapperUtils.getActivity().runOnUiThread(new ErrorDialogRunnable(this, view));
    }
    
    @Override
    public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
    {
        handler.cancel();
    }
    
    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url)
    {
        if (url.startsWith("play:"))
        {
            try
            {
                // Example: play:com.x.y?ref=1 yields com.x.y; everything from the first question
                // mark on is dropped.
                String packageName = url.replace("play:", "").split("[?]")[0];
                // getLaunchIntentForPackage returns null when the package isn't installed, so the
                // next line throws and control reaches the fallback below.
                Intent intent = WrapperUtils.getActivity().getPackageManager().getLaunchIntentForPackage(packageName);
                intent.addCategory("android.intent.category.LAUNCHER");
                WrapperUtils.getActivity().startActivity(intent);
            }
            catch (Exception e)
            {
                // The fallback is loaded at most once and then cleared, so a second failed launch
                // does nothing.
                if (activity.fallbackUrl != null)
                {
                    view.loadUrl(activity.fallbackUrl);
                    activity.fallbackUrl = null;
                }
            }
            return true;
        }
        
        
        else if (url.equals("exit:") || url.equals("unavailable:"))
        {
            activity.close();
            return true;
        }
        
        if (url.startsWith("market://"))
        {
            activity.openMarket(url);
            return true;
        }
        
        if (url.startsWith("amzn://"))
        {
            activity.openAmazonStore(url);
            return true;
        }
        
        if (url.contains("www.amazon.com") && !url.startsWith("link:"))
        {
            url = url.replaceAll("http://", "amzn://");
            url = url.replaceAll("https://", "amzn://");
            activity.openAmazonStore(url);
            return true;
        }
        
        if (url.startsWith("skt:"))
        {
            activity.openSktStore(url.replaceAll("skt:", ""));
            return true;
        }
        
        if (url.startsWith("link:"))
        {
            String link = url.replaceAll("link:", "");
            if (link.contains("www.amazon.com"))
            {
                link = link.replaceAll("http://", "amzn://");
                link = link.replaceAll("https://", "amzn://");
                activity.openAmazonStore(link);
                return true;
            }
            else
            {
                activity.openLink(link);
                return true;
            }
        }
        
        if (url.contains("ingameads.solsatra.com/redir/"))
        {
            if (url.contains("ctg=PLAY"))
            {
                // Example: ...t=bundle&ctg=PLAY becomes ...t=game&ctg=FRINSTALL&old_ctg=PLAY and
                // is kept for when a play: launch fails.
                activity.fallbackUrl = url.replace("t=bundle", "t=game").replace("ctg=PLAY", "ctg=FRINSTALL&old_ctg=PLAY");
            }
            
            // Unless both type=SKTMARKET and &pp=1 are present, returning false lets the web view
            // follow the redirect itself.
            if (!url.contains("type=SKTMARKET") || !url.contains("&pp=1"))
            {
                return false;
            }
            else
            {
                if (url.contains("ctg=PLAY"))
                {
                    // fallbackUrl is non-null here because it was set above under the same
                    // ctg=PLAY test.
                    activity.fallbackUrl = activity.fallbackUrl.replaceAll("&pp=1", "");
                }
                view.loadUrl(url.replaceAll("&pp=1", ""));
                return true;
            }
        }
        
        // Any URL not matched above is handed to openLink and never loaded in this web view.
        activity.openLink(url);
        return true;
    }
}
