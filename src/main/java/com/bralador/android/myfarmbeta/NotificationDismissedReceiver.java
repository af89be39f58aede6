/*
 * On each broadcast, calls NotificationHelper.silence with the application context rather than the
 * context passed in.
 */
package com.bralador.android.myfarmbeta;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationDismissedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationHelper.silence(BralaDorApplication.getAppContext());
    }
}
