/* Stand-in for the networking library's app information. */
package com.meizu.flyme.internet.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppInfo {
    public String versionName;

    public static AppInfo of(Context context) {
        AppInfo info = new AppInfo();
        try {
            info.versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return info;
    }
}
