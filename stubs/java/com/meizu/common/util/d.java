/*
 * Stand-in for the common widget library's page scroller, under the obfuscated name the app calls:
 * its host lays out one cell per page (added with a(View)); it draws its bar drawable over the cell
 * of the current page, moved by the scroll offset toward the next.
 */
package com.meizu.common.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class d {
    private final View host;
    private final List<View> cells = new ArrayList<>();
    private Drawable bar;
    private int position;
    private float offset;

    public d(Context context, View host) {
        this.host = host;
    }

    /** The bar. */
    public void a(Drawable bar) {
        this.bar = bar;
        host.invalidate();
    }

    /** Adds a page's cell. */
    public void a(View cell) {
        cells.add(cell);
    }

    public void a(int position, float offset) {
        this.position = position;
        this.offset = offset;
        host.invalidate();
    }

    /** Moves to a page. */
    public void a(int position) {
        a(position, 0f);
    }

    /** Draws the bar. */
    public void a(Canvas canvas) {
        if (bar == null || position < 0 || position >= cells.size()) {
            return;
        }
        View cell = cells.get(position);
        int shift = (int) (offset * cell.getWidth());
        bar.setBounds(cell.getLeft() + shift, cell.getTop(), cell.getRight() + shift, cell.getBottom());
        bar.draw(canvas);
    }
}
