/*
 * Stand-in for the UI library's pager adapter base: the pages the ViewPager stand-in shows.
 */
package flyme.support.v4.view;

import android.view.View;
import android.view.ViewGroup;

/**
 * Lacks the support library's notifyDataSetChanged, startUpdate, finishUpdate and setPrimaryItem.
 */
public abstract class PagerAdapter {
    public abstract int getCount();

    /** Adds the page for a position to the container and returns its key. */
    public abstract Object instantiateItem(ViewGroup container, int position);

    public abstract void destroyItem(ViewGroup container, int position, Object object);

    public abstract boolean isViewFromObject(View view, Object object);
}
