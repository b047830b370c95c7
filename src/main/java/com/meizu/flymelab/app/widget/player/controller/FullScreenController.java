/*
 * Builds and runs a full-screen video controller overlay: it inflates a layout with a top bar, a
 * bottom bar holding the play button and seek bar, a lock icon, a loading view, a centre
 * volume/brightness panel and a tappable tip text, and it drives an IMediaPlayerControl from them.
 * Touches go through a VideoGestureListener. A tap toggles the controls, a long press locks them,
 * a double tap toggles play/pause, and vertical swipes change volume on the left half or
 * brightness on the right half. A ControllerHandler delivers delayed hide messages and runs a
 * once-a-second progress updater that copies position and duration into the seek bar and time
 * labels. Volume and brightness live on a shared 0–10000 scale used by both swipes and volume
 * keys. The host must call onResume, onPause and onDestroy, which start the updater, stop it and
 * save the position, and clear the handler and activity references.
 */
package com.meizu.flymelab.app.widget.player.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.meizu.flymelab.R;
import com.meizu.flymelab.util.Logger2;
import com.meizu.media.video.plugin.player.BaseControllerLayout;
import com.meizu.media.video.plugin.player.IMediaPlayerControl;
import com.meizu.media.video.plugin.player.VideoGestureListener;
import com.meizu.media.video.plugin.player.utils.AnimaUtil;
import com.meizu.media.video.plugin.player.utils.CommonUtil;
import com.meizu.media.video.plugin.player.utils.GestureOrientation;
import com.meizu.media.video.plugin.player.utils.GestureOrientation.ScrollOrientation;
import com.meizu.media.video.plugin.player.utils.ScreenUtils;

import java.lang.ref.WeakReference;

/**
 * Overlay view added on top of the player surface; the context it is built with must be an
 * Activity because the constructor casts it and uses it to finish, rotate and set window
 * brightness.
 */
public class FullScreenController extends BaseControllerLayout {

    private RelativeLayout mRootView;

    private LinearLayout mTopLayout;

    private RelativeLayout mBottomLayout;

    private ImageButton mPlayButton;

    private ImageButton mBackButton;

    private ImageButton mShareButton;

    private ImageButton mRotateButton;

    private View mLockView;

    private VideoGestureListener mGestureListener;

    private View.OnClickListener mShareClickListener;

    private boolean mPrepared;

    private View mLoadingView;

    private RelativeLayout mSeekbarLayout;

    private SeekBar mSeekBar;

    /**
     * Seek bar progress on the 0–10000 scale set by initBottomViews.
     */
    private int mSeekProgress;

    private View volumeLightLayout;

    private TextView volumeLightPercentage;

    private ImageView volumeLightImage;

    private AudioManager mAudioManager;

    private int mMaxVolume;

    private int mCurrentVolume;

    private int mStepVolume;

    /**
     * Volume as hundredths of a percent of the music stream's maximum, 0–10000; for example 5000
     * is shown as 50 and maps to 7 on a stream whose maximum is 15.
     */
    private int mMasterVolumePercent;

    /**
     * Window brightness on the same 0–10000 scale between minBrightness and maxBrightness; swipes
     * change it and showBrightnessInfo turns it back into a raw brightness value.
     */
    private int mBrightnessPercent;

    private String mVideoTitle;

    private TextView mTitleView;


    private TextView mPlayTimeView;

    private TextView mDurationView;

    /**
     * Playback position in milliseconds as last read from the player or from a seek; onPause saves
     * it so onResume can redraw the labels.
     */
    private long mCurrentTime;

    /**
     * Duration in milliseconds; a value of 0 or less means the duration is not known, and progress
     * is then not drawn.
     */
    private long mTotalTime;

    private TextView tipView;

    /**
     * Screen size in pixels, used to turn swipe distances into percentages and to find the top
     * band and left half in onScroll; refreshed on configuration change.
     */
    private int mScreenHeight;

    private int mScreenWidth;


    private static final int MSG_CONTROLLER_HIDE = 1001;

    private static final int MSG_LOCK_HIDE = 1002;

    private static final int MSG_VOLUME_HIDE = 1003;

    /**
     * Delay before the controls or the lock icon fade out after being shown.
     */
    private static final long FADE_OUT_TIME = 3000;

    /**
     * Delay before the volume panel hides after a volume key press; repeated presses keep pushing
     * it back.
     */
    private static final long FADE_OUT_VOLUME_TIME = 800;

    private IMediaPlayerControl mMediaPlayer;

    private Activity mActivity;

    /**
     * Starts true because the inflated controls are visible until the first hide.
     */
    private boolean mControllerShown = true;

