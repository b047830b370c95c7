/*
 * Stand-in for the usage statistics SDK's tracker (the real SDK can't be had here). It keeps the
 * pages and events it is given in memory and logs them; nothing is uploaded.
 */
package com.meizu.statsapp.v3;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UsageStatsTracker {
    static UsageStatsTracker instance;

    /** Every page and event recorded since the start, one line each: "kind name [page] {props}". */
    public final List<String> records = new ArrayList<>();

    public static UsageStatsTracker getInstance() {
        return instance;
    }

    public void onPageStart(String page) {
        record("page_start " + page);
    }

    public void onPageEnd(String page) {
        record("page_end " + page);
    }

    public void onEventWithLabel(String name, String label, Map<String, String> properties) {
        record("event " + name + " " + label + " " + properties);
    }

    public void onEvent(String name, Map<String, String> properties) {
        onEventWithLabel(name, null, properties);
    }

    private synchronized void record(String line) {
        records.add(line);
        Log.i("UsageStats", line);
    }
}
