/*
 * Handles callbacks from the push SDK. A string message whose JSON holds an object with a
 * "packageName" field under this app's package name goes to PushHelper, and both onMessage
 * variants also pass their input to c.a. When a registration callback carries a non-empty push id
 * it calls c_2.a; the other callbacks only log.
 */
package com.meizu.flymelab.app.push;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.meizu.cloud.pushsdk.MzPushMessageReceiver;
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;
import com.meizu.flymelab.app.FlymeLabApplication;
import com.meizu.flymelab.util.Logger2;
import com.meizu.update.c.c;
import com.meizu.update.c_2;

import org.json.JSONException;
import org.json.JSONObject;

public class MzPushMsgReceiver extends MzPushMessageReceiver {

    @Override
    public void onMessage(Context context, String message) {
        super.onMessage(context, message);
        Logger2.debug("MzPushMsgReceiver", "onMessage 1 message = " + message);
        // Filters first, so PushHelper only sees messages that carry a section for this app.
        if(isForThisApp(message)){
            // getInstance returns the field that only PushHelper.init sets, so init must have run
            // before a matching message arrives.
            PushHelper.getInstance().handleMessage(message);
        }
        if(c.a(context, message)){
            return;
        }
    }

    @Override
    public void onMessage(Context context, Intent intent) {
        super.onMessage(context, intent);
        Logger2.debug("MzPushMsgReceiver", "onMessage intent" );
        if(c.a(context, intent)){
            return;
        }
    }

    @Override
    public void onRegister(Context context, String pushId) {
        Logger2.debug("MzPushMsgReceiver", "onRegister pushId = " + pushId);
        // Null or empty push ids are skipped, as in onRegisterStatus.
        if (!TextUtils.isEmpty(pushId)) {
            c_2.a(context);
        }
    }

    @Override
    public void onUnRegister(Context context, boolean success) {
        Log.d("MzPushMsgReceiver", "onUnRegister ");
    }

    @Override
    public void onPushStatus(Context context, PushSwitchStatus pushSwitchStatus) {
        Logger2.debug("MzPushMsgReceiver", "onPushStatus " + pushSwitchStatus.isSwitchThroughMessage());
    }

    @Override
    public void onRegisterStatus(Context context, RegisterStatus registerStatus) {
        Logger2.debug("MzPushMsgReceiver", "onRegisterStatus " + registerStatus.getPushId());
        // Same condition as onRegister, here read from the status object.
        if (!TextUtils.isEmpty(registerStatus.getPushId())) {
            c_2.a(context);
        }
    }

    @Override
    public void onUnRegisterStatus(Context context, UnRegisterStatus unRegisterStatus) {
        Logger2.debug("MzPushMsgReceiver", "onUnRegisterStatus ");
    }

    @Override
    public void onSubTagsStatus(Context context, SubTagsStatus subTagsStatus) {
        Logger2.debug("MzPushMsgReceiver", "onSubTagsStatus ");
    }

    @Override
    public void onSubAliasStatus(Context context, SubAliasStatus subAliasStatus) {
        Logger2.debug("MzPushMsgReceiver", "onSubAliasStatus ");
    }

    /**
     * {"<this package>": {"packageName": ...}} gives true; a missing key, a value that is not an
     * object (optJSONObject then gives null), or malformed JSON gives false.
     */
    private boolean isForThisApp(String msg){
        try {
            String mPackageName = FlymeLabApplication.getAppContext().getPackageName();
            JSONObject jsonObject = new JSONObject(msg);
            if(jsonObject.has(mPackageName)){
                JSONObject appObject = jsonObject.optJSONObject(mPackageName);
                if(appObject != null && appObject.has("packageName")){
                    return true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }
}