    private Context mContext;

    private ControllerHandler mHandler;

    /**
     * True while the screen is locked: taps only toggle the lock icon and swipes are ignored.
     */
    private boolean mLockShown = false;

    private int minBrightness;

    private int maxBrightness;

    private int currentBrightness;

    /**
     * Delivers the hide messages on the thread that created it; it holds the controller weakly, so
     * a queued delayed message does not keep the controller reachable.
     */
    private static class ControllerHandler extends Handler {
        private final WeakReference<FullScreenController> mActivityRef;

        public ControllerHandler(FullScreenController columnPlayer) {
            this.mActivityRef = new WeakReference<>(columnPlayer);
        }

        @Override
        public void handleMessage(Message msg) {
            FullScreenController plugin = mActivityRef.get();
            if (plugin != null) {
                switch (msg.what) {

                    case MSG_CONTROLLER_HIDE:
                        plugin.hideController();
                        break;

                    case MSG_VOLUME_HIDE:
                        plugin.hideView(plugin.volumeLightLayout);
                        break;

                    case MSG_LOCK_HIDE:
                        plugin.hideView(plugin.mLockView);
                        break;
                }
                // Reached only when the controller still exists; once it has been collected the
                // message is just logged.
                super.handleMessage(msg);
            } else {
                Logger2.d("FullScrVideoController", "video handleMessage controller is null!");
            }
        }
    }

    /**
     * Maps gestures to player actions. onDown records the start point and the current brightness,
     * and onScroll measures every move against that start point.
     */
    private class GestureListener extends VideoGestureListener.SimpleOnGestureListener {
        private GestureOrientation mScrollOrientation;

        /**
         * Pixels the finger must move away from the down point before a scroll counts; mLastX and
         * mLastY are not updated while scrolling, so once past this distance every later move
         * event goes through.
         */
        private float touchSlop = 6.0f;

        private boolean gestureReady = true;

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // While locked, a tap shows or hides only the lock icon; when shown it fades again
            // after FADE_OUT_TIME.
            if (mLockShown) {
                if (mLockView.isShown()) {
                    hideView(mLockView);
                } else {
                    showView(mLockView);
                    mHandler.sendEmptyMessageDelayed(MSG_LOCK_HIDE, FADE_OUT_TIME);
                }
            } else {
                if (mControllerShown) {
                    hideController();
                } else {
                    showController();
                }
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            // A long press while already locked does nothing, so the lock icon's own timer is not
            // doubled up.
            if (!mLockShown) {
                showLockView();
            }
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            togglePlayPause();
            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            Logger2.d("FullScrVideoController", "GestureListener onDown:" + e);

            mLastX = e.getX();
            mLastY = e.getY();

            // Re-reads the system brightness at the start of each gesture.
            currentBrightness = ScreenUtils.getCurScreenBrightness(getContext());

            // Remembers the down point so the first angle of the move can be classified against
            // it.
            mScrollOrientation = GestureOrientation.getInstance(e.getX(), e.getY());
            return true;
        }

        private float mLastX;

        private float mLastY;

        @Override
        public boolean onUp(MotionEvent e) {
            gestureReady = true;
            mLastX = -1;
            mLastY = -1;
            // Lifting the finger restarts the 3 s controls timer and hides the volume/brightness
            // panel at once, because the message is sent with no delay.
            resetHideTimer(false);
            mHandler.sendEmptyMessage(MSG_VOLUME_HIDE);
            return true;
        }

