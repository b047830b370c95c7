/*
 * Stand-in for the UI library's sticky-header helper: the list's orientation (1 vertical).
 */
package flyme.support.v7.widget.stickyheader;

import flyme.support.v7.widget.MzRecyclerView;

public class LayoutDirectionHelper {
    public int getOrientation(MzRecyclerView parent) {
        return parent.getLayoutManager().getOrientation();
    }
}
