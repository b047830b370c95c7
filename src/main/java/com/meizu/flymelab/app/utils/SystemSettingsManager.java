/*
 * Reads and writes device-wide values in Settings.Global through one lazily created instance,
 * storing booleans as the ints 1 and 0. Reads that hit a SecurityException are logged and fall
 * back to a default. The write-and-notify paths write the value and may record a stats event. They
 * then broadcast `<packageName>.action.flymelab.SETTINGS_CHANGED` with the changed keys as a JSON
 * string in the "settings" extra. applyServerSettings applies a whole batch from a push message
 * and sends a single broadcast for all of it.
 */
package com.meizu.flymelab.app.utils;

import android.content.ContentResolver;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.meizu.flymelab.app.FlymeLabApplication;
import com.meizu.flymelab.data.model.PushMessageModel;
import com.meizu.flymelab.data.model.PushSettingModel;
import com.meizu.flymelab.stats.StatsTracker;
import com.meizu.flymelab.util.Logger2;

import java.util.HashMap;
import java.util.Map;

public class SystemSettingsManager {
    private static volatile SystemSettingsManager instance = null;
    private static String TAG = "SystemSettingsManager";

    /**
     * Static, but assigned only in the constructor, so it stays null until getInstance has run
     * once. Every method reaches it through the instance.
     */
    private static ContentResolver contentResolver;

    /**
     * Reused for every stats event. It is cleared and refilled on each call, so it only ever holds
     * the latest event's properties.
     */
    private Map<String, String> featureParams = new HashMap<>();

    private SystemSettingsManager() {
        contentResolver = FlymeLabApplication.getAppContext().getContentResolver();
    }

    /**
     * Double-checked locking: the volatile field lets the unlocked first check see a fully built
     * instance. The lock makes sure only one instance is created. The first call needs the
     * application context to exist.
     */
    public static SystemSettingsManager getInstance() {
        if (instance == null) {
            synchronized (SystemSettingsManager.class) {
                if (instance == null) {
                    instance = new SystemSettingsManager();
                }

            }
        }

        return instance;
    }

    /**
     * Any nonzero value counts as enabled, for example a stored 2 gives true. A missing key or a
     * denied read yields the default 0 and so false.
     */
    public boolean isSettingEnabled(String key) {
        int value = getInt(key, 0);
        return value == 0 ? false : true;
    }

    /**
     * Settings.Global.getInt returns def when the key is absent or not a valid integer, and def is
     * also kept when the read is denied.
     */
    public int getInt(String key, int def) {
        int value = def;
        try {
            value = Settings.Global.getInt(contentResolver, key, def);
        } catch (SecurityException e) {
            Logger2.error(TAG, "can't get int setting", e);
        }

        return value;
    }

    /**
     * Null means the key is absent or the read was denied; callers cannot tell which.
     */
    public String getString(String key) {
        String value = null;
        try {
            value = Settings.Global.getString(contentResolver, key);
        } catch (SecurityException e) {
            Logger2.error(TAG, "can't get string setting", e);
        }

        return value;
    }

    /**
     * isSatle decides whether a stats event is recorded and byServer decides how it is labelled.
     * On success the method returns early. On a denied write it logs and then throws a fresh
     * SecurityException without the original as cause, so callers still see the failure.
     */
    public void putBoolean(String packageName, String key, boolean value, boolean isSatle, boolean byServer) {
        try {
        	Settings.Global.putInt(contentResolver, key, value ? 1 : 0);
            if (isSatle) {
                trackFeatureStatus(packageName, value, byServer);
            }
            
            return;
        } catch (SecurityException e) {
            Logger2.error(TAG, "can't put boolean setting", e);
        }
        
        // Reached only through the catch above.
        throw new SecurityException();
    }

