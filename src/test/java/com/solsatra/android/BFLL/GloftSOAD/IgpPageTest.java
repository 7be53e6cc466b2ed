/*
 * Tests the promotion page activity and its web view client under Robolectric. The page opens for
 * the game code and language, and a loading dialog follows the page's start and finish.
 * shouldOverrideUrlLoading turns play, store, link and exit addresses into intents, reloads or
 * finishing. open builds the activity in French with a game code set, so every expected string
 * carries the FR forms.
 */
package com.solsatra.android.BFLL.GloftSOAD;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import app.engine.core.BaseScreen;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class IgpPageTest {
    private IGPFreemiumActivity activity;
    private GameWebViewClient client;
    private WebView view;

    @Before
    public void open() {
        Locale.setDefault(Locale.FRANCE);
        // The code is read when the page loads during setup, so it has to be set first.
        BaseScreen.gameIgpCode = "BFLL";
        activity = Robolectric.buildActivity(IGPFreemiumActivity.class).setup().get();
        view = activity.webView;
        // The client is whatever the activity set on its web view, cast to GameWebViewClient.
        client = (GameWebViewClient) shadowOf(view).getWebViewClient();
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(Locale.US);
    }

    private Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void opensTheConfiguredPageForTheGameAndLanguage() {
        assertEquals("http://localhost:8765/index.html?game=BFLL&lang=FR", shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void spinnerFollowsThePageLoadAndBackToastsOnce() {
        client.onPageStarted(view, "http://localhost/", null);
        assertTrue(IGPFreemiumActivity.isLoading);
        assertTrue(activity.loadingDialog.isShowing());
        activity.loadingDialog.onBackPressed();
        activity.loadingDialog.onBackPressed();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(activity.getString(R.string.IGP_WAIT_FR), ShadowToast.getTextOfLatestToast());
        // Finishing the page dismisses the dialog, leaves the field null and clears the static
        // isLoading flag.
        client.onPageFinished(view, "http://localhost/");
        assertNull(activity.loadingDialog);
        assertFalse(IGPFreemiumActivity.isLoading);
    }

    @Test
    public void playLaunchesAnInstalledGameOrFallsBack() {
        // For an installed package, the address returns true and starts Start; the ?x=1 suffix
        // does not stop the package from being found.
        assertTrue(client.shouldOverrideUrlLoading(view, "play:com.solsatra.android.BFLL.GloftSOAD?x=1"));
        assertEquals(Start.class.getName(), nextStarted().getComponent().getClassName());

        // A redirect with ctg=PLAY may load (false) and stores a fallback in which t becomes game,
        // ctg becomes the language followed by INSTALL, and the old ctg is kept as old_ctg.
        assertFalse(client.shouldOverrideUrlLoading(view, "http://ingameads.solsatra.com/redir/?t=bundle&ctg=PLAY"));
        assertEquals("http://ingameads.solsatra.com/redir/?t=game&ctg=FRINSTALL&old_ctg=PLAY", activity.fallbackUrl);
        // For a package that is not installed, the stored fallback is loaded instead and then
        // cleared.
        assertTrue(client.shouldOverrideUrlLoading(view, "play:com.not.installed"));
        assertEquals("http://ingameads.solsatra.com/redir/?t=game&ctg=FRINSTALL&old_ctg=PLAY", shadowOf(view).getLastLoadedUrl());
        assertNull(activity.fallbackUrl);
    }

    @Test
    public void sktRedirectReloadsWithoutPp() {
        // This redirect type is reloaded with pp=1 removed, and its fallback keeps the other
        // parameters while rewriting ctg in the same way.
        assertTrue(client.shouldOverrideUrlLoading(view, "http://ingameads.solsatra.com/redir/?type=SKTMARKET&ctg=PLAY&pp=1&g=1"));
        assertEquals("http://ingameads.solsatra.com/redir/?type=SKTMARKET&ctg=PLAY&g=1", shadowOf(view).getLastLoadedUrl());
        assertEquals("http://ingameads.solsatra.com/redir/?type=SKTMARKET&ctg=FRINSTALL&old_ctg=PLAY&g=1", activity.fallbackUrl);
    }

    @Test
    public void storeAndLinkRoutesOpenOutside() {
        // Each pair is an address and the ACTION_VIEW data it must open: store schemes pass
        // through, store web addresses are rewritten to the store scheme, link: unwraps its
        // target, and a product number becomes a product view.
        String[][] routes = {
            {"market://details?id=a.b", "market://details?id=a.b"},
            {"amzn://apps/android?p=a.b", "amzn://apps/android?p=a.b"},
            {"https://www.amazon.com/gp/mas?p=a.b", "amzn://www.amazon.com/gp/mas?p=a.b"},
            {"link:https://www.amazon.com/x", "amzn://www.amazon.com/x"},
            {"link:https://example.com/news", "https://example.com/news"},
            {"skt:0000123", "tstore://PRODUCT_VIEW/0000123/0"},
        };
        for (String[] route : routes) {
            assertTrue(client.shouldOverrideUrlLoading(view, route[0]));
            Intent intent = nextStarted();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(route[1], intent.getDataString());
        }
        assertFalse(activity.isFinishing());
        // exit: is consumed and finishes the activity; the routes above leave it running.
        assertTrue(client.shouldOverrideUrlLoading(view, "exit:"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loadErrorShowsLocalizedDialogWhoseOkCloses() {
        client.onReceivedError(view, -2, "host lookup", "http://localhost/");
        // The dialog is posted to the main looper, so it exists only after idling.
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.IGP_ERROR_FR), shadowOf(dialog).getMessage().toString());
        assertEquals(android.view.View.INVISIBLE, view.getVisibility());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The OK click's effect also goes through the looper before the activity finishes.
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void closeButtonClosesOnlyOnReleaseInside() {
        // The close button is the web view parent's second child; laying it out at 40x40 gives the
        // touches bounds to be tested against.
        ImageButton button = (ImageButton) ((ViewGroup) view.getParent()).getChildAt(1);
        button.layout(0, 0, 40, 40);
        touch(button, MotionEvent.ACTION_DOWN, 10);
        assertNotNull(button.getColorFilter());
        // An up at x = 80 lies outside the 40-pixel-wide button, so it does not close the page;
        // pressing tints the button with a colour filter.
        touch(button, MotionEvent.ACTION_UP, 80);
        assertFalse(activity.isFinishing());
        touch(button, MotionEvent.ACTION_DOWN, 10);
        touch(button, MotionEvent.ACTION_UP, 10);
        assertTrue(activity.isFinishing());
    }

    private static void touch(ImageButton button, int action, float x) {
        long now = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, 10, 0));
    }
}
