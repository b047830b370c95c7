/*
 * Stand-in for the app update service's push registration, under the obfuscated name the app
 * calls: it keeps the app's push id, as the service would, to push updates to it.
 */
package com.meizu.update;

import android.content.Context;

import com.meizu.cloud.pushsdk.PushManager;

public class c_2 {
    public static void a(Context context) {
        context.getSharedPreferences("update_stand_in", Context.MODE_PRIVATE).edit()
                .putString("push_id", PushManager.getPushId(context)).apply();
    }
}
