/*
 * Process-wide singleton that reads the push app id and key from manifest meta-data and, at
 * construction, registers for a push id if none exists and then sets the push switches.
 * handleMessage parses this app's section of a push JSON into a PushMessageModel and hands it to
 * SystemSettingsManager. getInstance returns null until init has run.
 */
package com.meizu.flymelab.app.push;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.meizu.cloud.pushsdk.PushManager;
import com.meizu.flymelab.app.FlymeLabApplication;
import com.meizu.flymelab.app.utils.JsonParser;
import com.meizu.flymelab.app.utils.SystemSettingsManager;
import com.meizu.flymelab.data.model.PushMessageModel;
import com.meizu.flymelab.util.Logger2;

public class PushHelper {

    private static volatile PushHelper sInstance = null;

    private final String appId;
    private final String appKey;
    private Context context;

    /**
     * Double-checked locking on a volatile field, so only one instance is built even when init
     * runs on several threads.
     */
    public static void init() {
        if (sInstance == null) {
            synchronized (PushHelper.class) {
                if (sInstance == null) {
                    sInstance = new PushHelper(FlymeLabApplication.getAppContext());
                }
            }
        }
    }

    public static PushHelper getInstance() {
        return sInstance;
    }

    private PushHelper(Context context) {
        this.context = context;
        try {
            // The id is stored as an int and turned into text by concatenation, so 123 becomes
            // "123"; an absent key reads as 0.
            appId = "" + this.context.getPackageManager().getApplicationInfo(this.context.getPackageName(), PackageManager.GET_META_DATA).metaData
                    .getInt("com.meizu.update.key.appid");
            appKey = this.context.getPackageManager().getApplicationInfo(this.context.getPackageName(), PackageManager.GET_META_DATA).metaData
                    .getString("com.meizu.update.key.appkey");
        } catch (Exception e) {
            // Any failure, such as an absent meta-data bundle, becomes an IllegalStateException,
            // so init throws and the instance stays null.
            throw new IllegalStateException(e.getMessage());
        }
        setupPush();
    }

    private void setupPush() {
        String pushId = PushManager.getPushId(context);
        if(TextUtils.isEmpty(pushId)){
            PushManager.register(context, appId, appKey);
        }
        Logger2.debug("MzPushManager", "push id = " + PushManager.getPushId(context));
        // Read again after a possible register call; check and switch calls run only when a push
        // id is present at this point.
        pushId = PushManager.getPushId(context);
        if (!TextUtils.isEmpty(pushId)) {
            PushManager.checkPush(context, appId, appKey, pushId);
            // Switch type 0 is turned off and then switch type 1 is turned on.
            PushManager.switchPush(context, appId, appKey, pushId, 0, false);
            PushManager.switchPush(context, appId, appKey, pushId, 1, true);
        }
    }

    /**
     * Returns true when the message has an object under this app's package name, whatever the
     * parse into PushMessageModel yields; null, empty or unrelated messages give false.
     */
    public boolean handleMessage(String message) {
        boolean handled = false;
        if(!TextUtils.isEmpty(message)){
            JSONObject object = JSON.parseObject(message);
            if(object != null){
                JSONObject appMessage = object.getJSONObject(context.getPackageName());
                if(appMessage != null){
                    TypeReference<PushMessageModel> typeReference = new TypeReference<PushMessageModel>() {};
                    PushMessageModel pushMessageModel = JsonParser.parseObject(appMessage.toJSONString(), typeReference);
                    dispatchModel(pushMessageModel);
                    handled = true;
                }
            }
        }
        return handled;
    }

    private void dispatchModel(PushMessageModel model){//分发消息
        SystemSettingsManager.getInstance().applyServerSettings(model);
    }
}
