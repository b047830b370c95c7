/*
 * Styles a window's system bars: the navigation bar color and icon tone follow the stored night
 * mode flag, and a separate call sets immersive full-screen mode. The icon tone goes through a
 * Window method found by reflection once at class load. All navigation bar changes are skipped
 * when the device shows no navigation bar.
 */
package com.meizu.flymelab.util;

import android.content.Context;
import android.content.res.Resources;
import android.provider.Settings;
import android.view.KeyCharacterMap;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;

import com.meizu.flymelab.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SystemBarUtils {
    private static int cachedA = -1;
    private static int cachedB = -1;
    private static int cachedC = -1;
    private static Method setNavigationBarIconColorMethod;

    static {
        // Looked up once when the class loads; where Window lacks the method the field stays null
        // and setNavigationBarIconColor does nothing.
        try {
            setNavigationBarIconColorMethod = Window.class.getDeclaredMethod("setNavigationBarIconColor",
                    boolean.class);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the navigation bar icon color through the hidden Window method, if it exists.
     */
    public static void setNavigationBarIconColor(Window window, boolean flag) {
        if (setNavigationBarIconColorMethod != null) {
            try {
                setNavigationBarIconColorMethod.invoke(window, flag);
            } catch (IllegalAccessException | InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean hasNavigationBar(Context context) {
        Resources resources = context.getResources();
        // getIdentifier returns 0 when the framework has no such resource, which sends the check
        // to the fallback.
        int i = resources.getIdentifier("config_showNavigationBar", "bool", "android");

        if (i > 0) {
            return resources.getBoolean(i);
        } else {
            // Fallback: a navigation bar is assumed when there is neither a permanent menu key nor
            // a hardware back key (key code 4 is KEYCODE_BACK).
            return !ViewConfiguration.get(context).hasPermanentMenuKey() && !KeyCharacterMap.deviceHasKey(4);
        }
    }

    public static void setNavigationBarColor(Context context, Window window, int color) {
        if (hasNavigationBar(context)) {
            // setNavigationBarColor has no effect while FLAG_TRANSLUCENT_NAVIGATION is set, so the
            // flag is cleared first.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.setNavigationBarColor(color);
        }
    }

    public static void applyNavigationBarStyle(Context context, Window window, boolean lightIcon, int color) {
        if (hasNavigationBar(context)) {
            setNavigationBarIconColor(window, lightIcon);

            setNavigationBarColor(context, window, color);
        }
    }

    public static void applyNavigationBarTheme(Context context, Window window) {
        // Reads the same flymelab_flyme_night_mode setting that NightModeManager writes: 0 or a
        // missing key passes true with the light background color, and any other value passes
        // false with the dark one.
        if (Settings.Global.getInt(
                context.getContentResolver(),
                "flymelab_flyme_night_mode", 0) == 0) {
            applyNavigationBarStyle(context, window, true,
                    context.getResources().getColor(R.color.navigation_bar_bg_light));
        } else {
            applyNavigationBarStyle(context, window, false,
                    context.getResources().getColor(R.color.navigation_bar_bg_dark));
        }
    }

    public static void setImmersiveFlags(Window window) {
        // With a null window or decor view the flags are left unchanged.
        if (window == null || window.getDecorView() == null) {
            return;
        }

        // The LAYOUT flags lay content out as if the bars were hidden, so it does not shift when
        // they appear; IMMERSIVE_STICKY brings the bars back only briefly after an edge swipe.
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                        | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }
}
