/*
 * Stand-in for the common widget library's notice content: a line of text on a coloured band
 * (type 0, a warning, is red; other types are dark grey until given a colour).
 */
package com.meizu.common.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

public class ContentToastLayout extends TextView {
    public ContentToastLayout(Context context) {
        super(context);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        setGravity(Gravity.CENTER_VERTICAL);
        setTextColor(0xFFFFFFFF);
    }

    public void setToastType(int type) {
        setBackgroundColor(type == 0 ? 0xFFD32F2F : 0xFF424242);
    }

    public void setText(String text) {
        super.setText(text);
    }

    public void setTitleGravity(int gravity) {
        setGravity(gravity | Gravity.CENTER_VERTICAL);
    }
}
