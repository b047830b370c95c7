/*
 * Runs a Runnable either on the main thread or on a shared pool of two background threads. A null
 * action is ignored in both cases.
 */
package com.meizu.flymelab.app.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadUtils {
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    private static ExecutorService workerPool = Executors.newFixedThreadPool(2);

    /**
     * When the caller is already on the main thread, the action runs inline and finishes before
     * this returns. From any other thread it is posted and runs later.
     */
    public static void runOnMainThread(Runnable action) {
        if (action != null) {
            Thread mainThread = Looper.getMainLooper().getThread();
            if(mainHandler != null && Thread.currentThread() != mainThread) {
                mainHandler.post(action);
            } else {
                action.run();
            }
        }
    }

    /**
     * At most two actions run at once; any others queue in the pool until a thread frees up.
     */
    public static void runInBackground(Runnable action) {
        if(workerPool != null && action != null) {
            workerPool.execute(action);
        }
    }
}
