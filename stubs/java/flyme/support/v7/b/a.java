/*
 * Stand-in for the UI library's ripple drawable, under the obfuscated name the app calls: while its
 * view is pressed it draws a circle of the given colour and radius (or fills its bounds when
 * bounded), at the drawable's alpha.
 */
package flyme.support.v7.b;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

public class a extends Drawable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean bounded = true;
    private int radius;
    private boolean pressed;

    public a(View view, int style) {
        paint.setColor(0xFF000000);
    }

    /** Bounded to the view or not. */
    public void a(boolean bounded) {
        this.bounded = bounded;
    }

    /** Radius in pixels. */
    public void b(int radius) {
        this.radius = radius;
    }

    /** Colour (RGB; the alpha comes from setAlpha). */
    public void a(int color) {
        paint.setColor((paint.getAlpha() << 24) | (color & 0xFFFFFF));
    }

    @Override
    public void draw(Canvas canvas) {
        if (!pressed) {
            return;
        }
        Rect bounds = getBounds();
        if (bounded || radius <= 0) {
            canvas.drawRect(bounds, paint);
        } else {
            canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius, paint);
        }
    }

    @Override
    public boolean isStateful() {
        return true;
    }

    @Override
    protected boolean onStateChange(int[] state) {
        boolean wasPressed = pressed;
        pressed = false;
        for (int s : state) {
            pressed |= s == android.R.attr.state_pressed;
        }
        return wasPressed != pressed;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
