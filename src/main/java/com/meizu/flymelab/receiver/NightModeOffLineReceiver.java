/*
 * When a broadcast lacks a true "available" extra, it turns night mode off and resets its type to
 * 0.
 */
package com.meizu.flymelab.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meizu.flymelab.component.nightmode.NightModeManager;

public class NightModeOffLineReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        boolean override = intent.getBooleanExtra("available", false);
        // Writes happen only if night mode is on or its type is nonzero, so an already reset state
        // is left untouched.
        if(!override && (NightModeManager.isNightModeOn(context) || NightModeManager.getNightModeType(context) != 0)){
            NightModeManager.setNightMode(context, false);
            NightModeManager.setNightModeType(context, 0);
        }
    }
}
