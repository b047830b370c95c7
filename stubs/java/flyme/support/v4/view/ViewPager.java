/*
 * Stand-in for the UI library's ViewPager: pages side by side, one screen wide, a horizontal drag
 * moves them and a release settles on the nearest page (or the next one after a fling). Pages
 * further than the offscreen limit (at least 1) from the current one are destroyed. The listener g
 * hears a(position, offset, pixels) while scrolling, a(position) when a page is selected and
 * b(state) for 0 idle, 1 dragging and 2 settling.
 */
package flyme.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

public class ViewPager extends ViewGroup {
    public interface g {
        void a(int position, float positionOffset, int positionOffsetPixels);

        void a(int position);

        void b(int state);
    }

    private final List<g> listeners = new ArrayList<>();
    private final SparseArray<Object> pages = new SparseArray<>();
    private final Scroller scroller;
    private final int touchSlop;
    private PagerAdapter adapter;
    private int current;
    private int offscreenLimit = 1;
    private int state;
    private float downX;
    private float lastX;
    private VelocityTracker velocity;

    public ViewPager(Context context) {
        this(context, null);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void a(g listener) {
        listeners.add(listener);
    }

    public void setOffscreenPageLimit(int limit) {
        offscreenLimit = Math.max(1, limit);
        populate();
    }

    public void setAdapter(PagerAdapter adapter) {
        for (int i = 0; i < pages.size(); i++) {
            this.adapter.destroyItem(this, pages.keyAt(i), pages.valueAt(i));
        }
        pages.clear();
        this.adapter = adapter;
        current = 0;
        populate();
        requestLayout();
    }

    public int getCurrentItem() {
        return current;
    }

    /**
     * Always jumps without animation and goes straight to idle, while the support library's
     * ViewPager smooth-scrolls to the item once it has been laid out.
     */
    public void setCurrentItem(int item) {
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        scroller.forceFinished(true);
        select(Math.max(0, Math.min(item, adapter.getCount() - 1)));
        scrollTo(current * getWidth(), 0);
        setState(0);
    }

    private void select(int item) {
        boolean changed = item != current;
        current = item;
        populate();
        requestLayout();
        if (changed) {
            for (g listener : new ArrayList<>(listeners)) {
                listener.a(item);
            }
        }
    }

    private void populate() {
        if (adapter == null) {
            return;
        }
        for (int i = pages.size() - 1; i >= 0; i--) {
            int position = pages.keyAt(i);
            if (Math.abs(position - current) > offscreenLimit) {
                adapter.destroyItem(this, position, pages.valueAt(i));
                pages.removeAt(i);
            }
        }
        int last = Math.min(adapter.getCount() - 1, current + offscreenLimit);
        for (int position = Math.max(0, current - offscreenLimit); position <= last; position++) {
            if (pages.get(position) == null) {
                pages.put(position, adapter.instantiateItem(this, position));
            }
        }
    }

    private int positionOf(View child) {
        for (int i = 0; i < pages.size(); i++) {
            if (adapter.isViewFromObject(child, pages.valueAt(i))) {
                return pages.keyAt(i);
            }
        }
        return -1;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(width, height);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int position = positionOf(child);
            if (position >= 0) {
                child.layout(position * width, 0, (position + 1) * width, b - t);
            }
        }
        if (scroller.isFinished()) {
            scrollTo(current * width, 0);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        int width = getWidth();
        if (width > 0) {
            int position = l / width;
            int pixels = l - position * width;
            for (g listener : new ArrayList<>(listeners)) {
                listener.a(position, pixels / (float) width, pixels);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = lastX = event.getX();
            return false;
        }
        // Only horizontal travel past the touch slop is checked, while the support library's
        // ViewPager also needs the drag to be mostly horizontal before it takes it.
        return event.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(event.getX() - downX) > touchSlop;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (adapter == null || adapter.getCount() == 0) {
            return false;
        }
        if (velocity == null) {
            velocity = VelocityTracker.obtain();
        }
        velocity.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                downX = lastX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                setState(1);
                int max = (adapter.getCount() - 1) * getWidth();
                scrollTo(Math.max(0, Math.min(max, getScrollX() + (int) (lastX - event.getX()))), 0);
                lastX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocity.computeCurrentVelocity(1000);
                float flingVelocity = velocity.getXVelocity();
                velocity.recycle();
                velocity = null;
                int target = Math.round(getScrollX() / (float) Math.max(1, getWidth()));
                // A fixed 1000 pixels per second, while the support library scales its minimum
                // fling velocity by display density and also needs a minimum fling distance.
                if (Math.abs(flingVelocity) > 1000 && target == current) {
                    target += flingVelocity < 0 ? 1 : -1;
                }
                settleTo(Math.max(0, Math.min(adapter.getCount() - 1, target)));
                break;
            default:
                break;
        }
        return true;
    }

    private void settleTo(int item) {
        select(item);
        setState(2);
        // A fixed 300 ms, while the support library works out the settle time from distance and
        // velocity, up to 600 ms.
        scroller.startScroll(getScrollX(), 0, item * getWidth() - getScrollX(), 0, 300);
        postInvalidateOnAnimation();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            postInvalidateOnAnimation();
        } else if (state == 2) {
            setState(0);
        }
    }

    private void setState(int newState) {
        if (state != newState) {
            state = newState;
            for (g listener : new ArrayList<>(listeners)) {
                listener.b(newState);
            }
        }
    }
}
