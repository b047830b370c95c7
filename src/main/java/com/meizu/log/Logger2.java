/*
 * Forwards log calls to a static LogDelegate and silently drops them while no delegate is set.
 */
package com.meizu.log;

public class Logger2 {

    public interface LogDelegate {

        void log(String tag, String log);

        void logWithThrowable(String tag, String log, Throwable th);
    }

    /**
     * Both log methods check this for null on each call, so logging does nothing while it is
     * unset.
     */
    private static LogDelegate delegate;

    public static void log(String tag, String log) {
        if (delegate != null) {
            delegate.log(tag, log);
        }
    }

    public static void logWithThrowable(String tag, String log, Throwable th) {
        if (delegate != null) {
            delegate.logWithThrowable(tag, log, th);
        }
    }

}
