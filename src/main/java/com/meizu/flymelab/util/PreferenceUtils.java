/*
 * Reads and writes booleans in one private SharedPreferences file named after the package. A null
 * context makes setBoolean do nothing and makes getBoolean return false whatever the default.
 */
package com.meizu.flymelab.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtils {

    public static void setBoolean(Context context, String name, boolean value) {
        if (context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(
                    "com.meizu.flymelab", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(name, value);
            // apply updates the in-memory values at once and writes to disk in the background, so
            // a later getBoolean already sees the new value.
            editor.apply();
        }
    }

    public static boolean getBoolean(Context context, String name, Boolean defValue) {
        if (context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(
                    "com.meizu.flymelab", Context.MODE_PRIVATE);
            return sharedPreferences.getBoolean(name, defValue);
        }
        return false;
    }
}
