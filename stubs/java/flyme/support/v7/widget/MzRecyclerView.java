/*
 * Stand-in for the UI library's MzRecyclerView: the RecyclerView stand-in with the short names the
 * app calls.
 */
package flyme.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

public class MzRecyclerView extends RecyclerView {
    public MzRecyclerView(Context context) {
        super(context);
    }

    public MzRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Adds an item decoration. */
    public void a(u decoration) {
        decorations.add(decoration);
        invalidate();
    }

    /** Adds a scroll listener. */
    public void a(m listener) {
        scrollListeners.add(listener);
    }

    /** The holder laid out at an adapter position, or null. */
    public v h(int position) {
        return holderAt(position);
    }

    /** Smooth scroll by a distance. */
    public void d(int dx, int dy) {
        smoothScrollBy(dy, 250);
    }
}
