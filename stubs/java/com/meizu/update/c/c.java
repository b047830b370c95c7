/*
 * Stand-in for the app update service (it can't be had here). The newest version is the one an
 * update push named, else the setting mz.update.version; there is an update when that differs from
 * the installed version. With neither, no update is reported.
 */
package com.meizu.update.c;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.meizu.update.UpdateInfo;

import org.json.JSONObject;

public class c {
    private static final String KEY_VERSION = "update_version";

    /** Checks for an update off the main thread and reports it to the callback. */
    public static void a(Activity activity, a callback) {
        Context context = activity.getApplicationContext();
        new Thread(() -> {
            try {
                callback.a(0, check(context));
            } catch (Exception e) {
                callback.a(1, null);
            }
        }).start();
    }

    /** Shows the update: "Update" opens the app's store page. */
    public static void a(Activity activity, UpdateInfo info) {
        new AlertDialog.Builder(activity)
                .setTitle("New version " + info.mVersionName)
                .setPositiveButton("Update", (dialog, which) -> {
                    try {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + activity.getPackageName())));
                    } catch (ActivityNotFoundException ignored) {
                    }
                })
                .setNegativeButton("Later", null)
                .show();
    }

    /** True for an update push ({"update_version": "..."}); the version is kept, and shown on the started screen. */
    public static boolean a(Context context, String message) {
        try {
            return accept(context, new JSONObject(message).optString(KEY_VERSION, null));
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean a(Context context, Intent intent) {
        return accept(context, intent.getStringExtra(KEY_VERSION));
    }

    private static boolean accept(Context context, String version) {
        if (version == null) {
            return false;
        }
        prefs(context).edit().putString(KEY_VERSION, version).commit();
        Activity activity = b.started.get();
        if (activity != null) {
            a(activity, (status, info) -> {
                if (status == 0 && info.mExistsUpdate) {
                    activity.runOnUiThread(() -> a(activity, info));
                }
            });
        }
        return true;
    }

    private static UpdateInfo check(Context context) throws Exception {
        UpdateInfo info = new UpdateInfo();
        info.mVersionName = prefs(context).getString(KEY_VERSION, System.getProperty("mz.update.version"));
        String installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        info.mExistsUpdate = info.mVersionName != null && !info.mVersionName.equals(installed);
        return info;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("update_stand_in", Context.MODE_PRIVATE);
    }
}
