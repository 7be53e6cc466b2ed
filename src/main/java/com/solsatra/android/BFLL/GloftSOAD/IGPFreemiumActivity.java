/*
 * Shows the promotion page full screen, with a close button at the top right. onCreate turns the
 * device language into languageIndex, which then picks the entry of every message table, and loads
 * the page. The helper classes call back through package-private methods. close dismisses the
 * loading dialog before finishing, the open methods hand a link to whichever activity can view it,
 * and getContext returns the latest page. Dialog changes always go through runOnUiThread, so they
 * may be requested from any thread.
 */
package com.solsatra.android.BFLL.GloftSOAD;

import app.engine.core.BaseScreen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.solsatra.android.wrapper.WrapperUtils;

import java.util.Locale;

/**
 * Promotion page: a WebView over the address that the IGP-URL meta-data gives (filled with
 * BaseScreen.gameIgpCode and the language code), with a close button. GameWebViewClient routes its links.
 */
public class IGPFreemiumActivity extends Activity
{
    // Same language order as Start's LOW_MEMORY rows.
    static final String[] languageCodes = {"EN", "FR", "DE", "IT", "ES", "JA", "KO", "ZH", "BR", "PT", "RU", "PL", "TR", "AR", "TH", "ID", "VI", "ZT"};
    /**
     * okLabels, errorMessages, backPressMessages and loadingMessages each hold one entry per
     * languageCodes entry, in the same order, so languageIndex indexes all of them. A language
     * added to one table has to be added to every table.
     */
    static final int[] okLabels = {R.string.LOW_MEMORY_OK_EN, R.string.LOW_MEMORY_OK_FR, R.string.LOW_MEMORY_OK_DE, R.string.LOW_MEMORY_OK_IT, R.string.LOW_MEMORY_OK_SP, R.string.LOW_MEMORY_OK_JP, R.string.LOW_MEMORY_OK_KR, R.string.LOW_MEMORY_OK_CN, R.string.LOW_MEMORY_OK_BR, R.string.LOW_MEMORY_OK_PT, R.string.LOW_MEMORY_OK_RU, R.string.LOW_MEMORY_OK_PL, R.string.LOW_MEMORY_OK_TR, R.string.LOW_MEMORY_OK_AR, R.string.LOW_MEMORY_OK_TH, R.string.LOW_MEMORY_OK_ID, R.string.LOW_MEMORY_OK_VI, R.string.LOW_MEMORY_OK_ZT};
    static final int[] errorMessages = {R.string.IGP_ERROR_EN, R.string.IGP_ERROR_FR, R.string.IGP_ERROR_DE, R.string.IGP_ERROR_IT, R.string.IGP_ERROR_SP, R.string.IGP_ERROR_JP, R.string.IGP_ERROR_KR, R.string.IGP_ERROR_CN, R.string.IGP_ERROR_BR, R.string.IGP_ERROR_PT, R.string.IGP_ERROR_RU, R.string.IGP_ERROR_PL, R.string.IGP_ERROR_TR, R.string.IGP_ERROR_AR, R.string.IGP_ERROR_TH, R.string.IGP_ERROR_ID, R.string.IGP_ERROR_VI, R.string.IGP_ERROR_ZT};
    static final int[] backPressMessages = {R.string.IGP_WAIT_EN, R.string.IGP_WAIT_FR, R.string.IGP_WAIT_DE, R.string.IGP_WAIT_IT, R.string.IGP_WAIT_SP, R.string.IGP_WAIT_JP, R.string.IGP_WAIT_KR, R.string.IGP_WAIT_CN, R.string.IGP_WAIT_BR, R.string.IGP_WAIT_PT, R.string.IGP_WAIT_RU, R.string.IGP_WAIT_PL, R.string.IGP_WAIT_TR, R.string.IGP_WAIT_AR, R.string.IGP_WAIT_TH, R.string.IGP_WAIT_ID, R.string.IGP_WAIT_VI, R.string.IGP_WAIT_ZT};
    static final int[] loadingMessages = {R.string.IGP_LOADING_EN, R.string.IGP_LOADING_FR, R.string.IGP_LOADING_DE, R.string.IGP_LOADING_IT, R.string.IGP_LOADING_SP, R.string.IGP_LOADING_JP, R.string.IGP_LOADING_KR, R.string.IGP_LOADING_CN, R.string.IGP_LOADING_BR, R.string.IGP_LOADING_PT, R.string.IGP_LOADING_RU, R.string.IGP_LOADING_PL, R.string.IGP_LOADING_TR, R.string.IGP_LOADING_AR, R.string.IGP_LOADING_TH, R.string.IGP_LOADING_ID, R.string.IGP_LOADING_VI, R.string.IGP_LOADING_ZT};

    static boolean isLoading;
    /**
     * Reset to 0 and chosen again on every onCreate.
     */
    static int languageIndex;
    /**
     * The page created last; getContext returns it.
     */
    private static IGPFreemiumActivity current;

    WaitingToastDialog loadingDialog;
    String fallbackUrl;
    WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        current = this;
        WrapperUtils.setActivity(this);
        // For example, a French device gives "fr", upper-cased to "FR", so the index is 1. A
        // language missing from the table keeps index 0, English. Locale.ROOT keeps the
        // upper-casing the same whatever the device locale.
        String language = Locale.getDefault().getLanguage().toUpperCase(Locale.ROOT);
        languageIndex = 0;
        for (int i = 0; i < languageCodes.length; i++)
        {
            if (languageCodes[i].equals(language))
            {
                languageIndex = i;
            }
        }

        FrameLayout layout = new FrameLayout(this);
        webView = new WebView(this);
        // JavaScript is enabled for the page.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new GameWebViewClient(this));
        webView.setWebChromeClient(new SilentChromeClient(this));
        layout.addView(webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        ImageButton closeButton = new ImageButton(this);
        closeButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        // The close button has no click listener; the touch listener, which is given this
        // activity, is its only handler.
        closeButton.setOnTouchListener(new TouchHighlightListener(this));
        layout.addView(closeButton, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
        setContentView(layout);

        // The meta-data value is a format string: gameIgpCode fills its first argument and the
        // language code, for example "FR", fills its second.
        String address = BaseScreen.readMetaData(this, "IGP-URL");
        webView.loadUrl(String.format(address, BaseScreen.gameIgpCode, languageCodes[languageIndex]));
    }

    static Context getContext()
    {
        return current;
    }

    void close()
    {
        // The loading dialog is dismissed before finishing, so it is not left over a finished
        // activity.
        dismissLoadingDialog();
        finish();
    }

    void showLoadingDialog()
    {
        // The text is looked up now, in the chosen language, and the dialog is then shown on the
        // UI thread.
        runOnUiThread(new ProgressDialogRunnable(this, getString(loadingMessages[languageIndex])));
    }

    // runOnUiThread runs at once when already on the UI thread, so a following show is not undone.
    void dismissLoadingDialog()
    {
        runOnUiThread(new DismissProgressRunnable(this));
    }

    /**
     * Both store links are opened exactly as given.
     */
    void openMarket(String url)
    {
        openLink(url);
    }

    void openAmazonStore(String url)
    {
        openLink(url);
    }

    void openSktStore(String productId)
    {
        // The product id sits between the fixed prefix and a trailing "/0".
        openLink("tstore://PRODUCT_VIEW/" + productId + "/0");
    }

    void openLink(String url)
    {
        try
        {
            // When no installed app can view the link, the exception is caught and dropped, and
            // the page stays open.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
        catch (Exception e)
        {
        }
    }
}
