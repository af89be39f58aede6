/*
 * Tests the JsBridge object that the browser hands its web view under the name android. Each test
 * starts the browser, takes the bridge from the shadow web view and calls its methods as page
 * script would. It then checks the stored server, the loaded URL, pending results, or whether the
 * browser restarted itself.
 */
package com.bralador.android.myfarmbeta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebViewClient;

import com.bralador.android.myfarmbeta.web.JsBridge;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Before;
import org.junit.Test;

import java.io.InputStream;
import java.util.Scanner;

public class JsBridgeTest extends AppTest {
    private FullscreenBrowserActivity activity;
    private JsBridge bridge;

    @Before
    public void openBrowser() {
        activity = startBrowser().get();
        bridge = (JsBridge) shadowOf(FullscreenBrowserActivity.webView).getJavascriptInterface("android");
    }

    /**
     * A restart shows as the activity finishing after starting a new FullscreenBrowserActivity;
     * getNextStartedActivity consumes that intent.
     */
    private void assertBrowserRestarted() {
        assertTrue(activity.isFinishing());
        assertEquals(FullscreenBrowserActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void serverCallsStoreTheServer() {
        bridge.setServer("https://farm.test/app");
        assertEquals("https://farm.test/app", prefs.getString("SERVER_SAVE_KEY", null));

        // The stored default and the login page base lie on different hosts; both are asserted as
        // they are.
        bridge.loadLoginPage();
        assertEquals("https://myfarm.example/jr-myfarm/index-mobile.html", prefs.getString("SERVER_SAVE_KEY", null));
        assertTrue(loadedUrl().startsWith("https://portal.example/jr-myfarm/login/index-mobile.html?deviceToken="
                + FirebaseInstanceId.getInstance().getToken() + "&nativeProtocol=Android%202.0&deviceId="));
        assertTrue(loadedUrl().endsWith("&appVersion=1.0"));

        bridge.setServer("https://farm.test/app");
        bridge.resetServer();
        assertEquals("https://myfarm.example/jr-myfarm/index-mobile.html", prefs.getString("SERVER_SAVE_KEY", null));
        assertBrowserRestarted();
    }

    @Test
    public void errorPageCarriesTranslationsAndWhetherServerIsDefault() throws Exception {
        bridge.setTranslations("No link", "Again", "Reset");
        String mainPage = loadedUrl();
        // Called off the main thread, as a web view calls its bridge; the load only happens once
        // the main looper idles, which the unchanged URL after join shows.
        Thread bridgeThread = new Thread(bridge::loadErrorPage);
        bridgeThread.start();
        bridgeThread.join();
        assertEquals(mainPage, loadedUrl());
        shadowOf(Looper.getMainLooper()).idle();
        // The translations are percent-encoded into the query, and isDefaultServer is true while
        // the stored server is the default.
        assertEquals("file:///android_asset/error.html?connectionError=No%20link&retry=Again&resetServer=Reset"
                + "&nativeProtocol=Android%202.0&isDefaultServer=true", loadedUrl());

        bridge.setServer("https://farm.test/app");
        bridge.loadErrorPage();
        assertTrue(loadedUrl().endsWith("&isDefaultServer=false"));

        // The error page must call back into the bridge by these method names.
        try (InputStream page = app.getAssets().open("error.html")) {
            String html = new Scanner(page, "UTF-8").useDelimiter("\\A").next();
            assertTrue(html.contains("android.reload()") && html.contains("android.resetServer()"));
        }
    }

    @Test
    public void callbacksResolvePendingValuesAndRunTokenScriptOnce() {
        // The value completes the pending result named by key; a callback added after that runs at
        // once.
        bridge.registerCallback("{\"key\":\"answer\",\"value\":\"42\"}");
        String[] got = new String[1];
        activity.pendingResults.get("answer").addCallback(result -> got[0] = result);
        assertEquals("42", got[0]);

        WebViewClient client = shadowOf(FullscreenBrowserActivity.webView).getWebViewClient();
        // The token script runs only after a page has finished, so the page is finished first.
        client.onPageFinished(FullscreenBrowserActivity.webView, loadedUrl());
        String page = loadedUrl();
        String script = "{\"key\":\"setDeviceToken\",\"value\":\"window.token = '{{argument}}';\"}";
        bridge.registerCallback(script);
        // {{argument}} is replaced by the device token, and the script is wrapped in a javascript:
        // function call that is loaded as a URL.
        String expected = "javascript:(function() {window.token = '" + FirebaseInstanceId.getInstance().getToken() + "';})();";
        assertEquals(expected, loadedUrl());

        FullscreenBrowserActivity.webView.loadUrl(page);
        // Without a new page start, registering the script again loads nothing: it runs once per
        // finished page.
        bridge.registerCallback(script);
        assertEquals(page, loadedUrl());

        // A fresh start and finish arm it again.
        client.onPageStarted(FullscreenBrowserActivity.webView, page, null);
        client.onPageFinished(FullscreenBrowserActivity.webView, page);
        bridge.registerCallback(script);
        assertEquals(expected, loadedUrl());
    }

    @Test
    public void reloadRestartsBrowserAndForceUpdateOnlyLogs() {
        bridge.forceUpdate();
        assertNull(shadowOf(activity).getNextStartedActivity());
        bridge.reload();
        assertBrowserRestarted();
    }
}
