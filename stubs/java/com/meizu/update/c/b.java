/*
 * Stand-in for the app update service's screen tracker: it knows the started screen, on which a
 * pushed update is shown.
 */
package com.meizu.update.c;

import android.app.Activity;

import java.lang.ref.WeakReference;

public class b {
    static WeakReference<Activity> started = new WeakReference<>(null);

    public static void a(Activity activity) {
        started = new WeakReference<>(activity);
    }

    public static void b(Activity activity) {
        if (started.get() == activity) {
            started.clear();
        }
    }
}
