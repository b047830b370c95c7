/*
 * Process-wide singleton holding per-domain request params and per-domain status codes that count
 * as success. GslbResolver.invalidate reads domainParams to rebuild the cache key, and
 * ResponseClassifier reads invalidCodes.
 */
package com.meizu.gslb2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GslbConfig {
    static GslbConfig instance = new GslbConfig();
    Map<String, List<Integer>> invalidCodes = new HashMap<String, List<Integer>>();
    Map<String, Map<String, String>> domainParams = new HashMap<String, Map<String, String>>();
    Listener listener = new Listener() {

    };

    private GslbConfig() {
    }

    public static GslbConfig getInstance() {
        return instance;
    }

    public interface Listener {
    }

    public Map<String, String> getDomainParams(String domain) {
        return domainParams.get(domain);
    }

    /**
     * A domain with no list never matches, so only the built-in success codes apply to it.
     */
    boolean isInvalidCode(String domain, int code) {
        List<Integer> codes = invalidCodes.get(domain);
        return codes != null ? codes.contains(code) : false;
    }
}
