/*
 * Turns off the overscroll effect and both scroll bars on whatever view is passed in.
 */
package com.meizu.flymelab.app.widget.scroll;

import android.view.View;

/**
 * Gives the screens' scroll views one behaviour: no overscroll glow and no scroll bars.
 */
public class ScrollViewHelper {
    public static void setup(View scrollView) {
        scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setHorizontalScrollBarEnabled(false);
    }
}
