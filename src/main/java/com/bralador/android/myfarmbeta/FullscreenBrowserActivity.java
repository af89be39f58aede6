/*
 * Hosts the app's single full-screen WebView, kept in a static field so Alarm's receiver can reach
 * it. onCreate configures the WebView, attaches the JavaScript bridge and clients, reads the app
 * version and push token, and loads the main server URL built from them. Push-token updates arrive
 * as REGISTRATION_COMPLETE_KEY broadcasts and resolve registrationResult. Lifecycle calls form a
 * cycle with Alarm: onStop schedules a reload alarm three minutes out, and onStart cancels it and,
 * if it fired meanwhile, reloads the saved URL.
 */
package com.bralador.android.myfarmbeta;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.bralador.android.myfarmbeta.web.BrowserWebView;
import com.bralador.android.myfarmbeta.web.FullscreenChromeClient;
import com.bralador.android.myfarmbeta.web.FullscreenWebViewClient;
import com.bralador.android.myfarmbeta.web.JsBridge;

import java.util.HashMap;

@SuppressLint("SetJavaScriptEnabled")
public class FullscreenBrowserActivity extends Activity {
    /**
     * {link @WebView} instance.
     */
    static BrowserWebView webView;

    /**
     * {link @ConnectivityManager} instance.
     */
    public ConnectivityManager connectivityManager;

    private SharedPreferences prefs;

    /**
     * Set by Alarm.AlarmReceiver when it blanks the page, and cleared in onStart after the reload.
     */
    public static boolean reloadPending;
    /**
     * URL the WebView showed when the alarm fired; onStart reloads it.
     */
    public static String pendingUrl;

    /**
     * App version name.
     */
    private String appVersion;

    /**
     * {link @RelativeLayout} instance for the loading page.
     */
    public RelativeLayout loadingLayout;

    public HashMap<String, DeferredValue<String>> pendingResults = new HashMap<String, DeferredValue<String>>();

    /**
     * {link @Handler}.
     */
    private Handler handler = new Handler();

    /**
     * Result of FCM token registration.
     */
    public DeferredValue<String> registrationResult = new DeferredValue<String>();

