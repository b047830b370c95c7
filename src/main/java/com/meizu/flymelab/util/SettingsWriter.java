/*
 * Thin wrappers that store and read integers in Settings.Global; the read returns def when the
 * name is missing or its value is not an integer.
 */
package com.meizu.flymelab.util;

import android.content.ContentResolver;
import android.provider.Settings;

public class SettingsWriter {

    public static void putGlobalInt(ContentResolver contentResolver, String name, int value) {
        Settings.Global.putInt(contentResolver, name, value);
    }

    public static int getGlobalInt(ContentResolver contentResolver, String name, int def) {
        return Settings.Global.getInt(contentResolver, name, def);
    }
}
