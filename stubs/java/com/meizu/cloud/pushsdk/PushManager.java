/*
 * Stand-in for the push service's client (the service can't be had here). It keeps the push id and
 * the switches in the app's preferences and answers each call with the broadcast the service would
 * send, which MzPushMessageReceiver dispatches.
 */
package com.meizu.cloud.pushsdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class PushManager {
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("push_stand_in", Context.MODE_PRIVATE);
    }

    public static String getPushId(Context context) {
        return prefs(context).getString("push_id", null);
    }

    public static void register(Context context, String appId, String appKey) {
        String seed = appId + ":" + appKey + ":" + context.getPackageName();
        String pushId = UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString();
        prefs(context).edit().putString("push_id", pushId).apply();
        send(context, new Intent(MzPushMessageReceiver.ACTION_REGISTER).putExtra("registration_id", pushId));
    }

    /** Reports the switches as they stand. */
    public static void checkPush(Context context, String appId, String appKey, String pushId) {
        send(context, new Intent(MzPushMessageReceiver.ACTION_STATUS)
                .putExtra("push_id", pushId)
                .putExtra("through_message", prefs(context).getBoolean("switch_1", true)));
    }

    /** Type 0 switches notifications, type 1 pass-through messages. */
    public static void switchPush(Context context, String appId, String appKey, String pushId, int type, boolean on) {
        prefs(context).edit().putBoolean("switch_" + type, on).apply();
        checkPush(context, appId, appKey, pushId);
    }

    private static void send(Context context, Intent intent) {
        context.sendBroadcast(intent.setPackage(context.getPackageName()));
    }
}
