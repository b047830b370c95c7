/*
 * Stand-in for the common widget library's loading spinner, on the platform ProgressBar: a()
 * starts it, b() stops it.
 */
package com.meizu.common.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class LoadingView extends ProgressBar {
    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBarColor(int color) {
        setIndeterminateTintList(ColorStateList.valueOf(color));
    }

    /** Starts spinning. */
    public void a() {
        setIndeterminate(true);
    }

    /** Stops spinning. */
    public void b() {
        setIndeterminate(false);
    }
}
