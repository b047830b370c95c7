/*
 * Stand-in for the UI library's sticky-header helper: a header's margins as a Rect.
 */
package flyme.support.v7.widget.stickyheader;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

public class HeaderBoundsHelper {
    public void computeBounds(Rect out, View header) {
        out.setEmpty();
        if (header.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) header.getLayoutParams();
            out.set(margins.leftMargin, margins.topMargin, margins.rightMargin, margins.bottomMargin);
        }
    }
}
