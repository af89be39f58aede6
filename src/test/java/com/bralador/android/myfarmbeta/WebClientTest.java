/*
 * Tests the browser's web view client against the main looper's clock, which idleFor moves
 * forward. A loading cover appears only when a page is still loading after three seconds. A page
 * unfinished after sixty seconds, or a load error, opens the error page, and an SSL error shows a
 * dialog whose buttons both cancel the request. Each test starts the browser and takes its client
 * from the shadow web view.
 */
package com.bralador.android.myfarmbeta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebViewClient;

import com.bralador.android.myfarmbeta.web.BrowserWebView;
import com.bralador.android.myfarmbeta.web.FullscreenWebViewClient;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

public class WebClientTest extends AppTest {
    private FullscreenBrowserActivity activity;
    private WebViewClient client;

    @Before
    public void openBrowser() {
        activity = startBrowser().get();
        client = shadowOf(FullscreenBrowserActivity.webView).getWebViewClient();
    }

    @Test
    public void loadingCoverShowsAfterThreeSecondsAndHidesWhenFinished() {
        // Finishing the first page hides the cover, so the test starts from GONE.
        client.onPageFinished(FullscreenBrowserActivity.webView, loadedUrl());
        assertEquals(View.GONE, activity.loadingLayout.getVisibility());
        client.onPageStarted(FullscreenBrowserActivity.webView, loadedUrl(), null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertEquals(View.GONE, activity.loadingLayout.getVisibility());
        // 2900 + 200 = 3100 ms passes the three-second mark, so the cover now shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(View.VISIBLE, activity.loadingLayout.getVisibility());
        client.onPageFinished(FullscreenBrowserActivity.webView, loadedUrl());
        assertEquals(View.GONE, activity.loadingLayout.getVisibility());
    }

    @Test
    public void loadingCoverStaysHiddenWhenAHalfLoadedPageFinishes() {
        // This view reports 60 percent progress; the test requires the cover to be gone two
        // seconds after such a page finishes.
        BrowserWebView halfLoaded = new BrowserWebView(activity) {
            @Override
            public int getProgress() {
                return 60;
            }
        };
        // A separate client is built so it reads progress from the half-loaded view.
        client = new FullscreenWebViewClient(activity, new Handler(Looper.getMainLooper()), halfLoaded);
        client.onPageStarted(halfLoaded, loadedUrl(), null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        client.onPageFinished(halfLoaded, loadedUrl());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, activity.loadingLayout.getVisibility());
    }

    @Test
    public void timeoutOrLoadErrorOpensErrorPage() {
        String page = loadedUrl();
        client.onPageStarted(FullscreenBrowserActivity.webView, page, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertEquals(page, loadedUrl());
        // The timeout counts from page start: 59 s leaves the page, the 60th second opens the
        // error page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(activity.buildErrorUrl(), loadedUrl());

        FullscreenBrowserActivity.webView.loadUrl(page);
        // A load error for the current page opens the error page at once, without waiting for the
        // timeout.
        client.onReceivedError(FullscreenBrowserActivity.webView, -2, "offline", page);
        assertEquals(activity.buildErrorUrl(), loadedUrl());
    }

    @Test
    public void sslErrorIsShownAndNeverProceeds() {
        // Index 0 records proceed and index 1 cancel.
        boolean[] proceeded = new boolean[2];
        SslErrorHandler handler = new SslErrorHandler() {
            @Override
            public void proceed() {
                proceeded[0] = true;
            }

            @Override
            public void cancel() {
                proceeded[1] = true;
            }
        };
        SslError error = new SslError(SslError.SSL_EXPIRED, new SslCertificate("farm", "ca", "", ""));
        client.onReceivedSslError(FullscreenBrowserActivity.webView, handler, error);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("The certificate has expired", shadowOf(dialog).getTitle().toString());
        // Even the positive button cancels and never proceeds.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(proceeded[0]);
        assertTrue(proceeded[1]);
        // Cleared so the second dialog's cancel can be seen.
        proceeded[1] = false;

        client.onReceivedSslError(FullscreenBrowserActivity.webView, handler,
                new SslError(SslError.SSL_UNTRUSTED, new SslCertificate("farm", "ca", "", "")));
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("The certificate authority is not trusted", shadowOf(dialog).getTitle().toString());
        // The negative button cancels too.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(proceeded[1]);
    }
}
