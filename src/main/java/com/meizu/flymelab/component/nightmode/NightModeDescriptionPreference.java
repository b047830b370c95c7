/*
 * A preference row that shows the night mode feature's details: a horizontally scrolling strip of
 * media built by an AppDetailsImageBinder, a description text and a feedback link. Each getView
 * call looks up those children in the inflated layout, fills the strip from the night mode feature
 * details and registers this object as the handler for both the binder's media clicks and the
 * feedback tap. Those events are passed on to the two listeners the host sets, and are dropped
 * while a listener is null. The host calls release when the screen goes away, which clears both
 * listeners and recycles the most recent binder.
 */
package com.meizu.flymelab.component.nightmode;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meizu.flymelab.R;
import com.meizu.flymelab.app.utils.AppDetailsImageBinder;
import com.meizu.flymelab.app.utils.FeatureListProvider;
import com.meizu.flymelab.app.widget.scroll.ScrollViewHelper;
import com.meizu.flymelab.data.model.AppDetailsItemModel;
import com.meizu.flymelab.data.model.PictureInfoModel;

import java.util.List;

public class NightModeDescriptionPreference extends Preference implements View.OnClickListener,
        AppDetailsImageBinder.OnImageClickListener {
    /**
     * Kept from whichever constructor ran, because onCreateView needs it to get a LayoutInflater.
     */
    private Context context;

    private HorizontalScrollView scrollView;
    private LinearLayout container;
    private TextView infoView;
    private TextView feedbackView;

    private AppDetailsImageBinder.OnImageClickListener listener;
    private NightModeDescriptionPreference.FeedbackClickListener clickListener;
    /**
     * Holds only the binder created by the latest getView call, so release recycles that one
     * alone.
     */
    private AppDetailsImageBinder detailsContent;

    public NightModeDescriptionPreference(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
    }

    public NightModeDescriptionPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public NightModeDescriptionPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public NightModeDescriptionPreference(Context context) {
        super(context);
        this.context = context;
    }

    public void setOnImageClickListener(AppDetailsImageBinder.OnImageClickListener listener) {
        this.listener = listener;
    }

    public void setClickListener(NightModeDescriptionPreference.FeedbackClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        // The view built by the superclass is discarded and the custom layout below is returned
        // instead, so every id that getView looks up must exist in view_details_content.
        super.onCreateView(parent);
        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is false because the preference list attaches the returned view itself.
        return inflater.inflate(R.layout.view_details_content, parent, false);
    }

    @Override
    public View getView(View convertView, ViewGroup parent) {
        // The superclass either reuses convertView or calls onCreateView, so the lookups below
        // always run against the custom layout.
        View view = super.getView(convertView, parent);
        scrollView = (HorizontalScrollView) view.findViewById(R.id.details_scrollview);
        ScrollViewHelper.setup(scrollView);
        container = (LinearLayout) view.findViewById(R.id.details_scrollview_container);
        infoView = (TextView) view.findViewById(R.id.details_info);
        infoView.setText(R.string.night_mode_discription);
        feedbackView = (TextView) view.findViewById(R.id.details_feedback);
        feedbackView.setOnClickListener(this);

        // A new binder is made on every call, and detailsContent then points to it instead of the
        // previous one.
        detailsContent = new AppDetailsImageBinder();
        AppDetailsItemModel nightModeAppDetailsItemModel = FeatureListProvider.NightModeFeature.getDetails();
        detailsContent.bindTo(container, nightModeAppDetailsItemModel);
        // The binder reports media clicks to this preference, which forwards them through
        // onVideoClicked and onImageClicked.
        detailsContent.setOnImageClickListener(this);
        return view;
    }

    @Override
    public void onVideoClicked(String videoUrl) {
        // No listener set, or release already called: the click is ignored.
        if (listener != null) {
            listener.onVideoClicked(videoUrl);
        }
    }

    @Override
    public void onImageClicked(View v, List<PictureInfoModel> imgList, int position) {
        if (listener != null) {
            listener.onImageClicked(v, imgList, position);
        }
    }

    @Override
    public void onClick(View v) {
        // details_feedback is the only view given this click handler, and any other id falls
        // through and does nothing.
        switch (v.getId()) {
            case R.id.details_feedback:
                if (clickListener != null) {
                    clickListener.onFeedbackClick();
                }
                break;
        }
    }

    public void release() {
        // Listeners are cleared first, so media or feedback clicks that arrive after release reach
        // no one; detailsContent is still null if getView never ran.
        setOnImageClickListener(null);
        setClickListener(null);
        if(detailsContent != null) {
            detailsContent.recycle();
        }
    }

    public interface FeedbackClickListener {
        void onFeedbackClick();
    }
}
