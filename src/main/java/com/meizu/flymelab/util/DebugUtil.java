/*
 * Holds the debug-logging switch that Logger2 reads, persisted in SharedPreferences under
 * KEY_DEBUG_OPEN. init must run first to store the context; before that, setDebugMode changes only
 * the in-memory flag, since PreferenceUtils ignores a null context.
 */
package com.meizu.flymelab.util;

import android.content.Context;
import android.util.Log;

public class DebugUtil {
    private static final String TAG = DebugUtil.class.getSimpleName();
    private static final String KEY_DEBUG_OPEN = "user_debug_open_setting";
    public static boolean enabled = false;

    private static Context context;
    private static int tapCount = 0;

    public static void init(Context context) {
        DebugUtil.context = context;
        enabled = PreferenceUtils.getBoolean(context, KEY_DEBUG_OPEN, false);
        Log.i(TAG, "DebugUtil_DEBUG_OPEN:" + enabled);
    }

    public static void setDebugMode(boolean enabled) {
        PreferenceUtils.setBoolean(context, KEY_DEBUG_OPEN, enabled);
        DebugUtil.enabled = enabled;
        Log.i(TAG, "DebugUtil_CHANGE_DEBUG_MODE:" + DebugUtil.enabled);
    }

    /**
     * Every tenth call flips the mode and restarts the count, so from off, calls 10, 20 and 30
     * switch it on, off and on.
     */
    public static void countTap() {
        tapCount++;
        if (tapCount == 10) {
            setDebugMode(!enabled);
            tapCount = 0;
        }
    }
}
