/*
 * Stand-in for the usage statistics SDK's logger.
 */
package com.meizu.statsapp.v3.utils.log;

import android.util.Log;

public class Logger {
    public static void w(String tag, String message) {
        Log.w(tag, message);
    }
}
