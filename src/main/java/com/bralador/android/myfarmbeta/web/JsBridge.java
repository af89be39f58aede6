/*
 * Exposes methods that the web page calls through the WebView JavaScript interface. These methods
 * save server and translation settings, navigate the web view and feed script callbacks to the
 * activity. The calls arrive on a WebView background thread, so the ones that touch the view or
 * the activity's pending callbacks move to the UI thread with runOnUiThread. registerCallback is
 * the page's half of the callback handshake: it resolves the deferred value that
 * FullscreenWebViewClient bound under the same key.
 */
package com.bralador.android.myfarmbeta.web;

import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.bralador.android.myfarmbeta.BralaDorApplication;
import com.bralador.android.myfarmbeta.DeferredValue;
import com.bralador.android.myfarmbeta.FullscreenBrowserActivity;
import com.google.gson.Gson;

/**
 * The JS bridge, this class contains all the methods that the web application can indirectly execute.
 */
public class JsBridge {
    private SharedPreferences preferences;
    private FullscreenBrowserActivity activity;
    private BrowserWebView webView;
    private Gson gson = new Gson();


    public JsBridge(FullscreenBrowserActivity activity, SharedPreferences preferences, BrowserWebView webView) {
        this.activity = activity;
        this.preferences = preferences;
        this.webView = webView;
    }

    /**
     * Logs a force update request.
     */
    @SuppressWarnings("unused")
    @JavascriptInterface
    public void forceUpdate() {
        Log.d("MyFarm", "Force update!");
    }

    /**
     * Load the error page.
     */
    @SuppressWarnings("unused")
    @JavascriptInterface
    public void loadErrorPage() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // Goes through BrowserWebView.loadUrl, which passes the error URL through
                // unchanged even while offline.
                webView.loadUrl(activity.buildErrorUrl());
            }
        });
    }

    /**
     * Loads the login page.
     */
    @SuppressWarnings("unused")
    @JavascriptInterface
    public void loadLoginPage() {
        // Run the following on the UI thread
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // Save the default server URL before loading the login page
                preferences.edit().putString("SERVER_SAVE_KEY", "https://myfarm.example/jr-myfarm/index-mobile.html").apply();
                webView.loadUrl(BralaDorApplication.buildLoginUrl(activity.getAppVersion()));
                Log.d("MyFarm", "login request sent https://myfarm.example/jr-myfarm/login/index-mobile.html");
            }
        });
    }

    /**
     * Registers a callback body under its key and resolves the pending bindings for that key.
     *
     * @param callbackBody The callback body.
     */
    @SuppressWarnings("unused")
    @JavascriptInterface
    public void registerCallback(final String callbackBody) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // The body is JSON with a key and a value, for example
                // {"key":"setDeviceToken","value":"...{{argument}}..."}. The value is the script
                // template that the client fills in.
                CallbackRequest callback = gson.fromJson(callbackBody, CallbackRequest.class);
                DeferredValue<String> resolve = activity.pendingResults.get(callback.key);

                // If the client has not bound this key yet, a new deferred value is stored. A
                // later bindCallback then finds it already resolved and runs its script at once.
                if (resolve == null) {
                    resolve = new DeferredValue<>();
                    activity.pendingResults.put(callback.key, resolve);
                }

                // Only the first registration per key takes effect until onPageFinished clears
                // pendingResults; DeferredValue ignores later ones.
                resolve.resolve(callback.value);
            }
        });
    }

    /**
     * Reloads the page by restarting the activity.
     */
    @SuppressWarnings("unused")
    @JavascriptInterface
    public void reload() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // Finishing and then starting a fresh instance rebuilds the activity and its web
                // view from scratch.
                activity.finish();
                activity.startActivity(new Intent(activity, FullscreenBrowserActivity.class));
            }
        });
    }

    /**
     * Resets the server back to the default and restarts the activity.
     */
    @SuppressWarnings("unused")
    @JavascriptInterface
    public void resetServer() {
        // Writes the same default server as loadLoginPage, then restarts the activity the same way
        // reload does.
        preferences.edit().putString("SERVER_SAVE_KEY", "https://myfarm.example/jr-myfarm/index-mobile.html").apply();
        activity.finish();
        activity.startActivity(new Intent(activity, FullscreenBrowserActivity.class));
    }

    /**
     * Sets the server to a specific value, it is saved to the {@link SharedPreferences}.
     *
     * @param server The server URL.
     */
    @SuppressWarnings("unused")
    @JavascriptInterface
    public void setServer(String server) {
        // Only stores the value; nothing here reloads the page.
        preferences.edit().putString("SERVER_SAVE_KEY", server).apply();
    }

    /**
     * Sets the translation items for the various messages.
     *
     * @param errorMessageString The error message.
     * @param retryMessageString The retry message.
     * @param resetMessageString The reset message.
     */
    @SuppressWarnings("unused")
    @JavascriptInterface
    public void setTranslations(String errorMessageString, String retryMessageString, String resetMessageString) {
        // One editor holds all three strings, so apply commits them together. apply updates memory
        // at once and writes to disk in the background.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("TRANSLATIONS_SAVE_KEY_ERROR", errorMessageString);
        editor.putString("TRANSLATIONS_SAVE_KEY_RETRY", retryMessageString);
        editor.putString("TRANSLATIONS_SAVE_KEY_RESET", resetMessageString);
        editor.apply();
    }
}
