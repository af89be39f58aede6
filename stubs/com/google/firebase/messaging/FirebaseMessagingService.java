package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for Firebase's messaging service: each start with an intent delivers one message,
 * built from the intent's extras and handed to g(d).
 */
public class FirebaseMessagingService extends Service {

    public void g(d message) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        g(new d(intent.getExtras()));
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
