/*
 * Hosts three overlays: a loading progress view, an empty view and a no-feature view. Each sits in
 * a ViewStub that is inflated the first time it is shown. Show methods inflate the overlay if
 * needed and make both it and this layout visible. Hide methods only set GONE and never remove
 * anything, so later shows reuse the same views. Progress can be deferred by 500 ms on a
 * main-thread Handler. hideProgress cancels any pending show, so a load that finishes quickly
 * never flashes the spinner.
 */
package com.meizu.flymelab.app.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meizu.common.widget.EmptyView;
import com.meizu.common.widget.LoadingView;
import com.meizu.flymelab.R;

public class LoadDataView extends FrameLayout {
    /**
     * These flags record the last requested state through the setters and the show/hide calls. The
     * show and hide methods never read them to decide anything.
     */
    private boolean stubLoadingProgressVisible;
    private boolean stubEmptyViewVisible;
    private boolean noFeatureViewVisible;
    private String message;

    private LinearLayout progressContainer;
    private LoadingView loadingView;
    private TextView loadingText;
    private EmptyView emptyView;

    private ViewStub progressStub;
    private ViewStub emptyStub;
    private ViewStub noFeatureStub;

    private Handler handler;

    public LoadDataView(Context context) {
        super(context);
        initViews(context);
    }

    public LoadDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public LoadDataView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public void setStubLoadingProgressVisible(boolean visible) {
        stubLoadingProgressVisible = visible;
    }

    public boolean isStubEmptyViewVisible() {
        return stubEmptyViewVisible;
    }

    public void setStubEmptyViewVisible(boolean visible) {
        stubEmptyViewVisible = visible;
    }

    public void setNoFeatureViewVisible(boolean visible) {
        noFeatureViewVisible = visible;
    }

    /**
     * Inflates the layout straight into this frame and keeps the three stubs for later inflation.
     * The handler uses the main looper so delayed shows run on the UI thread.
     */
    private void initViews(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_load_data, this);
        progressStub = (ViewStub) view.findViewById(R.id.stub_progress_container);
        emptyStub = (ViewStub) view.findViewById(R.id.stub_empty_view);
        noFeatureStub = (ViewStub) view.findViewById(R.id.stub_no_feature_view);
        handler = new Handler(Looper.getMainLooper());
    }

    public void inflateProgress() {
        // A ViewStub drops out of its parent once inflated, so a null parent means inflation
        // already happened and repeat calls do nothing.
        if (progressStub != null && progressStub.getParent() != null) {
            progressStub.inflate();
            progressContainer = (LinearLayout) findViewById(R.id.progress_container);
            loadingView = (LoadingView) findViewById(R.id.mc_loading_view);
            loadingView.setBarColor(getResources().getColor(R.color.theme_color));
            loadingText = (TextView) findViewById(R.id.mc_loading_view_text);
        }
    }

    public void inflateEmpty() {
        if (emptyStub != null && emptyStub.getParent() != null) {
            emptyStub.inflate();
            emptyView = (EmptyView) findViewById(R.id.empty_view);
        }
    }

    public void inflateNoFeature() {
        if (noFeatureStub != null && noFeatureStub.getParent() != null) {
            noFeatureStub.inflate();
        }
    }

    /**
     * Must run on the UI thread. inflateProgress comes first so the fields used below are set. The
     * text comes from the message field, which stays null unless showProgressDelayed has stored
     * one.
     */
    public void showProgress() {
        stubLoadingProgressVisible = true;
        inflateProgress();
        setVisibility(View.VISIBLE);
        loadingText.setText(message);
        progressContainer.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.VISIBLE);

        loadingView.a();
    }

    /**
     * A single shared instance lets removeCallbacks cancel exactly the pending delayed show.
     */
    private Runnable showProgressRunnable = new Runnable() {
        @Override
        public void run() {
            showProgress();
        }
    };
    
    /**
     * Each call restarts the 500 ms timer. For example, calls at t=0 and t=300 ms show progress
     * only at t=800 ms, using the message from the later call.
     */
    public void showProgressDelayed(String message) {
        stubLoadingProgressVisible = true;
        this.message = message;

        handler.removeCallbacks(showProgressRunnable);
        handler.postDelayed(showProgressRunnable, 500);
    }

    /**
     * Cancels a pending delayed show even if nothing was inflated. progressContainer being
     * non-null implies loadingView is set too, since both are assigned in the same inflate.
     */
    public void hideProgress() {
        stubLoadingProgressVisible = false;
        handler.removeCallbacks(showProgressRunnable);

        if (progressContainer != null) {
            progressContainer.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
            loadingView.b();
        }
    }

    public void hideEmptyView() {
        stubEmptyViewVisible = false;
        if (emptyView != null) {
        	emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Null text keeps the previous title. A null drawable is replaced with a transparent one, so
     * an earlier image does not linger. A null listener clears any earlier listener. The view then
     * fades in from alpha 0 over 100 ms.
     */
    public void showEmptyView(String text, Drawable drawable, OnClickListener clickLister) {
        stubEmptyViewVisible = true;
        inflateEmpty();
        setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.VISIBLE);

        if (text != null) {
        	emptyView.setTitle(text);
        }

        if (drawable == null) {
        	emptyView.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
        } else {
        	emptyView.setImageDrawable(drawable);
        }

        if (clickLister == null) {
        	emptyView.setOnClickListener(null);
        } else {
        	emptyView.setOnClickListener(clickLister);
        }

        emptyView.setAlpha(0);
        emptyView.animate().alpha(1.0f).setDuration(100).start();
    }

    /**
     * Hides the stub itself. After inflation the stub passes visibility changes on to the view it
     * inflated.
     */
    public void hideNoFeatureView() {
        noFeatureViewVisible = false;
        if (noFeatureStub != null) {
            noFeatureStub.setVisibility(View.GONE);
        }
    }

    public void showNoFeatureView() {
        noFeatureViewVisible = true;
        inflateNoFeature();
        setVisibility(View.VISIBLE);
        // Uses the stub rather than a looked-up view; once inflated, the stub applies this
        // visibility to its inflated layout.
        noFeatureStub.setVisibility(View.VISIBLE);

    }
}
