/*
 * Stand-in for the UI library's divider decoration, under the obfuscated name the app calls: a
 * line under each row but the last, inset on the left and right by what u.a gives for its position.
 */
package flyme.support.v7.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

public class u {
    public interface a {
        int[] a(int position);
    }

    private final Paint paint = new Paint();
    private a insets;

    public u(Context context) {
        paint.setColor(0x1F000000);
        paint.setStrokeWidth(Math.max(1, context.getResources().getDisplayMetrics().density));
    }

    public void a(a insets) {
        this.insets = insets;
    }

    void draw(Canvas canvas, RecyclerView parent) {
        int last = parent.getAdapter().getCount() - 1;
        for (int i = 0; i < parent.getChildCount(); i++) {
            int position = parent.getFirstVisiblePosition() + i;
            if (position < last) {
                View child = parent.getChildAt(i);
                int[] inset = insets == null ? new int[]{0, 0} : insets.a(position);
                canvas.drawLine(inset[0], child.getBottom(), parent.getWidth() - inset[1], child.getBottom(), paint);
            }
        }
    }
}
