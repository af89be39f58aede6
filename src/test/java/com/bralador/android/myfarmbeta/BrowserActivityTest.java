/*
 * Tests the fullscreen browser activity through Robolectric. Each test builds the activity and
 * drives its lifecycle, shadowed system services or buttons. It then checks what the static web
 * view loaded, what landed in the shared preferences, or which activities and alarms were started.
 * AppTest resets static state first, so flags such as the pending reload start false.
 */
package com.bralador.android.myfarmbeta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Vibrator;
import android.os.VibratorManager;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

public class BrowserActivityTest extends AppTest {

    @Test
    public void startOpensStoredServerOrDefaultWithDeviceParameters() {
        startBrowser();
        String token = FirebaseInstanceId.getInstance().getToken();
        String url = loadedUrl();
        // The start URL is the server base, then #/? and the query. deviceId and phoneModel vary,
        // so only their presence is checked, and the space in the protocol is percent-encoded as
        // %20.
        assertTrue(url, url.startsWith("https://portal.example/jr-myfarm/index-mobile.html#/?deviceToken=" + token
                + "&nativeProtocol=Android%202.0&deviceId="));
        assertTrue(url, url.contains("&osVersion=15&phoneModel="));
        assertTrue(url, url.endsWith("&appVersion=1.0"));

        // apply updates the in-memory preferences at once, so the next start already reads the new
        // server.
        prefs.edit().putString("SERVER_SAVE_KEY", "https://farm.test/app").apply();
        startBrowser();
        assertTrue(loadedUrl().startsWith("https://farm.test/app#/?deviceToken=" + token + "&"));
    }

    @Test
    public void startWithoutNetworkShowsErrorPage() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Only create runs: with no active network the error page is loaded there, before start.
        FullscreenBrowserActivity activity = Robolectric.buildActivity(FullscreenBrowserActivity.class).create().get();
        assertEquals(activity.buildErrorUrl(), loadedUrl());
        assertTrue(loadedUrl().startsWith("file:///android_asset/error.html?"));
    }

    @Test
    public void changeServerStoresTypedAddressAndRestartsBrowser() {
        ChangeServerActivity activity = Robolectric.buildActivity(ChangeServerActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.editText)).setText("https://farm.test/other");
        // The button is taken as the second child of the text field's parent, so reordering that
        // layout breaks this lookup.
        Button change = (Button) ((ViewGroup) activity.findViewById(R.id.editText).getParent()).getChildAt(1);
        change.performClick();
        assertEquals("https://farm.test/other", prefs.getString("SERVER_SAVE_KEY", null));
        assertTrue(activity.isFinishing());
        assertEquals(FullscreenBrowserActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backGoesBackInHistoryElseCloses() {
        FullscreenBrowserActivity activity = startBrowser().get();
        String main = loadedUrl();
        // With two history entries, one back step reaches the main page; the next finds no earlier
        // entry, so the activity finishes instead.
        shadowOf(FullscreenBrowserActivity.webView).pushEntryToHistory(main);
        shadowOf(FullscreenBrowserActivity.webView).pushEntryToHistory("https://farm.test/page");
        activity.onBackPressed();
        assertEquals(main, FullscreenBrowserActivity.webView.getUrl());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void resumeSilencesAndCancelsNotificationAfterASecond() throws InterruptedException {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationHelper.showNotification("Calving", true, false);
        Vibrator vibrator = ((VibratorManager) app.getSystemService(Context.VIBRATOR_MANAGER_SERVICE)).getDefaultVibrator();
        assertTrue(shadowOf(vibrator).isVibrating());

        startBrowser();
        // Resume stops the vibration at once, but the notification is only removed later.
        assertFalse(shadowOf(vibrator).isVibrating());
        assertNotNull(shadowOf(notifications).getNotification(42));
        // Real time is waited in 100 ms steps, idling the main looper after each so queued work
        // runs; the five-second deadline keeps a failing run from hanging.
        long deadline = System.currentTimeMillis() + 5000;
        while (shadowOf(notifications).getNotification(42) != null && System.currentTimeMillis() < deadline) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNull(shadowOf(notifications).getNotification(42));
    }

    @Test
    public void stoppedBrowserIsBlankedByAlarmAndReloadedOnceOnStart() throws Exception {
        ActivityController<FullscreenBrowserActivity> browser = startBrowser();
        String main = loadedUrl();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

        long before = System.currentTimeMillis();
        browser.pause().stop();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The alarm must fire 180000 ms (three minutes) after stop: with before at 1000 and stop
        // done by 1050, the trigger must lie between 181000 and 181050.
        assertTrue(alarm.getTriggerAtMs() >= before + 180000 && alarm.getTriggerAtMs() <= System.currentTimeMillis() + 180000);

        // Sending the alarm's PendingIntent and idling delivers it, which blanks the stopped
        // browser.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("about:blank", FullscreenBrowserActivity.webView.getUrl());

        browser.start();
        assertNull(alarms.peekNextScheduledAlarm());
        assertEquals(main, loadedUrl());
        FullscreenBrowserActivity.webView.loadUrl("https://farm.test/page");
        // Without a blanking alarm in between, a stop and start keep the current page rather than
        // reloading main.
        browser.stop().start();
        assertEquals("https://farm.test/page", loadedUrl());
    }
}
