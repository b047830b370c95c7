/*
 * Stand-in for the pull-to-refresh library's layout: it holds one list; when the list is at its
 * top, a downward drag shows the pull text, past the threshold the release text, and a release
 * there shows the refreshing text and asks the listener for data until refreshComplete() or
 * stopRefresh().
 */
package com.meizu.ptrpullrefreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class PtrPullRefreshLayout extends FrameLayout {
    private final TextView header;
    private final int threshold;
    private boolean enablePull = true;
    private boolean refreshing;
    private String pullText = "Pull to refresh";
    private String releaseText = "Release to refresh";
    private String refreshingText = "Refreshing";
    private Listener.OnPullRefreshListener listener;
    private float downY;
    private float pulled;

    public PtrPullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        threshold = (int) (64 * context.getResources().getDisplayMetrics().density);
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        header.setVisibility(GONE);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, threshold, Gravity.TOP));
    }

    public void setEnablePull(boolean enable) {
        enablePull = enable;
    }

    public void setRefreshText(String pull, String release, String refreshing) {
        pullText = pull;
        releaseText = release;
        refreshingText = refreshing;
    }

    public void setRingColor(int color) {
        header.setTextColor(color);
    }

    public void setOnPullRefreshListener(Listener.OnPullRefreshListener listener) {
        this.listener = listener;
    }

    public void refreshComplete() {
        stopRefresh();
    }

    public void stopRefresh() {
        refreshing = false;
        settle(0);
    }

    private View list() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        }
        View list = list();
        return enablePull && !refreshing && list != null && event.getActionMasked() == MotionEvent.ACTION_MOVE
                && event.getY() - downY > 0 && !list.canScrollVertically(-1);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                return enablePull && !refreshing;
            case MotionEvent.ACTION_MOVE:
                pulled = Math.max(0, event.getY() - downY) / 2;
                header.setText(pulled >= threshold ? releaseText : pullText);
                settle(pulled);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulled >= threshold && listener != null) {
                    refreshing = true;
                    header.setText(refreshingText);
                    settle(threshold);
                    listener.startGetData();
                } else {
                    settle(0);
                }
                pulled = 0;
                return true;
            default:
                return false;
        }
    }

    private void settle(float offset) {
        header.setVisibility(offset > 0 ? VISIBLE : GONE);
        View list = list();
        if (list != null) {
            list.setTranslationY(offset);
        }
    }
}
