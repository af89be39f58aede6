package com.bralador.android.fcm;

import com.bralador.android.myfarmbeta.BralaDorApplication;
import com.google.firebase.iid.FirebaseInstanceIdService;

/**
 * Each call re-reads the push token into the application's static field.
 */
public class FireCloudInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public void f() {
        BralaDorApplication.registerFcmToken();
    }
}
