/*
 * Checks the clip that StickyHeaderDecoration.drawHeader sets. A Canvas subclass records the rect
 * passed to clipRect, and the test compares it with the list's padded area, narrowed by the
 * header's right margin.
 */
package flyme.support.v7.widget.stickyheader;

import static org.junit.Assert.assertEquals;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.ViewGroup;
import android.widget.TextView;

import flyme.support.v7.widget.LinearLayoutManager;
import flyme.support.v7.widget.MzRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A sticky header is drawn clipped to the list's padding. */
@RunWith(RobolectricTestRunner.class)
public class StickyHeaderDecorationTest {
    @Test
    public void drawHeaderClipsToTheListPaddingLessTheHeaderMargin() {
        MzRecyclerView list = new MzRecyclerView(RuntimeEnvironment.getApplication());
        list.setLayoutManager(new LinearLayoutManager(list.getContext()));
        list.setPadding(10, 20, 30, 40);
        // Laid out without a measure pass, which fixes the list at 200 by 300.
        list.layout(0, 0, 200, 300);
        TextView header = new TextView(list.getContext());
        ViewGroup.MarginLayoutParams margins = new ViewGroup.MarginLayoutParams(100, 50);
        margins.rightMargin = 5;
        header.setLayoutParams(margins);
        final Rect clip = new Rect();
        Canvas canvas = new Canvas() {
            @Override
            public boolean clipRect(Rect rect) {
                clip.set(rect);
                return true;
            }
        };

        new StickyHeaderDecoration(new HeaderBoundsHelper(), new LayoutDirectionHelper())
                .drawHeader(list, canvas, header, new Rect(0, 0, 100, 50));

        // Left 10 and top 20 are the padding; right is 200 - 30 - 5 = 165 and bottom is 300 - 40 =
        // 260.
        assertEquals(new Rect(10, 20, 200 - 30 - 5, 300 - 40), clip);
    }
}
