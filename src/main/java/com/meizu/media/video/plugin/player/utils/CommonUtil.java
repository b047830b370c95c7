/*
 * Static helpers with no shared state: network checks built on the active NetworkInfo, the status
 * bar height, time text, package version lookups, device facts passed through from DeviceUtils,
 * and an MD5 secret built from a token plus the IMEI. Failures fall back to plain defaults (false,
 * 0 or the empty string) instead of throwing.
 */
package com.meizu.media.video.plugin.player.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.meizu.flymelab.app.utils.DeviceUtils;
import com.meizu.flymelab.app.utils.Md5Utils;

import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * Network state, device and app facts, and time formatting for the player.
 */
public class CommonUtil {

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Gives null when there is no connectivity service or no active network; both callers read
        // null as not connected.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isMobileNet(Context context) {
        NetworkInfo info = activeNetwork(context);
        // True only for a connected mobile-data network; Wi-Fi and other network types give false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    public static int getStatusHeight(Context context) {
        // Looked up by name in the platform's resources; gives 0 when the platform has no such
        // dimension.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * "mm:ss", or "h:mm:ss" from an hour on; a negative time counts as 0.
     */
    public static String stringForTime(int timeMs) {
        // Negative times are clamped before the integer divisions, so -500 gives 00:00.
        int totalSeconds = Math.max(0, timeMs) / 1000;
        int hours = totalSeconds / 3600;
        int minutes = totalSeconds / 60 % 60;
        int seconds = totalSeconds % 60;
        // For example, 3725000 ms is 3725 s, which is 1 hour, 2 minutes and 5 seconds, giving
        // 1:02:05; 65000 ms gives 01:05. Locale.US keeps the digits ASCII.
        return hours > 0
                ? String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds)
                : String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    public static String getVersionName(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A package that is not installed gives the empty string.
            return "";
        }
    }

    public static int getVersionCode(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // A package that is not installed gives 0.
            return 0;
        }
    }

    public static String getPhoneIMEI(Context context) {
        return DeviceUtils.getDeviceId();
    }

    public static String getPhoneSn() {
        return DeviceUtils.getSerialNumber();
    }

    public static String getProduct() {
        return DeviceUtils.getProductModel();
    }

    public static String getOS(Context context) {
        return DeviceUtils.getDisplayId();
    }

    public static String getLocal() {
        return Locale.getDefault().toString();
    }

    /**
     * The praise secret: the MD5 of the token and this phone's IMEI ("" for no token).
     */
    public static String getEncoderSecret(String token, Context context) {
        try {
            return Md5Utils.md5((token == null ? "" : token) + getPhoneIMEI(context));
        } catch (NoSuchAlgorithmException e) {
            // If MD5 is unavailable, the secret is the empty string.
            return "";
        }
    }

    public static boolean checkSchemaOK(Context context, String uri) {
        // True only for a non-empty URI that some installed activity can open as a VIEW intent.
        return !TextUtils.isEmpty(uri) && new Intent(Intent.ACTION_VIEW, Uri.parse(uri))
                .resolveActivity(context.getPackageManager()) != null;
    }

    public static boolean isStringEmpty(String text) {
        // The four-letter text null also counts as empty.
        return TextUtils.isEmpty(text) || "null".equals(text);
    }
}
