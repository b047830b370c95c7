/*
 * Clips the image to a rounded rectangle that is rebuilt on every draw from the view's current
 * size.
 */
package com.meizu.flymelab.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.widget.ImageView;

/**
 * An ImageView clipped to a rounded rectangle.
 */
public class RoundCornerImageView extends ImageView {
    private final Path clip = new Path();
    private float radiusX;
    private float radiusY;

    public RoundCornerImageView(Context context) {
        super(context);
    }

    /**
     * Radii are given in dp and stored as pixels: 8 at density 3.0 gives 24. Before the first call
     * both are 0 and the clip is a plain rectangle.
     */
    public void setCornerRadius(int radiusX, int radiusY) {
        float density = getResources().getDisplayMetrics().density;
        this.radiusX = radiusX * density;
        this.radiusY = radiusY * density;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        clip.reset();
        clip.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), radiusX, radiusY, Path.Direction.CW);
        // save and restore confine the clip to the image's own drawing.
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
    }
}
