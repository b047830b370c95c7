/*
 * Embeds a video view with a full-screen controller overlay in a caller-supplied RelativeLayout.
 * It serves as the playback control the controller calls back into and as the listener for the
 * view's prepare, info, error and completion events. Construction builds and attaches both views
 * and registers a receiver for three custom actions, which drive the nearly-end callback and
 * play/pause status reports. Hosts call savePositionAndPause when leaving and resumePlayback when
 * returning; these share savedPosition, pausedByUser and completed to decide whether to seek,
 * restart or stay paused. destroy must come last, since it nulls videoView and context.
 */
package com.meizu.flymelab.app.widget.player;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.meizu.flymelab.R;
import com.meizu.flymelab.app.widget.player.controller.FullScreenController;
import com.meizu.flymelab.util.Logger2;
import com.meizu.media.video.plugin.player.BaseControllerLayout;
import com.meizu.media.video.plugin.player.IBaseVideoView;
import com.meizu.media.video.plugin.player.IMediaPlayerControl;
import com.meizu.media.video.plugin.player.TextureVideoView;
import com.meizu.media.video.plugin.player.VideoPlayerHelper;
import com.meizu.media.video.plugin.player.utils.CommonUtil;
import com.meizu.media.video.plugin.player.utils.report.ReportUtil;
import com.meizu.media.video.plugin.player.utils.report.Utils;

import java.util.HashMap;

/**
 * Video Player
 */
public class MoviePlayer2 implements IBaseVideoView.OnCompletionListener, IBaseVideoView.OnErrorListener, IBaseVideoView.OnInfoListener, IBaseVideoView.OnPreparedListener, IMediaPlayerControl {
    /**
     * Selects resume behaviour and the report vendor. The ordinal is sent as the "source" extra in
     * switchToFull, so reordering these constants changes that value.
     */
    public enum PlayerType {
        GAME_PLAYER, BROWSER_PLAYER, OVERSEA_PLAYER
    }

    /**
     * Called both on a VIDEO_ACTION_NEARLY_END broadcast and from onCompletion; while it is null
     * neither path calls anything.
     */
    public interface NearlyEndListener {
        void onNearlyEnd();
    }

    /**
     * The three action strings are exactly the actions progressReceiver is registered for;
     * COME_FROM_PACKAGE_NAME is the Bundle key the constructor reads.
     */
    public static final String VIDEO_ACTION_NEARLY_END = "video_action_nearly_end";
    public static final String VIDEO_ACTION_START = "video_action_start";
    public static final String VIDEO_ACTION_PAUSE = "video_action_pause";
    public static final String COME_FROM_PACKAGE_NAME = "come_from_package_name";
    private IBaseVideoView videoView;
    private BaseControllerLayout controllerLayout;
    /**
     * The container of the player
     */
    private RelativeLayout container;
    private Uri playUri;
    /**
     * The context the player was created with
     */
    private Context context;
    private String shareContent;
    private String videoCp;
    private String videoTitle;
    private String videoId;
    private boolean keepScreenOn;

    /**
     * Keyed by videoId and written on every savePositionAndPause when videoId is non-empty; a
     * later save for the same id overwrites the earlier one.
     */
    private HashMap<String, Integer> positionMap = new HashMap<>();

    /**
     * resumePlayback seeks here only when it is non-zero, so 0 means "leave the position where it
     * is".
     */
    private int savedPosition = 0;
    /**
     * Set by savePositionAndPause. For GAME_PLAYER it keeps the video paused on the next resume,
     * and the non-oversea path of resumePlayback clears it.
     */
    private boolean pausedByUser = false;
    /**
     * Set by onCompletion and cleared at the end of start. While true, start rewinds to 0,
     * savePositionAndPause saves 0, and reportPlayback uses endPosition as the end point.
     */
    private boolean completed;
    private PlayerType playerType;
    private NearlyEndListener nearlyEndListener;
    /**
     * Media data
     */
    private int startPosition;
    /**
     * Holds the video duration, captured when rendering starts (MEDIA_INFO_VIDEO_RENDERING_START).
     * It stays 0 until then, and reportPlayback sends nothing while it is 0.
     */
    private int endPosition;
    private boolean hasError = false;
    /**
     * Replaced by the Bundle value when one is given; reportPlayback sends the referer report only
     * when this differs from the default.
     */
    private String comeFromPackage = "com.android.browser";
    private String referPackage;

