/*
 * Classifies a host by pattern alone. Null or empty gives false, a host with a colon is tested as
 * IPv6, and anything else as dotted IPv4.
 */
package com.meizu.gslb2;

/**
 * Tells an IP literal from a host name without any lookup.
 */
public class IpChecker {
    public static boolean isIpAddress(String host) {
        if (host == null || host.isEmpty()) {
            return false;
        }
        if (host.indexOf(':') >= 0) {
            // IPv6, possibly in brackets or with an IPv4 tail
            return host.replaceAll("^\\[|\\]$", "").matches("[0-9a-fA-F:.]+");
        }
        // The -1 keeps trailing empty parts: "1.2.3." gives four parts, and the empty last one
        // fails the digit check.
        String[] parts = host.split("\\.", -1);
        if (parts.length != 4) {
            return false;
        }
        for (String part : parts) {
            if (!part.matches("\\d{1,3}") || Integer.parseInt(part) > 255) {
                return false;
            }
        }
        return true;
    }
}
