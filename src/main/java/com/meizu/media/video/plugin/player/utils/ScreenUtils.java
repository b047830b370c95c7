/*
 * Brightness is handled as an int from MIN_BRIGHTNESS to MAX_BRIGHTNESS: it is read from the
 * system setting and written only to a window. Screen size comes from the current display metrics.
 */
package com.meizu.media.video.plugin.player.utils;

import android.content.Context;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;

/**
 * Screen size and brightness (0..255) for the player's gestures.
 */
public class ScreenUtils {
    private static final int MIN_BRIGHTNESS = 0;
    private static final int MAX_BRIGHTNESS = 255;

    public static int getCurScreenBrightness(Context context) {
        // Falls back to 255 / 2, which is 127 in integer division, when the setting cannot be
        // read.
        return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, MAX_BRIGHTNESS / 2);
    }

    public static int getMinScreenBrightness() {
        return MIN_BRIGHTNESS;
    }

    public static int getMaxScreenBrightness() {
        return MAX_BRIGHTNESS;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Sets this window's brightness, leaving the system setting alone.
     */
    public static void setWinBrightness(Window window, int brightness) {
        WindowManager.LayoutParams params = window.getAttributes();
        // Clamps the value, then scales it to the window's 0 to 1 range: 128 gives about 0.502,
        // 300 gives 1.0 and -10 gives 0.0.
        params.screenBrightness = Math.max(MIN_BRIGHTNESS, Math.min(MAX_BRIGHTNESS, brightness)) / (float) MAX_BRIGHTNESS;
        window.setAttributes(params);
    }
}
