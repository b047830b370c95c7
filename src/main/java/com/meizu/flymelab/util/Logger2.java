/*
 * Routes logging to android.util.Log, with debug and info output written only while
 * DebugUtil.enabled is true, and warnings and errors always written. The long-named methods
 * delegate to the short ones, so they share the same gating.
 */
package com.meizu.flymelab.util;

import android.util.Log;

public class Logger2 {
    private static StringBuilder messageBuilder = new StringBuilder();

    /**
     * Object arguments are joined with no separator, so d(tag, "count=", 3, null) logs
     * "count=3null".
     */
    public static void d(String tag, Object... messages) {
        if (DebugUtil.enabled) {
            Log.d(tag, format(messages));
        }
    }

    /**
     * A call with a single String resolves to this overload, so no array is built and format is
     * not used.
     */
    public static void d(String tag, String message) {
        if (DebugUtil.enabled) {
            Log.d(tag, message);
        }
    }

    public static void i(String tag, String message) {
        if (DebugUtil.enabled) {
            Log.i(tag, message);
        }
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }

    public static void e(String tag, String message, Throwable tr) {
        Log.e(tag, message, tr);
    }

    public static void debug(String tag, Object... messages) {
        d(tag, messages);
    }

    public static void log(String tag, String message) {
        d(tag, message);
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }

    public static void error(String tag, String message) {
        e(tag, message);
    }

    public static void error(String tag, String message, Throwable tr) {
        e(tag, message, tr);
    }

    /**
     * synchronized because every call reuses the static messageBuilder; setLength(0) drops the
     * previous message before appending, and a null or empty array yields an empty string.
     */
    private static synchronized String format(Object[] messages) {
        if (messages == null || messages.length == 0) {
            return "";
        }
        messageBuilder.setLength(0);
        for (Object message : messages) {
            messageBuilder.append(message);
        }
        return messageBuilder.toString();
    }
}