        @Override
        public void onCancel(MotionEvent e) {
            Logger2.d("FullScrVideoController", "video OnCancel");

            gestureReady = true;
            mLastX = -1;
            mLastY = -1;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

            if (!mLockShown) {
                try {
                    if (Math.abs(e2.getX() - mLastX) > touchSlop || Math.abs(e2.getY() - mLastY) > touchSlop) {
                        // The orientation comes from the down point to the current point;
                        // SCROLL_INVALID results change nothing.
                        ScrollOrientation orientation = mScrollOrientation.computeFirstAngle(e2.getX(), e2.getY());

                        mSeekProgress = mSeekBar.getProgress();
                        if (ScrollOrientation.SCROLL_INVALID != orientation) {
                            if (ScrollOrientation.SCROLL_HORIZONTAL == orientation) {
                                // Horizontal swipes change neither volume nor brightness here;
                                // with no known duration they return right away.
                                if (mTotalTime <= 0) {
                                    return true;
                                }
                            } else {
                                // Swipes that start in the top tenth of the screen are ignored; on
                                // a 2000 px tall screen that is any start above y = 200.
                                if (e1.getY() < mScreenHeight * 0.1f) {
                                    return true;
                                }

                                // Left half of the screen controls volume and right half controls
                                // brightness, judged by where the swipe started.
                                if (e1.getX() < mScreenWidth * 0.5f) {
                                    // distanceY is the previous y minus the current y, so moving
                                    // up gives a positive step. On a 2000 px screen a 20 px move
                                    // adds 20*10000/2000 = 100, which is one percent. Steps under
                                    // 0.2 px are cut to 0 by the int cast.
                                    int volume = (int)(distanceY * 10000 / mScreenHeight);
                                    mMasterVolumePercent += volume;
                                    if (mMasterVolumePercent >= 10000) {
                                        mMasterVolumePercent = 10000;
                                    }
                                    if (mMasterVolumePercent <= 0) {
                                        mMasterVolumePercent = 0;
                                    }
                                    // Turns the percentage back into a stream index; with a
                                    // maximum of 15 and 5000 this gives 7. showVolumeInfo then
                                    // writes it to the stream.
                                    mCurrentVolume = mMaxVolume * mMasterVolumePercent / 10000;
                                    showVolumeInfo();
                                } else {
                                    // Same scaling as volume; the brightness is applied to the
                                    // window only, not to the system setting.
                                    int brightnessProgress =
                                            (int)(distanceY * 10000 / mScreenHeight);
                                    mBrightnessPercent += brightnessProgress;
                                    if (mBrightnessPercent >= 10000) {
                                        mBrightnessPercent = 10000;
                                    }
                                    if (mBrightnessPercent <= 0) {
                                        mBrightnessPercent = 0;
                                    }
                                    showBrightnessInfo();
                                }
                            }
                        }
                        return true;
                    }
                } catch (Exception e) {
                    Logger2.e("FullScrVideoController", "video onScroll Exception: " + e);
                }
            }
            return true;
        }
    };

    /**
     * Registered for the accelerometer-rotation setting; its onChange does nothing.
     */
    private FullScreenController.ContentObserver contentObserver = new
 FullScreenController.ContentObserver(
            new Handler());

    public FullScreenController(Context context, IMediaPlayerControl mediaPlayerControl) {
        super(context);
        mMediaPlayer = mediaPlayerControl;
        mContext = context;
        // Throws ClassCastException if the context is not an Activity.
        mActivity = (Activity)context;
        initView(context);
    }

