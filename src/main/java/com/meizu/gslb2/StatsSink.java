/*
 * Receives each named statistics event with its string parameters.
 */
package com.meizu.gslb2;

import java.util.Map;

/**
 * Receives GslbCore's statistics events.
 */
public interface StatsSink {
    void onEvent(String eventName, Map<String, String> params);
}
