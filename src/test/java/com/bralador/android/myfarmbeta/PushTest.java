/*
 * Drives push handling end to end. receive packs name and value pairs into a Firebase messaging
 * Intent, runs FireCloudMessageReceiver as a started service and idles the main looper. Tests then
 * read the posted notification, the vibrator, the media player and app events through Robolectric
 * shadows. Token refresh and boot are driven the same way through their service and broadcast.
 */
package com.bralador.android.myfarmbeta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Vibrator;
import android.os.VibratorManager;

import b.lib.common.events.EventBus;

import com.bralador.android.fcm.FireCloudInstanceIDService;
import com.bralador.android.fcm.FireCloudMessageReceiver;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

public class PushTest extends AppTest {
    /**
     * Sound resource URI by numeric id; the severity test asserts that this id equals
     * R.raw.notification, so a changed resource table fails there first.
     */
    private static final Uri SOUND = Uri.parse("android.resource://com.bralador.android.myfarmbeta/2131427328");

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private Vibrator vibrator() {
        return ((VibratorManager) app.getSystemService(Context.VIBRATOR_MANAGER_SERVICE)).getDefaultVibrator();
    }

    /**
     * Extras alternate name and value: receive("id", "7") puts id=7; an odd count throws
     * ArrayIndexOutOfBoundsException.
     */
    private void receive(String... extras) {
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT");
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        // startCommand(0, 1) passes flags 0 and start id 1, as a first start would.
        Robolectric.buildService(FireCloudMessageReceiver.class, intent).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void plainMessagePostsNotification42AndVibrates() {
        // With id 0 the notification is posted without vibration; id 7 below vibrates.
        receive("message", "Quiet", "id", "0");
        assertNotNull(shadowOf(notifications()).getNotification(42));
        assertFalse(shadowOf(vibrator()).isVibrating());

        receive("message", "Cow%20calving", "id", "7");
        Notification notification = shadowOf(notifications()).getNotification(42);
        // The message arrives percent-encoded and is shown decoded.
        assertEquals("Cow calving", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.drawable.ic_stat_notification, notification.getSmallIcon().getResId());
        assertTrue(shadowOf(vibrator()).isVibrating());
        // Repeat index 0 loops the vibration pattern from its start; during a call the repeat is
        // -1, so the pattern plays once.
        assertEquals(0, shadowOf(vibrator()).getRepeat());

        BralaDorApplication.callInProgress = true;
        receive("message", "Cow%20calving");
        assertEquals(-1, shadowOf(vibrator()).getRepeat());
    }

    @Test
    public void severityPostsStyledNotificationWithItsOwnIdOnTheChannel() {
        assertEquals(2131427328, R.raw.notification);
        // A severity moves the notification off id 42 to id 0 on the app's channel, with high
        // priority and the ALERT group.
        receive("message", "Fence%20down", "severity", "High");
        assertNull(shadowOf(notifications()).getNotification(42));
        Notification notification = shadowOf(notifications()).getNotification(0);
        assertEquals("ams-notification-channel", notification.getChannelId());
        assertEquals(Notification.PRIORITY_HIGH, notification.priority);
        assertEquals("ALERT", notification.getGroup());
    }

    @Test
    public void messageReachesAppListenerAndMissingMessageGivesEmptyText() {
        String action = EventBus.broadcastIntent(AppEvent.ReceivedNotification).getAction();
        // The app itself registers a receiver for the ReceivedNotification action; the test then
        // adds its own bus listener to watch the event.
        boolean appListens = false;
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            appListens |= wrapper.getIntentFilter().hasAction(action);
        }
        assertTrue(appListens);
        List<AppEvent> events = new ArrayList<>();
        new EventBus<>(app, AppEvent.class).register((AppEvent event, Bundle params) -> events.add(event));

        // A push without a message still fires the event and posts empty text.
        receive("title", "x");
        assertEquals(List.of(AppEvent.ReceivedNotification), events);
        assertEquals("", shadowOf(notifications()).getNotification(42).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void tokenRefreshAndBootStoreTokenAndTellTheBrowser() {
        String token = FirebaseInstanceId.getInstance().getToken();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(token, BralaDorApplication.deviceToken);

        FullscreenBrowserActivity activity = Robolectric.buildActivity(FullscreenBrowserActivity.class).create().get();
        // Clearing the token first shows that the instance-id service stores it again and hands it
        // to the activity's registrationResult.
        BralaDorApplication.deviceToken = null;
        String[] result = new String[1];
        activity.registrationResult.addCallback(value -> result[0] = value);
        Robolectric.buildService(FireCloudInstanceIDService.class, new Intent("com.google.firebase.INSTANCE_ID_EVENT"))
                .create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(token, BralaDorApplication.deviceToken);
        assertEquals(token, result[0]);
    }

    @Test
    public void dismissingNotificationStopsSoundAndVibration() throws Exception {
        // Registering the sound's media info (1000 ms long, no preparation delay) lets
        // ShadowMediaPlayer prepare and play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, SOUND), new ShadowMediaPlayer.MediaInfo(1000, 0));
        NotificationHelper.showNotification("Calving", true, false);
        MediaPlayer player = ReflectionHelpers.getStaticField(NotificationHelper.class, "mediaPlayer");
        assertTrue(player.isPlaying());
        assertTrue(shadowOf(vibrator()).isVibrating());

        // Sending the delete intent acts as the user dismissing the notification; the player ends
        // up released and vibration stops.
        shadowOf(notifications()).getNotification(42).deleteIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertFalse(shadowOf(vibrator()).isVibrating());
    }
}