    /**
     * Order matters: brightness and volume scales are read before the views exist, the views are
     * inflated and attached, and the screen size is read after. mHandler is created last, so
     * nothing called during init may use it; resetHideTimer and setKeyVolumChange check for null.
     */
    private void initView(Context context) {

        mAudioManager = (AudioManager)context.getSystemService(context.AUDIO_SERVICE);
        currentBrightness = ScreenUtils.getCurScreenBrightness(getContext());
        minBrightness = ScreenUtils.getMinScreenBrightness();
        maxBrightness = ScreenUtils.getMaxScreenBrightness();
        // Converts raw brightness to the 0–10000 scale; with a minimum of 0, a maximum of 255 and
        // a current value of 128 this gives 5019.
        mBrightnessPercent = (currentBrightness - minBrightness) * 10000 / (maxBrightness - minBrightness);
        initVolume();
        registerObservers();

        LayoutInflater inflater =
                (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mRootView = (RelativeLayout)inflater.inflate(
                R.layout.plugin_browser_video_full_controller_layout, null);

        mLockView = mRootView.findViewById(R.id.lock_view);
        mLockView.setVisibility(View.GONE);
        mLockView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideLockView();
            }
        });

        volumeLightLayout = mRootView.findViewById(R.id.player_center_info_layout);
        volumeLightImage = (ImageView)mRootView.findViewById(R.id.volume_light_layout_img);
        volumeLightPercentage =
                (TextView)mRootView.findViewById(R.id.volume_light_layout_percentage);

        mLoadingView = mRootView.findViewById(R.id.loading_view_layout);
        mLoadingView.setVisibility(View.GONE);

        initTipView();
        initTopViews();
        initBottomViews();
        initGestureListener();
        // The inflated root fills this view; it was inflated with no parent, so these params are
        // the ones that apply.
        addView(mRootView, params);
        boolean isLandscape =
                getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        // Applies the margins for the orientation current at creation; later changes arrive
        // through onConfigurationChanged(boolean).
        adjustLayoutForOrientation(isLandscape);
        mScreenHeight = ScreenUtils.getScreenHeight(context);
        mScreenWidth = ScreenUtils.getScreenWidth(context);

        mHandler = new ControllerHandler(this);
    }

    private void registerObservers() {
        // Called from initView and every onResume; the earlier registration is dropped first.
        unregisterObservers();
        if (mActivity != null) {
            Logger2.d("FullScrVideoController", "video registerContentObservers");
            mActivity.getContentResolver().registerContentObserver(
                        Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), false,
 contentObserver);
            Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS);

        }
    }

    private void unregisterObservers() {
        if (mActivity != null) {
            mActivity.getContentResolver().unregisterContentObserver(contentObserver);
        }
    }

    private class ContentObserver extends android.database.ContentObserver {

        public ContentObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
        }
    }

    /**
     * Builds the centred tip text in code rather than in the layout. Its click action depends on
     * the text it shows.
     */
    private void initTipView() {
        tipView = new TextView(mContext);
        RelativeLayout.LayoutParams tipLayoutpParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tipLayoutpParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        tipView.setText(mContext.getString(R.string.vp_use_mobile_clickplay));
        tipView.setVisibility(View.GONE);
        tipView.setTextSize(16.0f);
        tipView.setTextColor(ContextCompat.getColor(mContext,
                R.color.video_play_tip_color));
        tipView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // When the tip shows the error-exit string, a tap closes the activity; any other
                // tip, such as the mobile-data prompt, starts playback and hides itself.
                if (tipView.getText().equals(
                        getResources().getString(R.string.vp_video_error_click_to_exit))) {
                    mActivity.finish();
                } else {
                    mMediaPlayer.start();
                    showPlaying();
                    tipView.setVisibility(View.GONE);
                }
            }
        });

        this.mRootView.addView(tipView, tipLayoutpParams);
    }

    private void initTopViews() {
        mTopLayout = (LinearLayout)mRootView.findViewById(R.id.controller_top_layout);
        mTitleView = (TextView)mRootView.findViewById(R.id.video_title);
        mBackButton = (ImageButton)mRootView.findViewById(R.id.back_btn);
        setRipple(mBackButton);

        mBackButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Stops playback and finishes the activity only when a player was given; with
                // none, the back button does nothing.
                if (mMediaPlayer != null) {
                    mMediaPlayer.stop();
                    mActivity.finish();
                }
            }
        });

        mShareButton = (ImageButton)mRootView.findViewById(R.id.share_btn);
        mShareButton.setVisibility(View.GONE);
    }

    private void initBottomViews() {
        mBottomLayout = (RelativeLayout)mRootView.findViewById(R.id.controller_bottom_layout);

        mPlayTimeView = (TextView)mBottomLayout.findViewById(R.id.playtime_tv);
        mPlayTimeView.setText("00:00");

        mDurationView = (TextView)mBottomLayout.findViewById(R.id.duration_tv);
        mDurationView.setText("00:00");

        mSeekBar = (SeekBar)mBottomLayout.findViewById(R.id.seekbar);
        // All seek-bar values in this class are on a 0–10000 scale, not in milliseconds.
        mSeekBar.setMax(10000);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags update the time label; progress set by setProgress is ignored here.
                if (fromUser) {
                    mSeekProgress = mSeekBar.getProgress();
                    mTotalTime = mMediaPlayer.getDuration();
                    // mTotalTime is long, so the product does not overflow int; for example
                    // progress 2500 with a 200000 ms duration gives 50000 ms.
                    mCurrentTime = (int)(mTotalTime * mSeekProgress / 10000);
                    if (mCurrentTime >= mTotalTime) {
                        mCurrentTime = mTotalTime;
                    } else if (mCurrentTime < 0) {
                        mCurrentTime = 0;
                    }
                    mPlayTimeView.setText(CommonUtil.stringForTime((int)mCurrentTime));

                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Keeps the controls visible for the whole drag; onStopTrackingTouch starts the 3
                // s timer again.
                mHandler.removeMessages(MSG_CONTROLLER_HIDE);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mSeekProgress = seekBar.getProgress();
                mTotalTime = mMediaPlayer.getDuration();
                Logger2.d("FullScrVideoController", "onStopTrackingTouch: mTotalTime" + mTotalTime);
                // Same conversion as in onProgressChanged, clamped to 0..duration before the seek
                // is issued.
                mCurrentTime = (int)(mTotalTime * mSeekProgress / 10000);
                if (mCurrentTime >= mTotalTime) {
                    mCurrentTime = mTotalTime;
                } else if (mCurrentTime < 0) {
                    mCurrentTime = 0;
                }
                Logger2.d("FullScrVideoController", "onStopTrackingTouch: mAlreadyPlayTime" + mCurrentTime);
                if (mTotalTime > 0 && mCurrentTime >= mTotalTime) {
                    mMediaPlayer.seekTo((int)mTotalTime);
                } else {
                    mMediaPlayer.seekTo((int)mCurrentTime);
                }
                mHandler.sendEmptyMessageDelayed(MSG_CONTROLLER_HIDE, FADE_OUT_TIME);
            }
        });

        mSeekbarLayout = (RelativeLayout)mBottomLayout.findViewById(R.id.seekbar_layout);
        // Forwards every touch on the surrounding layout to the seek bar, so the whole strip acts
        // as the seek bar's touch area, and consumes it.
        mSeekbarLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mSeekBar.dispatchTouchEvent(event);
                return true;
            }
        });

        mPlayButton = (ImageButton)mBottomLayout.findViewById(R.id.play_btn);
        setRipple(mPlayButton);
        mPlayButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                togglePlayPause();

            }
        });

        mRotateButton = (ImageButton)mRootView.findViewById(R.id.rotate_btn);
        mRotateButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setScreenSensor();
            }
        });
    }

    private void initGestureListener() {
        mGestureListener = new VideoGestureListener(getContext(), new GestureListener());
    }

    /**
     * Enters lock mode: the controls are hidden first, then the lock icon fades in and is hidden
     * again after FADE_OUT_TIME.
     */
    private void showLockView() {
        if (mControllerShown) {
            hideController();
        }
        mLockShown = true;
        showView(mLockView);
        mHandler.sendEmptyMessageDelayed(MSG_LOCK_HIDE, FADE_OUT_TIME);
    }

    /**
     * Leaving lock mode hides the icon without animation and brings the controls back with a fresh
     * hide timer.
     */
    private void hideLockView() {
        mLockShown = false;
        mLockView.setVisibility(View.GONE);
        showController();
    }

    @Override
    public void setShareClickListener(View.OnClickListener listener) {
        mShareClickListener = listener;
    }

    /**
     * Cancels any pending hide; passing false schedules a new one FADE_OUT_TIME later, passing
     * true leaves the controls shown with no timer.
     */
    private void resetHideTimer(final boolean isSeekBar) {
        if (mHandler != null) {
            mHandler.removeMessages(MSG_CONTROLLER_HIDE);
            if (!isSeekBar) {
                mHandler.sendEmptyMessageDelayed(MSG_CONTROLLER_HIDE, FADE_OUT_TIME);
            }
        }
    }

    public void setRipple(View view) {
        flyme.support.v7.b.a ripple
          = new flyme.support.v7.b.a(view, R.style.Video_ButtonRipple);
        ripple.a(false);
        ripple.b(mContext.getResources()
          .getDimensionPixelSize(R.dimen.play_btn_radius));
        ripple.a(0xFFFFFF);
        ripple.setAlpha(0x27);
        view.setBackground(ripple);
    }

    private void initVolume() {
        mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        mCurrentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // One volume-key step is a fifteenth of the stream maximum, at least 1: a maximum of 15
        // gives 1, 150 gives 10, and 7 gives 1.
        mStepVolume = (mMaxVolume / 15) != 0 ? mMaxVolume / 15 : 1;
        mMasterVolumePercent = mCurrentVolume * 10000 / mMaxVolume;
    }

    /**
     * Handles a volume key press: moves the stream index by one step, recomputes the percentage,
     * shows and applies it, and restarts the short hide timer for the panel.
     */
    private void setKeyVolumChange(boolean isAddKey) {

        mCurrentVolume = isAddKey ? mCurrentVolume + mStepVolume : mCurrentVolume - mStepVolume;
        // Kept within the stream's range, so a press the other way moves it at once.
        mCurrentVolume = Math.max(0, Math.min(mMaxVolume, mCurrentVolume));
        // Recomputes the percentage from the clamped index; for example 14 + 1 on a maximum of 15
        // gives 15 and 10000, and another press stays at 15.
        mMasterVolumePercent = mCurrentVolume * 10000 / mMaxVolume;
        if (mMasterVolumePercent < 0) {
            mMasterVolumePercent = 0;
        } else if (mMasterVolumePercent > 10000) {
            mMasterVolumePercent = 10000;
        }
        showVolumeInfo();
        if (mHandler != null) {
            mHandler.removeMessages(MSG_VOLUME_HIDE);
            mHandler.sendEmptyMessageDelayed(MSG_VOLUME_HIDE, FADE_OUT_VOLUME_TIME);
        }
    }

    /**
     * Shows the percentage and also sets the music stream volume, so each call both updates the
     * panel and applies mCurrentVolume.
     */
    private void showVolumeInfo() {
        // Converts 0–10000 to a whole percent; 5019 shows as 50.
        String volumeInfo = getResources().getString(R.string.vp_volume_light_info,
                (mMasterVolumePercent * 100) / 10000);
        volumeLightPercentage.setText(volumeInfo);
        // At exactly 0 the muted icon is shown; any value above it shows the volume-on icon.
        if (mMasterVolumePercent == 0) {
            volumeLightImage.setImageResource(R.drawable.mz_video_player_toast_ic_volume_off);
        } else {
            volumeLightImage.setImageResource(R.drawable.mz_video_player_toast_ic_volume_on);
        }
        volumeLightLayout.setVisibility(View.VISIBLE);
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mCurrentVolume,
                AudioManager.FLAG_VIBRATE);
    }

    private void showBrightnessInfo() {
        // Does nothing once onDestroy has cleared mActivity.
        if(mActivity != null) {
            String brightnessInfo = getResources().getString(R.string.vp_volume_light_info,
                    (mBrightnessPercent * 100) / 10000);
            volumeLightPercentage.setText(brightnessInfo);
            volumeLightImage.setImageResource(R.drawable.mz_video_player_toast_ic_brightness);

            // Maps the scale back to raw brightness; with a range of 0–255 and 5019 this gives
            // 5019*255/10000 = 127.
            int appBrightness = minBrightness + mBrightnessPercent * (maxBrightness - minBrightness) / 10000;

            Logger2.d("FullScrVideoController", "video setLightBarProgress mAppBrightness : " + appBrightness);
            volumeLightLayout.setVisibility(View.VISIBLE);
            ScreenUtils.setWinBrightness(mActivity.getWindow(), appBrightness);
        }
    }

    /**
     * Consumes every touch so the controller keeps getting the full gesture; events with two or
     * more pointers are not passed to the gesture listener.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getPointerCount() < 2) {
            mGestureListener.onTouchEvent(event);
        }
        return true;
    }

    /**
     * Switches between pause and play, updates the button icon, broadcasts the matching action
     * string, and restarts the progress updater when resuming. Any tip showing is hidden either
     * way.
     */
    private void togglePlayPause() {
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.pause();
                showPaused();
                sendActionBroadcast("video_action_pause");
            } else {
                mMediaPlayer.start();
                showPlaying();
                sendActionBroadcast("video_action_start");
                // progressUpdater removes its own pending post before rescheduling, so posting it
                // again here does not start a second loop.
                mHandler.post(progressUpdater);
            }

            if (tipView != null) {
                if (tipView.isShown()) {
                    tipView.setVisibility(View.GONE);
                }
            }
        }
    }

    private void sendActionBroadcast(String action) {
        Intent intent = new Intent(action);
        mContext.sendBroadcast(intent);
    }

    /**
     * Applies the orientation-specific left margins to the back and play buttons and sets the top
     * bar height. The params are set again on each view so the layout is requested again.
     */
    private void adjustLayoutForOrientation(boolean isLandscape) {
        RelativeLayout.LayoutParams topLayoutParams = (RelativeLayout.LayoutParams)mTopLayout.getLayoutParams();
        RelativeLayout.LayoutParams bottomLayoutParams = (RelativeLayout.LayoutParams)mBottomLayout.getLayoutParams();
        RelativeLayout.LayoutParams seekBarLayoutParams = (RelativeLayout.LayoutParams)mSeekBar.getLayoutParams();
        RelativeLayout.LayoutParams playBtnLayoutParams = (RelativeLayout.LayoutParams)mPlayButton.getLayoutParams();
        LinearLayout.LayoutParams backBtnLayoutParams =
                (LinearLayout.LayoutParams)mBackButton.getLayoutParams();

        topLayoutParams.height =
                getResources().getDimensionPixelSize(R.dimen.video_player_top_height);
        // Clears the seek bar's padding.
        mSeekBar.setPadding(0, 0, 0, 0);
        if (isLandscape) {
            if (backBtnLayoutParams != null) {
                backBtnLayoutParams.leftMargin = getResources()
                        .getDimensionPixelSize(R.dimen.play_back_horizontal_left_margin);
            }
            playBtnLayoutParams.leftMargin = getResources()
                    .getDimensionPixelSize(R.dimen.play_back_horizontal_left_margin);
        } else {
            if (backBtnLayoutParams != null) {
                backBtnLayoutParams.leftMargin = getResources()
                        .getDimensionPixelSize(R.dimen.play_back_vertical_left_margin);
            }
            playBtnLayoutParams.leftMargin = getResources()
                    .getDimensionPixelSize(R.dimen.play_back_vertical_left_margin);
        }
        mPlayButton.setLayoutParams(playBtnLayoutParams);
        mSeekBar.setLayoutParams(seekBarLayoutParams);
        mBottomLayout.setLayoutParams(bottomLayoutParams);
        mBackButton.setLayoutParams(backBtnLayoutParams);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void showPlaying() {
        mPlayButton.setImageResource(R.drawable.mz_video_player_ic_pause);
    }

    @Override
    public void showPaused() {
        mPlayButton.setImageResource(R.drawable.mz_video_player_ic_play);

    }

    @Override
    public void showLoading() {
        Logger2.d("FullScrVideoController", "video showLoading() ");
        mLoadingView.setVisibility(View.VISIBLE);
        if (tipView != null) {
            if (tipView.isShown()) {
                tipView.setVisibility(GONE);
            }
        }
    }

    @Override
    public void hideLoading() {
        mLoadingView.setVisibility(View.GONE);
    }

    /**
     * Always restarts the fade-in, even when the view is already visible.
     */
    private void showView(View v) {
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        v.startAnimation(alphaAnimation);
        v.setVisibility(VISIBLE);
    }

    /**
     * Hides only a view that is currently shown, so hiding an already hidden view neither animates
     * nor changes anything.
     */
    private void hideView(View v) {
        if (v.isShown()) {
            AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
            v.startAnimation(alphaAnimation);
            v.setVisibility(View.GONE);
        }
    }

    @Override
    public void showPlayVideoTip(String tipStr, boolean isNetworkError) {
        Logger2.d("FullScrVideoController", "video showPlayVideoTip()");
        showController();
        if (isNetworkError) {
            // For a network error the pending hide is cancelled, so the controls stay up with the
            // tip until the user acts.
            mHandler.removeMessages(MSG_CONTROLLER_HIDE);
        }
        if (mLoadingView.isShown()) {
            mLoadingView.setVisibility(View.GONE);
        }
        if (tipView != null) {
            if (!tipView.isShown()) {
                tipView.setVisibility(View.VISIBLE);
            }
            tipView.setText(tipStr);
            showPaused();
        }

    }

    @Override
    public void showController() {
        Logger2.d("FullScrVideoController", "showController: " + mControllerShown);
        // Animates only when the controls were hidden; either way the 3 s hide timer is restarted,
        // so each call keeps them visible for another FADE_OUT_TIME.
        if (!mControllerShown) {
            AnimaUtil.showControllerTranslate(mTopLayout, true);
            AnimaUtil.showControllerTranslate(mBottomLayout, false);
            AnimaUtil.setMask(this, true, true);
        }
        mControllerShown = true;
        mHandler.removeMessages(MSG_CONTROLLER_HIDE);
        mHandler.sendEmptyMessageDelayed(MSG_CONTROLLER_HIDE, FADE_OUT_TIME);
    }

    @Override
    public void hideController() {
        Logger2.d("FullScrVideoController", "hideController: ");
        // Clears the flag before the animations so taps during the slide-out already treat the
        // controls as hidden.
        mControllerShown = false;
        AnimaUtil.setMask(this, false, true);
        AnimaUtil.hideControllerTranslate(mTopLayout, true);
        AnimaUtil.hideControllerTranslate(mBottomLayout, false);
    }

    @Override
    public void setScreenSensor() {
        // Toggles between fixed portrait and fixed landscape according to the current
        // configuration, so after a rotation by this button the activity stays in the chosen
        // orientation.
        if (mActivity != null) {
            if (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }

    @Override
    public void setProgress() {
        int position = 0;
        int duration = 0;
        if (mMediaPlayer != null) {
            duration = mMediaPlayer.getDuration();
            position = mMediaPlayer.getCurrentPosition();
        }
        mCurrentTime = position;
        mTotalTime = duration;
        if (mTotalTime > 0) {
            // Computed in double; position 30000 of 120000 ms gives 2500.
            long pos = (long)(10000.0 * ((double)mCurrentTime / mTotalTime));
            mSeekBar.setProgress((int)pos);
        }

        mDurationView.setText(CommonUtil.stringForTime(duration));
        mPlayTimeView.setText(CommonUtil.stringForTime(position));

    }

    @Override
    public void setVideoTitle(String title) {
        mVideoTitle = title;
        mTitleView.setText(mVideoTitle);
    }

    /**
     * Runs every 1000 ms on mHandler once posted, until onPause, onComplete or onDestroy removes
     * it.
     */
    public final Runnable progressUpdater = new Runnable() {

        @Override
        public void run() {
            setProgress();
            if (mHandler != null) {
                // Dropping any pending instance first keeps at most one copy queued, however many
                // places post it.
                mHandler.removeCallbacks(progressUpdater);
                mHandler.postDelayed(progressUpdater, 1000);
            }
        }
    };

    @Override
    public void onResume() {
        // Redraws from the values saved in onPause rather than asking the player again.
        if (mTotalTime > 0) {
            long pos = (long)(10000.0 * ((double)mCurrentTime / mTotalTime));
            mSeekBar.setProgress((int)pos);
        }
        // Re-registers the rotation observer; registerObservers removes the earlier registration
        // first.
        registerObservers();
        mDurationView.setText(CommonUtil.stringForTime((int)mTotalTime));
        mPlayTimeView.setText(CommonUtil.stringForTime((int)mCurrentTime));
        showController();
        mHandler.post(progressUpdater);
    }

    @Override
    public void onPause() {
        // Pausing always leaves lock mode and hides the lock icon and the volume panel without
        // animation.
        mLockShown = false;
        if (mMediaPlayer != null) {
            // Saved so onResume can redraw the seek bar and labels before the updater runs.
            mCurrentTime = mMediaPlayer.getCurrentPosition();
            mTotalTime = mMediaPlayer.getDuration();
        }
        if (mLockView.isShown()) {
            mLockView.setVisibility(View.GONE);
        }

        if (volumeLightLayout.isShown()) {
            volumeLightLayout.setVisibility(View.GONE);
        }
        mHandler.removeCallbacks(progressUpdater);
    }

    @Override
    public void onPrepare(boolean prepare) {
        mPrepared = prepare;
    }

    @Override
    public void onBeginPlay(boolean isOffline) {
        hideLoading();
        showController();
        // Starts the once-a-second progress updates when playback begins.
        mHandler.post(progressUpdater);
    }

    @Override
    public void setupGameInfoUI(String string) {
    }

    @Override
    public void onBuffering() {
        mLoadingView.setVisibility(VISIBLE);
    }

    @Override
    public void onBufferingEnd() {
        mLoadingView.setVisibility(GONE);
    }

    @Override
    public void onVolumeChanged() {
    }

    @Override
    public void onComplete(boolean autoExit) {
        // Fills the seek bar and stops progress updates; the controls stay visible because the
        // pending hide is removed after showController schedules it.
        mSeekBar.setProgress(10000);
        mHandler.removeCallbacks(progressUpdater);
        showPaused();
        showController();
        mHandler.removeMessages(MSG_CONTROLLER_HIDE);
    }

    @Override
    public void replay() {
        // Restarts from the beginning; the progress updater is not posted here, so
        // togglePlayPause, onResume or onBeginPlay must start it.
        mMediaPlayer.seekTo(0);
        mMediaPlayer.start();
        showPlaying();
        showController();
    }

    @Override
    public void onDestroy() {
        Logger2.d("FullScrVideoController", "onDestroy: ");
        unregisterObservers();
        // A null token removes every pending hide message and progress update, so none of them
        // runs after this point.
        mHandler.removeCallbacksAndMessages(null);
        mContext = null;
        // Later calls that check mActivity for null, such as setScreenSensor, showBrightnessInfo
        // and registerObservers, then do nothing.
        mActivity = null;
        mHandler.removeCallbacks(progressUpdater);
    }

    @Override
    public void onConfigurationChanged(boolean isLandscape) {
        adjustLayoutForOrientation(isLandscape);
        // Screen size is read again because the swipe thresholds and scaling in onScroll depend on
        // the current width and height.
        mScreenHeight = ScreenUtils.getScreenHeight(getContext());
        mScreenWidth = ScreenUtils.getScreenWidth(getContext());
        Logger2.d("FullScrVideoController", "onConfigurationChanged: h/w=" + mScreenHeight + "/" + mScreenWidth);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true for the back and volume keys it handles and false for any other key, so
        // those go to the host.
        boolean retEvent = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (mMediaPlayer != null) {
                    // With a player present, back only releases it; the event is still reported as
                    // handled.
                    mMediaPlayer.release();
                    break;
                }
                // without a player, falls through to the volume-down handling
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                setKeyVolumChange(false);
                break;

            case KeyEvent.KEYCODE_VOLUME_UP:
                setKeyVolumChange(true);
                break;

            default:
                retEvent = false;
                break;
        }
        return retEvent;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Key-up events are never consumed here.
        return false;
    }
}
