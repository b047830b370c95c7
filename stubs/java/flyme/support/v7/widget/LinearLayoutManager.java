/*
 * Stand-in for the UI library's vertical LinearLayoutManager over the RecyclerView stand-in.
 */
package flyme.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager {
    public static final int VERTICAL = 1;
    RecyclerView recyclerView;

    public LinearLayoutManager(Context context) {
    }

    public void onLayoutChildren(RecyclerView.o recycler, RecyclerView.s state) {
        recyclerView.layoutListChildren();
    }

    public int findFirstVisibleItemPosition() {
        // With no rows this gives 0, while the support library gives -1 (NO_POSITION).
        return recyclerView.getFirstVisiblePosition();
    }

    public int findLastVisibleItemPosition() {
        return recyclerView.getLastVisiblePosition();
    }

    public void scrollToPosition(int position) {
        recyclerView.setSelection(position);
    }

    public boolean canScrollVertically() {
        return true;
    }

    public boolean getClipToPadding() {
        return recyclerView.getClipToPadding();
    }

    public int getOrientation() {
        return VERTICAL;
    }
}
