/*
 * Converts 16 dp to rounded pixels: density 3.0 gives 48, density 2.75 gives 44.
 */
package com.meizu.flymelab.app.utils;

import android.content.Context;

/**
 * The spacing around the feature list's items: 16dp.
 */
public class ItemSpacingUtils {
    private static final int ITEM_SPACING_DP = 16;

    public static int getItemSpacing(Context context) {
        return Math.round(ITEM_SPACING_DP * context.getResources().getDisplayMetrics().density);
    }
}
