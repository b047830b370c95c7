/*
 * Receives broadcasts for night mode and, for every intent whatever its action, logs the action
 * and has NightModeManager recompute the alarm, passing the application context rather than the
 * receiver's short-lived one.
 */
package com.meizu.flymelab.component.nightmode;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meizu.flymelab.util.Logger2;

public class NightModeReceiver extends BroadcastReceiver {
    private static final String TAG = NightModeReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Logger2.debug(TAG, "NightModeReceiver onReceive invoked ---> " + action);
        NightModeManager.updateAlarm(context.getApplicationContext());
    }
}
