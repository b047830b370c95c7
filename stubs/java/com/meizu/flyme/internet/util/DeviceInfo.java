/* Stand-in for the networking library's device information; null where the platform won't tell. */
package com.meizu.flyme.internet.util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

public class DeviceInfo {
    public static String getImei(Context context) {
        try {
            return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getImei();
        } catch (Exception e) {
            return null;
        }
    }

    public static String getSerial() {
        try {
            return Build.getSerial();
        } catch (Exception e) {
            return null;
        }
    }
}
