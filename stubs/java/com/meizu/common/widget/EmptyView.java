/*
 * Stand-in for the common widget library's empty view: a picture above a title, centred.
 */
package com.meizu.common.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class EmptyView extends LinearLayout {
    private final ImageView image;
    private final TextView title;

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        image = new ImageView(context);
        title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        addView(image);
        addView(title);
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public void setImageDrawable(Drawable drawable) {
        image.setImageDrawable(drawable);
    }
}
