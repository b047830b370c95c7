/*
 * setChildView replaces whatever the widget held with one child, which setChildViewPosition then
 * centres; setMask and hide change only the widget itself.
 */
package com.meizu.media.video.plugin.player.widgets;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * An overlay over the player: it holds one child at a position, over an optional dim mask, and
 * hides itself when asked.
 */
public class BaseWidget extends RelativeLayout {
    /**
     * An ARGB colour drawn behind the child while the mask is on; 0 is fully transparent.
     */
    private static final int MASK_COLOR = 0x80000000;

    public enum Position {
        CENTER
    }

    private View child;

    public BaseWidget(Context context) {
        super(context);
    }

    public void setChildView(View view, LayoutParams params) {
        removeAllViews();
        child = view;
        addView(view, params);
    }

    public void setChildViewPosition(Position position) {
        // Needs setChildView first, since child is null until then; the cast holds because
        // setChildView takes RelativeLayout params. Every position centres the child.
        LayoutParams params = (LayoutParams) child.getLayoutParams();
        params.addRule(CENTER_IN_PARENT);
        child.setLayoutParams(params);
    }

    public void setMask(boolean mask) {
        setBackgroundColor(mask ? MASK_COLOR : 0);
    }

    public void hide() {
        // GONE frees the widget's space in its parent as well as hiding it.
        setVisibility(GONE);
    }

    /** Lays the child out again for the new orientation. */
    public void resetLayout(boolean isLandscape) {
        requestLayout();
    }
}
