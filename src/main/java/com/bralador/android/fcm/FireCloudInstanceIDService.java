package com.bralador.android.fcm;

import android.content.Intent;

import com.bralador.android.myfarmbeta.BralaDorApplication;
import com.google.firebase.iid.FirebaseInstanceIdService;

/**
 * Each call re-reads the push token into the application's static field and tells the browser.
 */
public class FireCloudInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        BralaDorApplication.registerFcmToken();
        sendBroadcast(new Intent("REGISTRATION_COMPLETE_KEY"));
    }
}
