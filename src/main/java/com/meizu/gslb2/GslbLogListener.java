/*
 * Five log callbacks by level; exception also receives the Throwable.
 */
package com.meizu.gslb2;

/**
 * Receives GslbCore's log lines.
 */
public interface GslbLogListener {
    void info(String tag, String msg);

    void warn(String tag, String msg);

    void debug(String tag, String msg);

    void error(String tag, String msg);

    void exception(String tag, String msg, Throwable e);
}
