/*
 * Shows themed toasts from a resource id or a string, and decides whether the app has permission
 * from a product check, the application's granted state or a stored preference.
 */
package com.meizu.flymelab.util;

import android.content.Context;

import com.meizu.common.a.b;
import com.meizu.flymelab.R;
import com.meizu.flymelab.app.FlymeLabApplication;

public class FeatureSwitch {
    private static String cachedString = "";
    private static int cachedInt = -1;

    public static void showToast(Context context, int messageResId) {
        if (context != null) {
            // A null context returns before the string lookup.
            showToast(context, context.getString(messageResId));
        }
    }

    public static void showToast(Context context, String message) {
        // A null context or message shows nothing.
        if (context != null && message != null) {
            b toast = b.a(context, message, 1, 1);
            toast.a(context.getResources().getColor(R.color.mz_theme_color_blue));
            toast.b(context.getResources().getColor(R.color.mz_theme_color_blue));
            toast.a(true);
            toast.a();
        }
    }

    /**
     * The checks run in order and stop at the first true, so on international products the
     * application and the preference are never consulted; if the reflection check fails it gives
     * false and the other two decide.
     */
    public static boolean hasPermission() {
        return ReflectUtils.isProductInternational()
                || FlymeLabApplication.getInstance().isPermissionGranted()
                || PreferenceUtils.getBoolean(FlymeLabApplication.getAppContext(), "preferences_permission", false);
    }
}
