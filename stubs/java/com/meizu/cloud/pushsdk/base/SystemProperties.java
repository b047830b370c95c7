/*
 * Stand-in for the push SDK's reader of Android system properties: it reads them through the
 * platform's hidden android.os.SystemProperties, and gives "" where that can't be had.
 */
package com.meizu.cloud.pushsdk.base;

public class SystemProperties {
    public static String get(String key) {
        try {
            return (String) Class.forName("android.os.SystemProperties")
                    .getMethod("get", String.class, String.class).invoke(null, key, "");
        } catch (Exception e) {
            return "";
        }
    }
}
