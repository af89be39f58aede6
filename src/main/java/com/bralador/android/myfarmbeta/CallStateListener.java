/*
 * Keeps BralaDorApplication.callInProgress in step with the phone's call state: off-hook sets it,
 * idle clears it, and ringing only logs. The flag is read when a push message arrives, to choose
 * how the plain notification is shown.
 */
package com.bralador.android.myfarmbeta;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

/**
 * This class listens to phone-state changes and then handles the app appropriately
 */
public class CallStateListener extends PhoneStateListener {
    Context context;

    public CallStateListener(Context context) {
        super();
        this.context = context;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        super.onCallStateChanged(state, incomingNumber);

        // A ringing phone leaves the flag unchanged, so during an incoming call it stays false
        // until the call is answered and the phone goes off-hook.
        switch (state) {
            //Hang up; phone idle
            case TelephonyManager.CALL_STATE_IDLE: {
                Log.e("MyFarm", "PHONE IDLE");
                BralaDorApplication.callInProgress = false;
                break;
            }
            //Call receiving
            case TelephonyManager.CALL_STATE_RINGING: {
                Log.e("MyFarm", "PHONE RINGING");
                break;
            }
            //Off hook; phone active
            case TelephonyManager.CALL_STATE_OFFHOOK: {
                Log.e("MyFarm", "PHONE OFFHOOK");
                BralaDorApplication.callInProgress = true;
                break;
            }
        }
    }
}
