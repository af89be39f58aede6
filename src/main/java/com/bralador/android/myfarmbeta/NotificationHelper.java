/*
 * Shows app notifications and drives the alert sound and vibration that go with them, keeping
 * static state shared across calls. showNotification posts one fixed notification under id 42,
 * replacing the previous one, then plays the notification sound and may vibrate.
 * showStyledNotification posts expanded-text notifications under a rotating id. scheduleCancel
 * removes the id-42 notification a second later unless a newer one was created in the meantime,
 * and silence stops the sound and any repeating vibration. The notification manager, vibrator and
 * media player are created lazily and cached in static fields.
 */
package com.bralador.android.myfarmbeta;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.os.VibratorManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

public class NotificationHelper {

    /**
     * Resource tag of the sound last started. playSound skips the call when the tag matches, and
     * silence resets it to -1 so the next call plays again.
     */
    static long currentSound = -1L;

    private static Notification lastNotification;
    private static int notificationCounter;
    /**
     * scheduleCancel sets this and createNotification clears it, so a delayed cancel skips any
     * notification posted after the cancel was scheduled.
     */
    private static boolean cancelPending = false;
    private static Vibrator vibrator;
    private static MediaPlayer mediaPlayer;
    /**
     * Alternating off and on durations in milliseconds, starting with a 100 ms pause. The 19
     * entries total 3400 ms. The last entry, 1000 ms, is a pause, so a repeating vibration rests
     * one second before it starts over.
     */
    private static long[] vibrationPattern = {100, 100, 100, 100, 100, 100, 100, 200, 250, 200, 100, 200, 250, 100, 100, 100, 100, 100, 1000};
    /**
     * True only after a repeating vibration has started; stopVibration cancels the vibrator only
     * then.
     */
    private static boolean vibrating = false;
    private static NotificationManager notificationManager;

    public static void showNotification(String message, boolean vibrate, boolean filter) {

        lastNotification = createNotification(R.drawable.ic_stat_notification, message);
        getNotificationManager().notify(42, lastNotification);

        // With filter false, the sound loops and the vibration repeats until silence is called.
        // With filter true, both play once.
        boolean soundOn = !filter;
        int volumePercent = 100;
        // This is always 1, so after the first call playSound does nothing until silence resets
        // currentSound.
        long audioResource = 1;
        playSound(BralaDorApplication.getAppContext(), volumePercent, audioResource, soundOn);

        if (vibrate) {
            vibrate(!filter);
        }
    }

    private static void cancelNotification() {
        Log.i("MyFarm", "cancelNotification");
        getNotificationManager().cancel(42);
    }


