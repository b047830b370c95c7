/*
 * Forwards gslb events to an optional StatsSink under the fixed event id gslb.component.app,
 * adding the app version, package name and event name.
 */
package com.meizu.gslb2;

import android.content.Context;

import com.meizu.flyme.internet.util.AppInfo;

import java.util.Map;

class EventReporter {
    Context context;
    StatsSink statsSink;

    EventReporter(Context context, StatsSink stats) {
        this.context = context.getApplicationContext();
        this.statsSink = stats;
    }

    /**
     * Mutates the caller's map in place; with no sink nothing is sent and the map is left
     * unchanged.
     */
    void report(String name, Map<String, String> params) {
        if (statsSink != null && context != null) {
            params.put("app_v", AppInfo.of(context).versionName);
            params.put("package", context.getPackageName());
            params.put("gslb_event", name);
            statsSink.onEvent("gslb.component.app", params);
        }
    }
}
