/*
 * Keeps one CallStateListener in a static field shared by all receiver instances, so the telephony
 * registration happens once per process and later broadcasts do nothing. It uses the application
 * context, which BralaDorApplication.onCreate must already have set.
 */
package com.bralador.android.myfarmbeta;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * Starts listening to call-state changes the first time it receives a broadcast.
 */
public class PhoneStateBroadcastReceiver extends BroadcastReceiver {
    private static CallStateListener stateListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        if(stateListener == null) {
            TelephonyManager telephony =
                    (TelephonyManager)BralaDorApplication.getAppContext().getSystemService(
                            Context.TELEPHONY_SERVICE);
            stateListener = new CallStateListener(BralaDorApplication.getAppContext());
            telephony.listen(stateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }
}
