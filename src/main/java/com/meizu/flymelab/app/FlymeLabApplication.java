/*
 * Runs the app's start-up. onCreate stores the single instance used by the static getters,
 * registers the activity stack for lifecycle callbacks, then initialises the debug, statistics and
 * push helpers in that order. The watcher and the stack are static and shared by the whole
 * process. The consent flag lives only in memory, so every new process starts with it false.
 */
package com.meizu.flymelab.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.meizu.flymelab.app.push.PushHelper;
import com.meizu.flymelab.stats.StatsTracker;
import com.meizu.flymelab.util.DebugUtil;

import java.lang.ref.WeakReference;
import java.util.LinkedList;

/**
 * The application Android creates first: holds the application context and the session consent
 * flag, and makes the init calls the rest of the app relies on.
 */
public class FlymeLabApplication extends Application {

    /**
     * Set in onCreate; until then getInstance returns null and getAppContext returns null as well.
     */
    private static FlymeLabApplication instance;
    /**
     * Created when the class loads, before onCreate, and kept for the life of the process.
     */
    private static final ActivityWatcher activityWatcher = new ActivityWatcher();
    private static final ActivityStack activityStack = new ActivityStack();
    /**
     * Not persisted: it is false after every process start and changes only through the setter.
     */
    private boolean permissionGranted = false;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // From here on every activity created in this process is appended to the stack and dropped
        // again when it is destroyed.
        registerActivityLifecycleCallbacks(activityStack);
        DebugUtil.init(this);
        StatsTracker.init();
        PushHelper.init();
    }

    public static FlymeLabApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance == null ? null : instance.getApplicationContext();
    }

    public boolean isPermissionGranted() {
        return permissionGranted;
    }

    public void setPermissionGranted(boolean granted) {
        permissionGranted = granted;
    }

    public static ActivityWatcher getActivityWatcher() {
        return activityWatcher;
    }

    public static ActivityStack getActivityStack() {
        return activityStack;
    }

    /**
     * Logs a destroyed activity that is still reachable a while after its destruction.
     */
    public static class ActivityWatcher {
        private static final long CHECK_DELAY_MS = 5000;

        /**
         * destroyed must be non-null, since its class name is read at once.
         */
        public void watch(Object destroyed) {
            // The delayed task captures only this weak reference and the name, so the watch itself
            // never keeps the object alive.
            final WeakReference<Object> ref = new WeakReference<>(destroyed);
            final String name = destroyed.getClass().getName();
            // A new main-looper handler for each call, so the check runs on the main thread
            // CHECK_DELAY_MS, 5000 ms, after the call.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The collection request is only a hint, so a logged object may still be
                    // collected later.
                    Runtime.getRuntime().gc();
                    if (ref.get() != null) {
                        Log.w("ActivityWatcher", "still reachable after onDestroy: " + name);
                    }
                }
            }, CHECK_DELAY_MS);
        }
    }

    /**
     * The activities that are alive, oldest first.
     */
    public static class ActivityStack implements ActivityLifecycleCallbacks {
        /**
         * Holds strong references: an activity stays listed until onActivityDestroyed or
         * removeActivity drops it; add appends, so index 0 is the oldest.
         */
        private final LinkedList<Activity> activities = new LinkedList<>();

        public void removeActivity(Activity activity) {
            // Removes the first match only and does nothing if the activity is absent, so a
            // destroy callback after an earlier manual removal is harmless.
            activities.remove(activity);
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            activities.add(activity);
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            removeActivity(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) { }

        @Override
        public void onActivityResumed(Activity activity) { }

        @Override
        public void onActivityPaused(Activity activity) { }

        @Override
        public void onActivityStopped(Activity activity) { }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
    }
}
