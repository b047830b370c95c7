/*
 * A centered overlay with a replay button and a detail button; each click tells the listener and
 * then hides the widget. resetLayout reapplies the spacing between the two buttons whenever the
 * orientation changes, and onTouchEvent swallows touches while the overlay is shown. Both buttons
 * are found in init, which the constructor runs, so resetLayout relies on init having run first.
 */
package com.meizu.media.video.plugin.player.widgets;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.meizu.media.video.plugin.player.R;

public class CompleteWidget extends BaseWidget {

    /**
     * Set once in init and read again in resetLayout, where their layout params are cast to
     * LinearLayout.LayoutParams.
     */
    private View replayBtn;
    private View detailBtn;

    private Context mContext;

    public interface OnBtnClickListener {
        void onReplayClick();
        void onDetailClick();
    }

    private OnBtnClickListener mBtnClickListener;
    private static final String TAG = "CompleteWidget";

    /**
     * The listener may be null; clicks then only hide the widget.
     */
    public CompleteWidget(Context context,OnBtnClickListener listener){
        super(context);
        mBtnClickListener = listener;
        mContext = context;
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with no parent and then attached through setChildView with wrap-content params,
        // centered and with no mask.
        View layout = inflater.inflate(R.layout.plugin_video_player_complete_layout,null);
        replayBtn = layout.findViewById(R.id.replay_layout);
        replayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG,"video replayBtn onClick() ");
                if (mBtnClickListener != null) {
                    mBtnClickListener.onReplayClick();
                }
                // Hiding comes after the listener call, so the listener runs while the widget is
                // still visible.
                hide();
            }
        });
        detailBtn = layout.findViewById(R.id.detail_layout);
        detailBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG,"video detailBtn onClick() ");
                if (mBtnClickListener != null) {
                    mBtnClickListener.onDetailClick();
                }
                hide();
            }
        });
        setChildView(layout,new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        setChildViewPosition(BaseWidget.Position.CENTER);
        setMask(false);
    }

    @Override
    public void resetLayout(boolean isLandscape) {
        super.resetLayout(isLandscape);
        // The cast needs both buttons to sit directly in a LinearLayout in the inflated layout, or
        // it throws ClassCastException.
        LinearLayout.LayoutParams replayLayoutParams = (LinearLayout.LayoutParams)replayBtn.getLayoutParams();
        LinearLayout.LayoutParams detailLayoutParams = (LinearLayout.LayoutParams)detailBtn.getLayoutParams();
        int margin;
        if(isLandscape){
            margin = mContext.getResources().getDimensionPixelOffset(R.dimen.replay_ditails_h_margin);
        }else{
            margin = mContext.getResources().getDimensionPixelOffset(R.dimen.replay_ditails_v_margin);
        }
        // Only the inner sides get the margin: the replay button's right and the detail button's
        // left.
        replayLayoutParams.rightMargin = margin;
        detailLayoutParams.leftMargin = margin;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Always returns true, so every touch on the overlay is consumed and is not handled by the
        // views behind it.
        return true;
    }

}
