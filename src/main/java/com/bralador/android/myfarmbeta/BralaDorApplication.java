/*
 * Holds process-wide state shared by the app's components: the application context, the push
 * token, the volume stream and a call-in-progress flag. registerFcmToken copies the current
 * Firebase token into deviceToken. The URL builders append that token and device details as query
 * parameters to the login page or the main server page. onCreate must run before getAppContext or
 * the URL builders are used, because appContext is only set there.
 */
package com.bralador.android.myfarmbeta;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import b.lib.common.events.EventBus;
import b.lib.common.events.EventListener;

import com.google.firebase.iid.FirebaseInstanceId;

public class BralaDorApplication extends Application implements EventListener<AppEvent> {
    private EventBus<AppEvent> bridge = new EventBus<>(this, AppEvent.class);
    private static volatile Context appContext;
    /**
     * Stays null until a non-empty token is read; while it is null the URL builders omit the
     * deviceToken parameter.
     */
    public static String deviceToken;
    public static int volumeControlStream = AudioManager.STREAM_ALARM;
    /**
     * Written by CallStateListener and passed to the plain notification when a push message
     * arrives.
     */
    public static boolean callInProgress;

    public static Context getAppContext() {
        return appContext;
    }

    public static String buildLoginUrl(String appVersion) {
        Uri.Builder params = new Uri.Builder();
        // Read once into a local so the null check and the appended value agree.
        String thisToken = deviceToken;
        if (thisToken != null) {
            params.appendQueryParameter("deviceToken", thisToken);
        }
        params.appendQueryParameter("nativeProtocol", "Android 2.0")
                .appendQueryParameter("deviceId", Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID))
                .appendQueryParameter("osVersion", android.os.Build.VERSION.RELEASE)
                .appendQueryParameter("phoneModel", Build.MANUFACTURER + " " + android.os.Build.MODEL)
                .appendQueryParameter("appVersion", appVersion);
        // The builder has no scheme or path, so it yields only the query, e.g.
        // ?deviceToken=...&nativeProtocol=..., which is appended to the fixed login page.
        return "https://portal.example/jr-myfarm/login/index-mobile.html"+params.build().toString();
    }

    /**
     * Builds full main server URL
     * @return server URL
     */
    public static String buildMainUrl(SharedPreferences prefs, Activity activity, String appVersion) {
        // The query follows "#/", so it lands in the URL fragment, e.g.
        // <server>#/?deviceToken=...&appVersion=....
        String url = getServerUrl(prefs)+"#/";
        Uri.Builder params = new Uri.Builder();
        String thisToken = deviceToken;
        if (thisToken != null) {
            params.appendQueryParameter("deviceToken", thisToken);
        }
        params.appendQueryParameter("nativeProtocol", "Android 2.0")
                .appendQueryParameter("deviceId", Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID))
                .appendQueryParameter("osVersion", android.os.Build.VERSION.RELEASE)
                .appendQueryParameter("phoneModel", Build.MANUFACTURER + " " + android.os.Build.MODEL)
                .appendQueryParameter("appVersion", appVersion);
        url += params.build().toString();
        return url;
    }

    /**
     * Gets the server URL from shared preferences.
     * @param prefs App preferences.
     * @return Server URL
     */
    public static String getServerUrl(SharedPreferences prefs) {
        // Falls back to the built-in portal page when no server has been saved through
        // ChangeServerActivity.
        return prefs.getString("SERVER_SAVE_KEY", "https://portal.example/jr-myfarm/index-mobile.html");
    }

    public static void registerFcmToken() {
        String token = FirebaseInstanceId.getInstance().getToken();
        // A null or empty token leaves any earlier deviceToken in place.
        if(token != null && token.length() > 0) {
            Log.v("MyFarm", "FCM Registered: " + token);
            deviceToken = token;
        } else {
            Log.e("MyFarm", "FAILED FCM registration");
        }
    }

    @Override
    public void onEvent(AppEvent event, Bundle params) {
        // GcmRegisterResult is the only handled event, and it takes no action.
        switch (event) {

            case GcmRegisterResult: {
                break;
            }

        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        bridge = new EventBus<>(this, AppEvent.class);
        // Registers this application as the bus listener for AppEvent values.
        bridge.register(this);
        Log.d("MyFarm", "Application created");
    }
}
