/*
 * Builder that collects the fields of one locate request (host, response code, error text and
 * duration), which report() sends as a server_request event. Setters return this so calls can be
 * chained.
 */
package com.meizu.gslb2;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

class RequestReport {
    private EventReporter reporter;
    private Map<String, String> params = new HashMap<String, String>();

    RequestReport(EventReporter statsSink) {
        this.reporter = statsSink;
    }

    public RequestReport setConvertHost(String convertHost) {
        params.put("convert_host", convertHost);
        return this;
    }

    public RequestReport setResponseCode(int code) {
        params.put("response_code", String.valueOf(code));
        return this;
    }

    public RequestReport setErrorMsg(String errorMsg) {
        // Null or empty messages are not recorded, so error_msg appears only on failures.
        if (!TextUtils.isEmpty(errorMsg)) {
            params.put("error_msg", errorMsg);
        }
        return this;
    }

    public RequestReport setRequestTime(long time) {
        params.put("request_time", String.valueOf(time));
        return this;
    }

    /**
     * EventReporter adds its own app fields to this same map before sending.
     */
    public void report() {
        if (reporter != null) {
            reporter.report("server_request", params);
        }
    }
}
