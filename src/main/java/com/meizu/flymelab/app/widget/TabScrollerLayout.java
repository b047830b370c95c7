/*
 * Creates one d bound to its context and to this layout, and returns it through getTabScroller.
 * After the children are drawn on every pass, it passes the canvas to that object's a method.
 */
package com.meizu.flymelab.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.meizu.common.util.d;

public class TabScrollerLayout extends LinearLayout {
    private d tabScroller;

    public TabScrollerLayout(Context context) {
        this(context, null);
    }

    public TabScrollerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabScrollerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        tabScroller = new d(context, this);
    }

    public d getTabScroller() {
        return tabScroller;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Called after super.dispatchDraw, so whatever this draws lands on top of the children.
        tabScroller.a(canvas);
    }
}
