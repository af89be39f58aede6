/*
 * Base of the app's Robolectric tests. Before each test it fetches the application and its default
 * shared preferences. It then puts back the static fields of the application, the browser
 * activity, NotificationHelper and PhoneStateBroadcastReceiver, since a new application per test
 * does not clear static fields set by earlier tests. startBrowser and loadedUrl give tests a
 * resumed browser and the URL its static web view last loaded.
 */
package com.bralador.android.myfarmbeta;

import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * Runs each test on the app that Robolectric builds from the manifest, with the app's static
 * state as at a fresh start.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected BralaDorApplication app;
    protected SharedPreferences prefs;

    @Before
    public void freshStart() {
        app = (BralaDorApplication) RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        BralaDorApplication.deviceToken = null;
        BralaDorApplication.callInProgress = false;
        FullscreenBrowserActivity.reloadPending = false;
        NotificationHelper.currentSound = -1;
        // These fields are private, so reflection sets them; a renamed field makes setStaticField
        // throw in every test.
        for (String field : new String[] {"notificationManager", "vibrator", "mediaPlayer"}) {
            ReflectionHelpers.setStaticField(NotificationHelper.class, field, null);
        }
        ReflectionHelpers.setStaticField(NotificationHelper.class, "vibrating", false);
        ReflectionHelpers.setStaticField(NotificationHelper.class, "notificationCounter", 0);
        ReflectionHelpers.setStaticField(PhoneStateBroadcastReceiver.class, "stateListener", null);
    }

    protected ActivityController<FullscreenBrowserActivity> startBrowser() {
        // The controller is returned so a test can drive later lifecycle steps such as pause and
        // stop.
        return Robolectric.buildActivity(FullscreenBrowserActivity.class).create().start().resume();
    }

    protected String loadedUrl() {
        return shadowOf(FullscreenBrowserActivity.webView).getLastLoadedUrl();
    }
}