    BroadcastReceiver registrationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Re-reads the token first, so the value resolved is the refreshed token or, if the
            // read fails, the previous one.
            BralaDorApplication.registerFcmToken();
            registrationResult.resolve(BralaDorApplication.deviceToken);
        }
    };

    /**
     * Loads main server URL.
     */
    private void loadMainPage() {
        webView.loadUrl(BralaDorApplication.buildMainUrl(prefs, this, appVersion));
    }

    private void resetNotifications() {
        // Called from onResume, so both NotificationHelper calls run each time the activity
        // returns to the foreground.
        NotificationHelper.silence(BralaDorApplication.getAppContext());
        NotificationHelper.scheduleCancel();
    }

    /**
     * Builds error url to be loaded when something happens.
     * @return Error url
     */
    public String buildErrorUrl() {
        Uri.Builder params = new Uri.Builder();
        // Missing translations default to empty, and their parameters are then left out of the
        // error page query.
        String errorTranslation = prefs.getString("TRANSLATIONS_SAVE_KEY_ERROR", "");
        String retryTranslation = prefs.getString("TRANSLATIONS_SAVE_KEY_RETRY", "");
        String resetServerTranslation = prefs.getString("TRANSLATIONS_SAVE_KEY_RESET", "");

        if (!TextUtils.isEmpty(errorTranslation))
            params.appendQueryParameter("connectionError", errorTranslation);
        if (!TextUtils.isEmpty(retryTranslation))
            params.appendQueryParameter("retry", retryTranslation);
        if (!TextUtils.isEmpty(resetServerTranslation))
            params.appendQueryParameter("resetServer", resetServerTranslation);
        params.appendQueryParameter("nativeProtocol", "Android 2.0");
        // Compares the saved server with the built-in default, so the error page can tell whether
        // a custom server is in use.
        params.appendQueryParameter("isDefaultServer", BralaDorApplication.getServerUrl(prefs)
                .equals("https://portal.example/jr-myfarm/index-mobile.html") ? "true" : "false");

        return "file:///android_asset/error.html" + params.build().toString();
    }

    /**
     * @return app version name.
     */
    public String getAppVersion() {
        return appVersion;
    }

    /**
     * Check's network connectivity.
     * @return True/False
     */
    public boolean isNetworkAvailable() {
        // A null active network means no connection, and a network that is still connecting counts
        // as available.
        return ((connectivityManager.getActiveNetworkInfo() != null)
                && connectivityManager.getActiveNetworkInfo().isConnectedOrConnecting());
    }

    @Override
    public void onBackPressed() {
        // Walks back through the WebView history before closing the activity.
        if (webView.canGoBack())
            webView.goBack();
        else
            finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this);
        IntentFilter filter = new IntentFilter("REGISTRATION_COMPLETE_KEY");
        // Registered here and unregistered in onDestroy, so the receiver lives as long as this
        // activity.
        registerReceiver(registrationReceiver, filter);
        // setup volume control
        this.setVolumeControlStream(BralaDorApplication.volumeControlStream);

        setContentView(R.layout.main);

        this.loadingLayout = findViewById(R.id.loading_layout);

        // create webview and connect js interface
        FullscreenBrowserActivity.webView = new BrowserWebView(this);
        // Exposed to page scripts under the name android further down.
        final JsBridge jsBridge = new JsBridge(this, prefs, FullscreenBrowserActivity.webView);

        // bind clients
        FullscreenBrowserActivity.webView.setWebViewClient(new FullscreenWebViewClient(this, this.handler, FullscreenBrowserActivity.webView));

        FullscreenBrowserActivity.webView.getSettings().setJavaScriptEnabled(true);

        FullscreenBrowserActivity.webView.getSettings().setLoadWithOverviewMode(true);
        FullscreenBrowserActivity.webView.getSettings().setUseWideViewPort(true);

        FullscreenBrowserActivity.webView.getSettings().setBuiltInZoomControls(false); // Disable the zoom
        FullscreenBrowserActivity.webView.getSettings().setSupportZoom(false); // Disable the zoom
        // This call comes after the earlier true setting, so false is the wide-viewport value in
        // effect.
        FullscreenBrowserActivity.webView.getSettings().setUseWideViewPort(false);
        FullscreenBrowserActivity.webView.getSettings().setTextZoom(100);

        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setAppCachePath(BralaDorApplication.getAppContext().getCacheDir().getPath());
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        RelativeLayout master = findViewById(R.id.master_layout);
        // Index 0 places the WebView beneath any other children already in master_layout.
        master.addView(FullscreenBrowserActivity.webView, 0, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));


        // enable DOM storage and database
        FullscreenBrowserActivity.webView.getSettings().setDomStorageEnabled(true);
        FullscreenBrowserActivity.webView.getSettings().setDatabaseEnabled(true);
        // add chrome client
        final FullscreenChromeClient fullscreenChromeClient =  new FullscreenChromeClient(this);
        FullscreenBrowserActivity.webView.setWebChromeClient(fullscreenChromeClient);

        // set-up JavaScript interface
        FullscreenBrowserActivity.webView.addJavascriptInterface(jsBridge, "android");

        try {
            // On lookup failure the version becomes empty, and an empty appVersion parameter is
            // still sent.
            this.appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            this.appVersion = "";
        }

        // Runs before loadMainPage so the main URL can carry a token that is already available.
        BralaDorApplication.registerFcmToken();

        this.connectivityManager = (ConnectivityManager) this.getSystemService(CONNECTIVITY_SERVICE);
        // Needs prefs and appVersion, both of which are set above.
        loadMainPage();

        // set cookies
        CookieManager.getInstance().setAcceptCookie(true);
        // Remote WebView debugging is on only in debuggable builds.
        WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(this.registrationReceiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The WebView is paused and resumed together with the activity.
        webView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resetNotifications();
        webView.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Resolves right away when a token is already known, without waiting for a refresh
        // broadcast.
        if (!TextUtils.isEmpty(BralaDorApplication.deviceToken)) {
            this.registrationResult.resolve(BralaDorApplication.deviceToken);
        }

        // Id 0 matches the alarm set in onStop, so returning within three minutes stops the
        // reload.
        Alarm.cancel(this, 0);
        // If the alarm fired while the activity was stopped, the blanked page is restored from the
        // saved URL.
        if(reloadPending) {
            reloadPending = false;
            webView.loadUrl(pendingUrl);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // 3*60*1000 = 180000 ms, so the page is blanked three minutes after the activity leaves
        // the screen.
        Alarm.schedule(this, 0, System.currentTimeMillis()+3*60*1000);
    }
}
