/*
 * Checks that a phone-state broadcast installs one CallStateListener and that call states drive
 * BralaDorApplication.callInProgress.
 */
package com.bralador.android.myfarmbeta;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowTelephonyManager;

public class CallStateTest extends AppTest {

    @Test
    public void phoneStateBroadcastStartsListenerOnceThatTracksCalls() {
        ShadowTelephonyManager telephony = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        // The broadcast reaches the receiver only when the main looper idles.
        shadowOf(Looper.getMainLooper()).idle();
        PhoneStateListener listener = telephony.getListener();
        assertTrue(listener instanceof CallStateListener);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        // A second broadcast keeps the first listener, since the receiver keeps it in a static
        // field, which AppTest clears between tests.
        assertSame(listener, telephony.getListener());

        telephony.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        assertTrue(BralaDorApplication.callInProgress);
        // Ringing counts as a call as well as off-hook; only idle clears the flag.
        telephony.setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertTrue(BralaDorApplication.callInProgress);
        telephony.setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertFalse(BralaDorApplication.callInProgress);
    }
}
