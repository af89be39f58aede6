/*
 * On any broadcast it receives, reads the current push token into the application's static
 * deviceToken field.
 */
package com.bralador.android.myfarmbeta;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootStartup extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        BralaDorApplication.registerFcmToken();
    }
}