    /**
     * If putBoolean throws, the broadcast is skipped, so receivers only hear about values that
     * were actually written. Payload example: key "k", value true gives {"k":true}.
     */
    public void putBooleanAndNotify(String packageName, String key, boolean value, boolean isSatle, boolean byServer) {
        try {
            putBoolean(packageName, key, value, isSatle, byServer);
            JSONObject options = new JSONObject();
            options.put(key, value);
            sendSettingsBroadcast(packageName, options.toJSONString());
        } catch (SecurityException e) {
            Logger2.error(TAG, "can't put boolean setting and send broadcast", e);
        }    	
    }

    /**
     * No catch here, so a SecurityException reaches the caller; putStringAndNotify and
     * applyServerSettings rely on that.
     */
    public void putString(String key, String value) {
        Settings.Global.putString(contentResolver, key, value);
    }

    public void putStringAndNotify(String packageName, String key, String value) {
        try {
            putString(key, value);
            JSONObject options = new JSONObject();
            options.put(key, value);
            sendSettingsBroadcast(packageName, options.toJSONString());
        } catch (SecurityException e) {
            Logger2.error(TAG, "can't put string setting and send broadcast", e);
        }

    }

    /**
     * A null message does nothing. A single SecurityException ends the loop: settings written
     * before it stay written, but no broadcast is sent for any of them. An empty settings list
     * still broadcasts "{}", because that string is not empty.
     */
    public void applyServerSettings(PushMessageModel serverMsg) {
        if (serverMsg != null) {
            String packageName = serverMsg.getPackageName();
            JSONObject settings = new JSONObject();
            try {
                for (PushSettingModel settingMsg : serverMsg.getSettings()) {
                    String settingType = settingMsg.getSettingType();
                    // type "0" is an on/off switch, types "1" and "2" are stored as strings
                    if ("0".equals(settingType)) {
                        // Case-sensitive match: "on" gives true, while "ON", "off" or null all
                        // give false.
                        boolean value = "on".equals(settingMsg.getSettingValue());
                        // Server changes are always tracked and always labelled as changed by the
                        // server.
                        putBoolean(packageName,settingMsg.getSettingCode(), value, true, true);
                        settings.put(settingMsg.getSettingCode(), value);
                    } else if ("1".equals(settingType) || "2".equals(settingType)) {
                        // Entries with any type other than "0", "1" or "2" are neither stored nor
                        // included in the broadcast.
                        putString(settingMsg.getSettingCode(), settingMsg.getSettingValue());
                        settings.put(settingMsg.getSettingCode(), settingMsg.getSettingValue());
                    }
                }

                sendSettingsBroadcast(packageName, settings.toJSONString());

            } catch (SecurityException e) {
                Logger2.error(TAG, "can't handle server setting changed", e);
            }
        }
    }

    /**
     * Example: packageName "com.example.app" produces the action
     * "com.example.app.action.flymelab.SETTINGS_CHANGED". If packageName or settings is null or
     * empty, only a warning is logged.
     */
    private void sendSettingsBroadcast(String packageName, String settings) {

        if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(settings)) {
            Intent i = new Intent();
            StringBuilder action = new StringBuilder();
            action.append(packageName).append(".action.flymelab.SETTINGS_CHANGED");
            i.setAction(action.toString());
            i.putExtra("settings", settings);
            FlymeLabApplication.getAppContext().sendBroadcast(i);
            Logger2.debug(TAG, "setting content = " + action.toString() + "  setting content = " + settings);
        } else {
            Logger2.warn(TAG, "targetPackageName or settings is empty");
        }
    }

    /**
     * Maps status to "on"/"off" and isServer to "server"/"user". It always reports the fixed page
     * name "AppDetailsActivity".
     */
    private void trackFeatureStatus(String relatedPackageName, boolean status, boolean isServer) {
        featureParams.clear();
        featureParams.put("param_feature_package_name", relatedPackageName);
        featureParams.put("param_feature_status", String.valueOf(status ?
                "on" : "off"));

        if (isServer) {
            featureParams.put("param_changed_by", String.valueOf("server"));
        } else {
            featureParams.put("param_changed_by", String.valueOf("user"));
        }

        StatsTracker.getInstance().onEventWithProperties("event_change_feature_status",
                "AppDetailsActivity", featureParams);

    }
}
