/*
 * Reads device identity and build details, preferring system properties and falling back to Build
 * fields when a property is empty. The device id and theme OS value are looked up once and kept in
 * static fields. Later calls return the saved value without repeating the reflection or telephony
 * queries.
 */
package com.meizu.flymelab.app.utils;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.meizu.cloud.pushsdk.base.SystemProperties;
import com.meizu.flymelab.app.FlymeLabApplication;
import com.meizu.flymelab.util.Logger2;
import com.meizu.flymelab.util.ReflectUtils;

import java.lang.reflect.Method;

public class DeviceUtils {
    private static String cachedDeviceId;
    private static String cachedThemeOs = null;

    /**
     * meizu feature
     */
    public static String getProductModel() {
        String productModel = SystemProperties.get("ro.meizu.product.model");
        if (TextUtils.isEmpty(productModel)) {
            productModel = Build.MODEL;
        }
        return productModel;
    }

    /**
     * The lookup order is: the saved id; then a null application context, which returns an empty
     * string without saving it; then a reflective static call; and, only if that call throws, the
     * TelephonyManager. A null or empty reflective result skips the TelephonyManager and goes
     * straight to the fixed fallback.
     */
    public static String getDeviceId() {
        Context context = FlymeLabApplication.getAppContext();
        String device_id = "";
        if (!TextUtils.isEmpty(cachedDeviceId)) {
            return cachedDeviceId;
        }
        if (context == null) {
            return device_id;
        }
        try {
            Class clazz = Class.forName("android.telephony.MzTelephonyManager");
            Method act = clazz.getDeclaredMethod("getDeviceId");
            Object devid = act.invoke(null);
            if (devid != null && devid instanceof String) {
                String tmp = (String) devid;
                if (!TextUtils.isEmpty(tmp)) {
                    cachedDeviceId = tmp;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // fall back to the platform TelephonyManager when the reflective call fails
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (tm == null) {
                    // Returns without saving anything, so a later call tries again.
                    return "";
                }
                device_id = tm.getDeviceId();
                if (!TextUtils.isEmpty(device_id)) {
                    cachedDeviceId = device_id;
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

        if (TextUtils.isEmpty(cachedDeviceId)) {
            // The fixed fallback is saved too, so once it is reached no later call retries the
            // lookups.
            cachedDeviceId = "000000000000000";
        }
        return cachedDeviceId;
    }

    public static String getFlymeThemeOs() {
        if (cachedThemeOs == null) {
            try {
                cachedThemeOs = (String) ReflectUtils.getStaticField("android.content.res.flymetheme.FlymeThemeUtils", "FLYME_THEME_OS");
            } catch (Exception e) {
                Logger2.debug("DeviceUtils", "can't reflect 'FLYME_THEME_OS' field", e);
            }
            // Covers both a failed reflection and a field that holds null. The default is then
            // saved like a real value.
            if (cachedThemeOs == null) {
                cachedThemeOs = "5";
            }
        }
        return cachedThemeOs;
    }

    public static String getDisplayId() {
        String displayId = SystemProperties.get("ro.build.display.id");
        if (TextUtils.isEmpty(displayId)) {
            displayId = Build.DISPLAY;
        }
        return displayId;
    }

    /**
     * No Build fallback here: the property value is returned as is.
     */
    public static String getMaskId() {
        return SystemProperties.get("ro.build.mask.id");
    }

    public static boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static String getSerialNumber() {
        String serialNumber = SystemProperties.get("ro.serialno");
        if (TextUtils.isEmpty(serialNumber)) {
            serialNumber = Build.SERIAL;
        }
        return serialNumber;
    }

    /**
     * The limit, in bytes, that the VM will try to use for this process's heap.
     */
    public static long getMaxMemory() {
        return Runtime.getRuntime().maxMemory();
    }
}