    /**
     * Registered in initViews on the caller's context and unregistered in destroy. The start and
     * pause actions report a status only while ReportUtil.sIsPlayStateFlag is set.
     */
    private BroadcastReceiver progressReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger2.debug("MoviePlayer", "video onReceive() action = " + action);
            if (action.equals(VIDEO_ACTION_NEARLY_END)) {
                if (nearlyEndListener != null) {
                    nearlyEndListener.onNearlyEnd();
                }
            } else if (action.equals(VIDEO_ACTION_START)) {
                if (ReportUtil.sIsPlayStateFlag) {
                    ReportUtil.overseaVideoStatusMz(MoviePlayer2.this.context, true, videoId, videoView
                            .getDuration(), videoView.getCurrentPosition(), videoTitle, videoCp);
                }
            } else if (action.equals(VIDEO_ACTION_PAUSE)) {
                if (ReportUtil.sIsPlayStateFlag) {
                    ReportUtil.overseaVideoStatusMz(MoviePlayer2.this.context, false, videoId, videoView
                            .getDuration(), videoView.getCurrentPosition(), videoTitle, videoCp);
                }
            }
        }

    };

    /**
     * Create the video player
     */
    public MoviePlayer2(Context context, RelativeLayout container, boolean keepScreenOn, PlayerType playerType, Bundle data) {
        this.context = context;
        this.container = container;
        this.keepScreenOn = keepScreenOn;
        this.playerType = playerType;
        Logger2.debug("MoviePlayer", "video MoviePlayer() type=" + playerType.toString());
        // With no Bundle, or no key in it, the default package is kept.
        if (data != null && data.containsKey(COME_FROM_PACKAGE_NAME)) {
            comeFromPackage = data.getString(COME_FROM_PACKAGE_NAME);
        }
        initViews();
    }

    /**
     * Init all the views for the player
     */
    private void initViews() {
        // The view gets the application context, while the controller, receiver and screen-on
        // handling use the given context, which setScreenOn2 needs to be an Activity.
        videoView = new TextureVideoView(context.getApplicationContext());
        videoView.setOnPreparedListener(this);
        videoView.setOnErrorListener(this);
        videoView.setOnCompletionListener(this);
        videoView.setOnInfoListener(this);

        controllerLayout = new FullScreenController(context, this);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        // The video view is added before the controller, so the controller is drawn on top of it.
        container.addView((View) videoView, params);

        container.addView(controllerLayout, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        IntentFilter filter = new IntentFilter();
        filter.addAction(VIDEO_ACTION_NEARLY_END);
        filter.addAction(VIDEO_ACTION_PAUSE);
        filter.addAction(VIDEO_ACTION_START);
        // Each registration here is balanced only by destroy, so every instance must be destroyed
        // once.
        context.registerReceiver(progressReceiver, filter);
    }

    /**
     * Set the uri for the player
     */
    public void setVideoUri(Uri uri) {
        Logger2.debug("MoviePlayer", "video setPlayUri: " + uri);
        this.playUri = uri;
        // The loading indicator stays up until onInfo reports rendering start and calls
        // onBeginPlay.
        videoView.setVideoURI(uri);
        controllerLayout.showLoading();
    }

    /**
     * Set the share content
     */
    public void setShareContent2(String content) {
        this.shareContent = content;
        Logger2.debug("MoviePlayer", "video setShareContent() mShareContent" + this.shareContent);
    }

    /**
     * Set the title of the video
     */
    public void setVideoTitle(String title) {
        if (controllerLayout != null) {
            controllerLayout.setVideoTitle(title);
        }
        this.videoTitle = title;
    }

    public void setVideoCp(String cp) {
        this.videoCp = cp;
    }

    /**
     * Start playing the video
     */
    @Override
    public void start() {
        // Clearing hasError lets a later completion show the completion UI again. A finished video
        // is rewound to 0 before start so that replay begins from the beginning.
        hasError = false;
        if (this.videoView != null) {
            if (completed) {
                videoView.seekTo(0);
            }
            videoView.start();
        }

        setScreenOn2(keepScreenOn);
        controllerLayout.showPlaying();
        completed = false;
    }

    /**
     * Pause the video
     */
    @Override
    public void pause() {
        if (videoView != null) {
            videoView.pause();
        }

        // Pausing always drops the keep-screen-on flag, whatever keepScreenOn says.
        setScreenOn2(false);
    }

    @Override
    public void stop() {
        if (videoView != null) {
            videoView.stopPlayback();
        }
    }

    @Override
    public void retry() {

    }

    @Override
    public void release() {
        if (videoView != null) {
            videoView.suspend();
        }
    }

    @Override
    public int getDuration() {
        // Returns 0 once destroy has nulled videoView.
        return videoView != null ? videoView.getDuration() : 0;
    }

    @Override
    public int getCurrentPosition() {
        return videoView != null ? videoView.getCurrentPosition() : 0;
    }

    @Override
    public void seekTo(int position) {
        if (videoView != null) {
            videoView.seekTo(position);
        }
    }

    @Override
    public boolean isVideoPause() {
        return false;
    }

    @Override
    public boolean isPlaying() {
        return videoView != null && videoView.isPlaying();
    }

    @Override
    public boolean isInPlaybackState() {
        return videoView != null;
    }

    @Override
    public Uri getPlayUri() {
        return playUri;
    }

    @Override
    public String getShareContent() {
        return shareContent;
    }

    @Override
    public String getVideoCp() {
        return videoCp;
    }

    @Override
    public void switchToFull(boolean status) {
        // The duration is sent in seconds, for example 95000 ms becomes 95. setVideoUri must have
        // been called first, because playUri.toString() is used. The extra keys match those
        // VideoWindowActivity.setupPlayer reads, so the new screen starts at the current position.
        if (ReportUtil.sIsPlayStateFlag) {
            ReportUtil.overseaVideoFullMz(context, status, videoId, videoTitle,
                    getDuration() / 1000, getVideoCp());
        }
        Intent intent = new Intent();
        intent.putExtra("VideoPlayUrl", playUri.toString());
        intent.putExtra("VideoPlayType", "browser");
        intent.putExtra("VideoPlayTitle", videoTitle);
        intent.putExtra("VideoCurrentPosition", getCurrentPosition());
        intent.putExtra("VideoShareContent", shareContent);
        intent.putExtra("VideoCP", videoCp);
        // Ordinal values: GAME_PLAYER 0, BROWSER_PLAYER 1, OVERSEA_PLAYER 2.
        intent.putExtra("source", playerType.ordinal());
        VideoPlayerHelper.startVideoWindowActivity(context, intent);
    }

    /**
     * Keep or cancel to keep the screen on
     */
    public void setScreenOn2(boolean isOn) {
        Logger2.debug("MoviePlayer", "video setScreenOn() isOn: " + isOn);
        // For a non-Activity context this does nothing.
        if (context instanceof Activity) {
            if (isOn) {
                ((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                ((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
    }

    /**
     * Resume the playing after user return to the player
     */
    public void resumePlayback() {

        // The saved position is restored first. Offline, only a tip is shown. For GAME_PLAYER on a
        // mobile network, a click-to-play tip is shown and nothing starts. For GAME_PLAYER paused
        // by the user, it stays paused. Otherwise playback starts. OVERSEA_PLAYER does only the
        // seek and the offline tip, and leaves pausedByUser set.
        if (savedPosition != 0) {
            videoView.seekTo(savedPosition);
        }
        if (!CommonUtil.isNetworkConnected(context)) {
            controllerLayout.showPlayVideoTip(context.getResources().getString(R.string.vp_network_unavailable), false);
        } else {
            if (playerType != PlayerType.OVERSEA_PLAYER) {
                if (CommonUtil.isMobileNet(context) && playerType == PlayerType.GAME_PLAYER) {
                    controllerLayout.showPlayVideoTip(context.getResources().getString(R.string.vp_use_mobile_clickplay), true);
                } else {
                    if (pausedByUser && playerType == PlayerType.GAME_PLAYER) {
                        pause();
                        controllerLayout.showPaused();
                        controllerLayout.onResume();
                    } else {
                        start();
                        // Right after start the view may still be buffering, so loading is shown
                        // until it actually plays.
                        if (!videoView.isPlaying()) {
                            controllerLayout.showLoading();
                        }
                        controllerLayout.onResume();
                    }
                }
                pausedByUser = false;
            }
        }
    }

    /**
     * Pause the video and save the current position at the video view.
     */
    public void savePositionAndPause() {
        // The report runs before pause so its end point is the position at the moment of leaving.
        reportPlayback();
        pausedByUser = true;
        // After completion 0 is saved instead of the end position, so the next resume does not
        // seek.
        savedPosition = completed ? 0 : videoView.getCurrentPosition();
        if (videoId != null && !videoId.equals("")) {
            positionMap.put(videoId, savedPosition);
        }
        pause();
        controllerLayout.showPaused();
        controllerLayout.onPause();
    }

    /**
     * Report the playback data
     */
    public void reportPlayback() {
        int start = startPosition;
        // For example, a 120000 ms video paused at 45000 reports end=45000 and duration=120000. A
        // completed one reports end=duration.
        int end = completed ? endPosition : videoView.getCurrentPosition();
        int duration = endPosition;

        Logger2.debug("MoviePlayer", "video report() start:" + start + " end:" + end + " duration:" + duration);
        if (duration != 0) {
            String imei = Utils.getPhoneIMEI(context.getApplicationContext());
            String appVersion = Utils.getAppVersionCode(context.getApplicationContext());
            String preFrom = context.getString(R.string.player_pre_from_page);
            String from = context.getString(R.string.player_from_page);
            String videoUrl = playUri.toString();
            // The vendor is 2 for GAME_PLAYER and 3 for the other types.
            int vendor = playerType == PlayerType.GAME_PLAYER ? 2 : 3;
            ReportUtil.getMZUserDataReportSync(imei, start, end, appVersion, preFrom, from, videoUrl,
                    duration, System.currentTimeMillis(), vendor, null);

            //send duration to refer package
            if (referPackage != null && playerType != PlayerType.GAME_PLAYER && !comeFromPackage.equals("com.android.browser")) {
                ReportUtil.getMZUserDataReportSync(referPackage, start / 1000, end / 1000, duration / 1000, null);
            }
        }
    }

    /**
     * Destroy the instance and the video player shouldn't be used any more.
     */
    public void destroy() {
        // The receiver is unregistered and playback stopped before the fields are nulled, since
        // both steps need context and videoView.
        context.unregisterReceiver(progressReceiver);
        videoView.stopPlayback();
        controllerLayout.onDestroy();
        videoView = null;
        context = null;
    }

    /**
     * Handle the screen orientation changes
     */
    public void onConfigurationChanged(Configuration newConfig){
        if (controllerLayout != null) {
            // true only for landscape; portrait and undefined orientations both pass false.
            controllerLayout.onConfigurationChanged(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * MediaPlayer OnCompletionListener
     */
    @Override
    public void onCompletion() {
        Logger2.debug("MoviePlayer", "video onCompletion() ");
        // The completion UI is skipped if an error occurred since the last start, so the error tip
        // stays visible. The nearly-end listener is still called.
        completed = true;
        if (!hasError) {
            controllerLayout.onComplete(false);
        }
        if (nearlyEndListener != null) {
            nearlyEndListener.onNearlyEnd();
        }
    }

    /**
     * MediaPlayer OnErrorListener
     */
    @Override
    public boolean onError(int what, int extra) {
        String hint = null;
        hasError = true;
        Logger2.error("MoviePlayer", "video onError what=" + what + " extra: " + extra);
        // Codes outside these lists show no tip, but hasError is still set and true is returned.
        if (-1004 == what
                || -1007 == what
                || 200 == what
                || 100 == what
                || -110 == what) {
            hint = context.getResources().getString(R.string.vp_video_error_click_to_exit);
        } else if (-1010 == what) {
            hint = context.getResources().getString(R.string.vp_video_error_click_to_exit);
        }

        if (hint != null) {
            controllerLayout.showPlayVideoTip(hint, true);
        }
        return true;
    }

    /**
     * MediaPlayer OnPreparedListener
     * when video is prepared, second the width and height of the video through the
     * listener's invoking
     */
    @Override
    public void onPrepared(int width, int height) {
        // A video wider than tall counts as landscape; for example 1920x1080 gives true, and a
        // square 720x720 gives false.
        controllerLayout.onPrepare(width > height);
    }

    /**
     * MediaPlayer OnInfoListener
     */
    @Override
    public boolean onInfo(int what, int extra) {
        Logger2.debug("MoviePlayer", "video onInfo() what =" + what + " extra = " + extra);
        // Buffering start and end toggle the controller's buffering state. Rendering start stores
        // the duration into endPosition, which enables reportPlayback, and hides a video_thumb
        // view if the container holds one. false is always returned.
        if (MediaPlayer.MEDIA_INFO_BUFFERING_START == what) {
            controllerLayout.onBuffering();
        } else if (MediaPlayer.MEDIA_INFO_BUFFERING_END == what) {
            controllerLayout.onBufferingEnd();
        } else if (MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START == what) {
            Logger2.debug("MoviePlayer", "video onInfo() rendering time= " + (System.currentTimeMillis() - renderStartTime));
            if (videoView != null) {
                endPosition = videoView.getDuration();
            }
            controllerLayout.onBeginPlay(true);
            if (container != null) {
                View img = container.findViewById(R.id.video_thumb);
                if (img != null) {
                    img.setVisibility(View.GONE);
                }
            }
        }
        return false;
    }

    /**
     * Subtracted from the current time in the rendering-start log line of onInfo.
     */
    long renderStartTime = 0;
}
