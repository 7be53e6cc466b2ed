/*
 * Chrome client that reports every web page console message as handled by returning true; the
 * constructor argument is unused.
 */
package com.solsatra.android.BFLL.GloftSOAD;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

final class SilentChromeClient extends WebChromeClient
{
    SilentChromeClient(IGPFreemiumActivity activity)
    {
    }
    
    @Override
    public final boolean onConsoleMessage(ConsoleMessage msg)
    {
        return true;
    }
}
