/*
 * Thin wrappers over CommonUtil that give the play reports the IMEI and the app's version code.
 */
package com.meizu.media.video.plugin.player.utils.report;

import android.content.Context;

import com.meizu.media.video.plugin.player.utils.CommonUtil;

/**
 * The phone and app facts a play report carries.
 */
public class Utils {
    public static String getPhoneIMEI(Context context) {
        return CommonUtil.getPhoneIMEI(context);
    }

    public static String getAppVersionCode(Context context) {
        // The app's own version code as text; a failed lookup gives the text 0.
        return String.valueOf(CommonUtil.getVersionCode(context, context.getPackageName()));
    }
}
