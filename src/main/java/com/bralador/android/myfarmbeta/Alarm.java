/*
 * Schedules a one-shot wake-up alarm that, when it fires, blanks the shared browser WebView and
 * records its URL so FullscreenBrowserActivity.onStart can reload it. The request id keys the
 * PendingIntent, so schedule and cancel must use the same id.
 */
package com.bralador.android.myfarmbeta;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class Alarm {
    public static class AlarmReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Needs the static webView to exist; its current URL is saved before about:blank
            // replaces it.
            Log.d("Alarm", "REload!");
            FullscreenBrowserActivity.reloadPending = true;
            FullscreenBrowserActivity.pendingUrl = FullscreenBrowserActivity.webView.getUrl();
            FullscreenBrowserActivity.webView.loadUrl("about:blank");
        }
    }

    public static void schedule(Context context, int id, Long time) {
        Intent i = new Intent(context, AlarmReceiver.class);
        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // time is absolute wall-clock milliseconds, and FLAG_UPDATE_CURRENT means rescheduling
        // with the same id replaces the earlier alarm.
        am.set(AlarmManager.RTC_WAKEUP, time.longValue(), PendingIntent.getBroadcast(context, id, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
    }

    public static void cancel(Context context, int id) {
        Intent i = new Intent(context, AlarmReceiver.class);
        // Recreating an equal PendingIntent with the same id and receiver is what lets
        // AlarmManager find the alarm to cancel.
        PendingIntent toCancel = PendingIntent.getBroadcast(context, id, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        toCancel.cancel();
        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(toCancel);
    }
}