    private static Notification createNotification(
            int icon, String message) {

        // Cleared first so that a delayed cancel from scheduleCancel does not remove the
        // notification being built. The previous id-42 notification is then removed before the new
        // one is posted.
        cancelPending = false;
        cancelNotification();

        Log.i("VMS_not", "createNotification");

        Intent notificationIntent = new Intent(BralaDorApplication.getAppContext(), FullscreenBrowserActivity.class);
        notificationIntent.putExtra("IsNotificationIntent", "true");
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
        // extras. Each tap therefore opens the browser activity marked as coming from a
        // notification.
        PendingIntent pendingIntent = PendingIntent.getActivity(BralaDorApplication.getAppContext(), 0,
                notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Fires NotificationDismissedReceiver when the user swipes the notification away.
        Intent dismissIntent = new Intent(BralaDorApplication.getAppContext(), NotificationDismissedReceiver.class);
        PendingIntent dismissPendingIntent = PendingIntent.getBroadcast(BralaDorApplication.getAppContext(), 0,
                dismissIntent, PendingIntent.FLAG_IMMUTABLE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
        }

        Bitmap bm = BitmapFactory.decodeResource(BralaDorApplication.getAppContext().getResources(), R.drawable.ic_stat_notification);

        Notification notification = new NotificationCompat.Builder(
                BralaDorApplication.getAppContext(), "ams-notification-channel")
                .setLargeIcon(bm)
                .setSmallIcon(icon).setContentTitle("Acme MyFarm")
                .setContentText(message)
                .setAutoCancel(false)
                .setDeleteIntent(dismissPendingIntent)
                .setContentIntent(pendingIntent)
                .build();

        // The flag is added after build, so the notification still clears when tapped even though
        // the builder set auto-cancel off.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        return notification;
    }

    private static NotificationManager getNotificationManager() {
        if (notificationManager == null) {
            notificationManager =
                    (NotificationManager)
                            BralaDorApplication.getAppContext()
                                    .getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    private static Vibrator getVibrator() {
        if (vibrator == null) {
            // From API 31 the default vibrator is fetched through VibratorManager; older releases
            // get the Vibrator service directly.
            vibrator = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                    ? ((VibratorManager) BralaDorApplication.getAppContext().getSystemService(Context.VIBRATOR_MANAGER_SERVICE))
                    .getDefaultVibrator()
                    : (Vibrator) BralaDorApplication.getAppContext().getSystemService(Context.VIBRATOR_SERVICE);
        }
        return vibrator;
    }

    private static void playSound(Context context, int volume, long audioResource, boolean soundOn) {
        boolean differentSound = currentSound != audioResource;
        // Returns early when this sound is already current, so repeated notifications do not
        // restart a playing loop.
        if (!differentSound) return;

        NotificationHelper.currentSound = audioResource;
        try {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            // The player is built and prepared only once, then kept in the static field for later
            // calls.
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(context, Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.notification));
                mediaPlayer.setAudioStreamType(BralaDorApplication.volumeControlStream);
                mediaPlayer.prepare();
            }
            if (mediaPlayer != null) {
                mediaPlayer.setLooping(soundOn);
                // Volume is a percentage mapped to the range 0 to 1, so 100 gives full volume 1.0
                // on both channels.
                mediaPlayer.setVolume(volume / 100f, volume / 100f);
                mediaPlayer.start();
            }
        } catch (Exception e) {
            Log.e("MyFarm", "FAILED TO INIT SOUND!");
            // On any failure the player is released and cleared, so the next call builds a fresh
            // one.
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
        Log.i("MyFarm", "Sound!");
    }


    private static void createNotificationChannel() {
        NotificationManager notificationManager = getNotificationManager();

        if (notificationManager != null) {
            NotificationChannel notificationChannel = new NotificationChannel("ams-notification-channel",
                    "AMS-notification-channel",
                    NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setDescription("AMS-notification-channel");
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            // Re-creating a channel with an existing id does not reset settings the user changed,
            // so calling this before every notification is harmless.
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    public static void showStyledNotification(String title, String message, boolean vibrate, int notificationType) {
        // Ids run from 0 to 9 on the first pass. The call that pushes the counter past 10 resets
        // it to 1 and uses id 1, so ids always stay between 0 and 9. Reusing an id replaces the
        // older notification with that id.
        int id = notificationCounter;
        notificationCounter++;
        if (notificationCounter > 10) {
            notificationCounter = 1;
            id = notificationCounter;
        }

        // notificationType is the enum ordinal: 0 is ALERT and 1 is INFO. Any other value throws
        // ArrayIndexOutOfBoundsException.
        final NotificationType type = NotificationType.values()[notificationType];

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
        }

        final NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(message);

        // The collapsed text keeps 25 characters plus an ellipsis, so a 30-character message shows
        // only its first 25; the full text appears in the expanded BigTextStyle. Grouping by type
        // name keeps alerts and info messages in separate stacks. From API 26, sound, vibration
        // and importance come from the channel, and the builder values apply only on older
        // releases.
        Notification notif = new NotificationCompat.Builder(
                BralaDorApplication.getAppContext(), "ams-notification-channel")
                .setStyle(bigTextStyle)
                .setContentTitle(title)
                .setContentText(message.length() > 25 ? message.substring(0, 25) + "..." : message)
                .setSmallIcon(R.drawable.ic_stat_notification)
                .setLights(Color.BLUE, 500, 500)
                .setGroup(type.name())
                .setSound(
                        Uri.parse(
                                "android.resource://"
                                        + BralaDorApplication.getAppContext().getPackageName()
                                        + "/" + R.raw.notification),
                        BralaDorApplication.volumeControlStream)
                .setTicker(title)
                .setVibrate(vibrate ? vibrationPattern : null)
                .setPriority(type.equals(NotificationType.ALERT) ? NotificationCompat.PRIORITY_HIGH : NotificationCompat.PRIORITY_DEFAULT)
                .build();

        notif.flags |= Notification.FLAG_AUTO_CANCEL;

        getNotificationManager().notify(id, notif);
    }

    public static void scheduleCancel() {
        // Set before the delay. If createNotification runs within that second, it clears the flag
        // and the cancel is skipped.
        cancelPending = true;
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                try {
                    // Sleeps on a background thread, after which onPostExecute runs on the main
                    // thread. An interrupt just ends the wait early.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }
                return null;
            }

            @Override
            protected void onPostExecute(Integer result) {
                if (cancelPending) {
                    cancelNotification();
                }
            }
        }.execute();
    }

    public static void silence(Context context) {
        currentSound = -1;
        // The player is stopped and released only while it is playing; a player that has finished
        // is kept.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        stopVibration();
        Log.i("MyFarm", "Silent!");
    }

    private static void stopVibration() {
        if (vibrating) {
            getVibrator().cancel();
        }
        vibrating = false;
    }

    public static void vibrate(boolean repeat) {
        Log.w("MyFarm", "VIBRATE, repeat: " + repeat);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getVibrator()
                    .vibrate(
                            VibrationEffect.createWaveform(vibrationPattern, repeat ? 0 : -1),
                            new AudioAttributes.Builder()
                                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                                    .setUsage(AudioAttributes.USAGE_ALARM)
                                    .build());
        } else {
            getVibrator().vibrate(vibrationPattern, repeat ? 0 : -1);
        }
        // A one-shot call never clears the flag set by an earlier repeating one.
        vibrating = vibrating || repeat;
    }

    public enum NotificationType {
        ALERT(0),
        INFO(1);
        public int code;

        NotificationType(int code) {
            this.code = code;
        }
    }

}
