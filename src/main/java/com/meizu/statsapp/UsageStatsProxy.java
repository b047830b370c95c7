/*
 * Deprecated v2 statistics facade built as a lazily created singleton; each call logs a warning
 * and is then handed to the v3 tracker singleton. The constructor ignores its arguments, so the
 * debug and compatibility flags have no effect, and setDebugMode only logs.
 */
package com.meizu.statsapp;

import android.content.Context;

import com.meizu.statsapp.v3.UsageStatsTracker;
import com.meizu.statsapp.v3.utils.log.Logger;

import java.util.Map;

// Legacy v2 entry point; every call is forwarded to the v3 tracker.
@Deprecated 
public class UsageStatsProxy {

    /**
     * Volatile so the double-checked locking below publishes a fully built instance to other
     * threads.
     */
    private static volatile UsageStatsProxy instance;
    private static Object lock = new Object();

    /**
     * Whichever factory runs first creates the shared instance; later calls return it and ignore
     * their arguments.
     */
    public static UsageStatsProxy getInstance(Context ctx, boolean isDebug) {
        logWarning();
        if (UsageStatsProxy.instance == null) {
            synchronized (lock) {
                if (UsageStatsProxy.instance == null) {
                    UsageStatsProxy.instance = new UsageStatsProxy(ctx, isDebug, true);
                }
            }
        }
        return UsageStatsProxy.instance;
    }

    /**
     * Shares the single instance with getInstance and always passes isDebug as true.
     */
    public static UsageStatsProxy getCompatInstance(Context ctx, boolean usageStatev2Compat) {
        logWarning();
        return create(ctx, true, usageStatev2Compat);
    }

    private static UsageStatsProxy create(Context ctx, boolean isDebug, boolean usageStatev2Compat) {
        if (UsageStatsProxy.instance == null) {
            synchronized (lock) {
                if (UsageStatsProxy.instance == null) {
                    UsageStatsProxy.instance = new UsageStatsProxy(ctx, isDebug, usageStatev2Compat);
                }
            }
        }
        return UsageStatsProxy.instance;
    }

    /**
     * All three arguments are discarded; the instance holds no state.
     */
    private UsageStatsProxy(Context ctx, boolean isDebug, boolean usageStatev2Compat) {}

    private static void logWarning() {
        Logger.w("UsageStatsProxy", "_WARNING_, DO NOT USE STATSAPP V2 INTERFACE IN V3!");
    }

    /**
     * The flag is not forwarded to the v3 tracker.
     */
    public void setDebugMode(boolean isDebugMode) {
        logWarning();
    }

    public void onPageStart(String page) {
        logWarning();
        UsageStatsTracker.getInstance().onPageStart(page);
    }

    public void onPageEnd(String page) {
        logWarning();
        UsageStatsTracker.getInstance().onPageEnd(page);
    }

    /**
     * The name, label and map are passed on unchanged.
     */
    public void onEventWithLabel(String name, String label, Map<String, String> map) {
        logWarning();
        UsageStatsTracker.getInstance().onEventWithLabel(name, label, map);
    }

    public void onEvent(String name, Map<String, String> map) {
        logWarning();
        UsageStatsTracker.getInstance().onEvent(name, map);
    }
}
