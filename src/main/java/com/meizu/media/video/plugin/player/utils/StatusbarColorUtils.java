/*
 * Sets the status bar colour, then turns the light-status-bar flag on or off from that colour's
 * luminance.
 */
package com.meizu.media.video.plugin.player.utils;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

/**
 * Colours the status bar, with dark icons on a light colour and light icons on a dark one.
 */
public class StatusbarColorUtils {
    public static void setStatusBarDarkIcon(Activity activity, int color) {
        activity.getWindow().setStatusBarColor(color);
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        // Luminance runs from 0 to 1: white, at 1, gets dark icons and black, at 0, gets light
        // ones. Only this one flag changes; the other flags are kept.
        boolean light = Color.luminance(color) > 0.5f;
        decor.setSystemUiVisibility(light ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}
