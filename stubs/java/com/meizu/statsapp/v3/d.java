/*
 * Stand-in for the usage statistics SDK's entry point, under the obfuscated name the app calls.
 * It is the UsageStatsTracker stand-in with the short method names.
 */
package com.meizu.statsapp.v3;

import android.app.Application;

public class d extends UsageStatsTracker {
    /** Init: the application, its kind, the app key from the manifest and the configuration. */
    public static void a(Application application, b_2 type, String appKey, a_2 config) {
        instance = new d();
    }

    public static d a() {
        return (d) instance;
    }

    /** Page start. */
    public void a(String page) {
        onPageStart(page);
    }

    /** Page stop. */
    public void b(String page) {
        onPageEnd(page);
    }

    /** Event on a page with its properties. */
    public void a(String name, String page, java.util.Map<String, String> properties) {
        onEventWithLabel(name, page, properties);
    }
}
