/*
 * Turns each incoming push data message into a broadcast and a status-bar notification.
 * onMessageReceived URL-decodes the message and severity fields, parses the title and id fields,
 * and hands them to handleMessage, which shows a styled notification when a severity is present.
 */
package com.bralador.android.fcm;

import android.content.Context;
import android.util.Log;

import b.lib.common.events.EventBus;
import b.lib.common.numbers.Ints;

import com.bralador.android.myfarmbeta.AppEvent;
import com.bralador.android.myfarmbeta.BralaDorApplication;
import com.bralador.android.myfarmbeta.NotificationHelper;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;

public class FireCloudMessageReceiver extends FirebaseMessagingService {

    /**
     * Always broadcasts ReceivedNotification first. An empty severity falls back to the plain
     * notification, which also receives the shared call-in-progress flag.
     */
    private static void handleMessage(Context context, String msg, String severity, int notificationType, boolean hasId) {
        Log.d("MyFarm", "FireCloudMessageReceiver.handleMessage [" + msg + "," + hasId + "]");
        context.sendBroadcast(EventBus.broadcastIntent(AppEvent.ReceivedNotification));
        if(severity != null && severity.length() > 0) {
            NotificationHelper.showStyledNotification(msg, severity, hasId, notificationType);
        } else {
            NotificationHelper.showNotification(msg, hasId, BralaDorApplication.callInProgress);
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("MyFarm", "FireCloudMessageReceiver.onMessageReceived [" + remoteMessage.getFrom() + "] [" + remoteMessage.getMessageId() + "]");

        Map<String, String> data = remoteMessage.getData();
        String message = data.get("message");
        String severity = "";
        try {
            // A missing message field makes decode throw NullPointerException, so message becomes
            // an empty string; an encoding failure keeps the raw value.
            message = URLDecoder.decode(message, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.e("MyFarm", "Failed to parse notification", e);
        } catch(NullPointerException e) {
            Log.e("MyFarm", "Failed to parse notification", e);
            message = "";
        }

        String rawSeverity = data.get("severity");
        try {
            // Severity starts as an empty string, so a missing field leaves it empty and the plain
            // notification path is taken.
            severity = URLDecoder.decode(rawSeverity, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.e("MyFarm", "Failed to parse notification", e);
            severity = rawSeverity;
        } catch(NullPointerException e) {
            Log.e("MyFarm", "Failed to parse notification", e);
        }

        // Any id other than exactly "0", including a missing id, counts as having an id.
        handleMessage(this, message, severity, Ints.parseInt(data.get("title"), 0), !"0".equals(data.get("id")));
    }
}
