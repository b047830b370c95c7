/*
 * Wraps a video view and a playback controller into one player that a host screen drives through
 * lifecycle calls. The constructor picks the view by player and media type, registers this object
 * as its prepared, error, completion and info listener, and adds both views to the root only in
 * full-screen mode. setPlayPath starts a video; onPause and removeMoviePlayer store its position
 * per id so a later setPlayPath with start time 0 resumes there. Reports use mStartTime, the
 * current or completed end position, and the duration captured at first render. onDestroy must
 * come last: it nulls the view and context.
 */
package com.meizu.media.video.plugin.player;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.meizu.flymelab.app.widget.player.controller.FullScreenController;
import com.meizu.media.video.plugin.player.browser.BrowserVideoController;
import com.meizu.media.video.plugin.player.browser.VideoPresenter;
import com.meizu.media.video.plugin.player.utils.CommonUtil;
import com.meizu.media.video.plugin.player.utils.report.ReportUtil;
import com.meizu.media.video.plugin.player.utils.report.Utils;
import com.meizu.sharewidget.activity.ShareViewGroupActivity;

import java.util.HashMap;

public class MoviePlayer implements IBaseVideoView.OnCompletionListener,
		IBaseVideoView.OnErrorListener, IBaseVideoView.OnInfoListener ,
		IBaseVideoView.OnPreparedListener, IMediaPlayerControl{
	private static final String TAG = "MoviePlayer";
	public static final String VIDEO_ACTION_PAUSE = "video_action_pause";
	public static final String VIDEO_ACTION_START = "video_action_start";
	public static final String VIDEO_ACTION_NEARLY_END = "video_action_nearly_end";
	
	private Context mContext;
	private View.OnClickListener mShareListener;
	private OnNearlyCompleteListener mNearlyCompleteListener;

	private String mShareContent;
	private String mVideoFrom;
	private String mVideoTitle;
	private String mPlayTimeReportUrl;
	private Uri mUri;
	private PlayerType mPlayerType;
	private MediaPlayerType mMediaPlayerType;
	private IBaseVideoView mVideoView;
	private BaseControllerLayout mController;
	/**
	 * Last known position in ms for each video id, kept only in memory for this player's lifetime
	 * and read back by getHistoryPosition.
	 */
	private HashMap<String, Integer> mPositionHashMap = new HashMap<String, Integer>();
	private int mStartTime;
	/**
	 * Set from the view only when rendering starts in onInfo and reset to 0 by setPlayPath; report
	 * sends nothing while it is 0.
	 */
	private int mDuration;
	/**
	 * Captured by onPause and sought to by onResume; it is not cleared after a resume, so each
	 * later onResume seeks back to it until another onPause overwrites it.
	 */
	private int mResumeTime = 0;
	/**
	 * Set by onPause and cleared by onResume for non-oversea players; lets a game player come back
	 * paused instead of starting on its own.
	 */
	private boolean mHavePause = false;
	/**
	 * True from onCompletion until the next start or setPlayPath; makes start rewind to 0 and
	 * makes saved and reported end positions use 0 or the full duration.
	 */
	private boolean mIsComplete;
	/**
	 * Set by onError and cleared by start, so a completion that follows an error does not show the
	 * controller's completion state.
	 */
	private boolean mError = false;
	private String mCurrentId;
	private boolean mIsFullScreen;
	private RelativeLayout mRootView;
	/**
	 * Defaults to the browser package; report compares against the same string to pick the channel
	 * label and to skip the second report.
	 */
	private String mFromPackageName = "com.android.browser";

	public enum PlayerType{
		GAME_PLAYER,
		BROWSER_PLAYER,
		OVERSEA_PLAYER
	}

	public enum MediaPlayerType{
		MEDIA_PLAYER,
		NMD_PLAYER
	}

	public MoviePlayer(Context context, RelativeLayout rootView, boolean isFullScreen,
                       PlayerType playerType, MediaPlayerType mediaPlayerType, Bundle bundle) {
		mContext = context;
		mRootView = rootView;
		mIsFullScreen = isFullScreen;
		mPlayerType = playerType;
		mMediaPlayerType = mediaPlayerType;
		Log.d(TAG, "video MoviePlayer() type=" + mPlayerType.toString());

		if(bundle != null && bundle.containsKey("come_from_package_name")) {
			mFromPackageName = bundle.getString("come_from_package_name");
		}
		initPlayer();
	}

	/**
	 * Saves the position and reports before tearing down, then detaches view and controller from
	 * whatever parent they have, so this works whether they sit in the first root or one set by
	 * changeRootView; playback stops only if the view has a parent.
	 */
	public void removeMoviePlayer() {
		Log.d(TAG, "video removeMoviePlayer() ");
		saveHistoryEntry();
		// isInPlaybackState is true whenever the view exists, so this clears keep-screen-on unless
		// onDestroy has run.
		if (isInPlaybackState()) {
			setScreenOn(false);
		}
		if(mVideoView != null && ((View) mVideoView).getParent() != null) {
			mVideoView.stopPlayback();
			((ViewGroup) ((View) mVideoView).getParent()).removeView((View) mVideoView);
		}
		if(mController != null && mController.getParent() != null) {
			((ViewGroup) mController.getParent()).removeView(mController);
		}
	}

	/**
	 * removeMoviePlayer stops playback, so after re-attaching the caller must start the video
	 * again; index 0 puts the video view beneath the controller and any other children.
	 */
	public void changeRootView(RelativeLayout rootView) {
		mRootView = rootView;
		removeMoviePlayer();
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		mRootView.addView((View) mVideoView, 0, params);
		mRootView.addView((View) mController, new ViewGroup.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
	}
	
	/**
	 * A game player always gets the surface view, whatever the media type; outside full-screen the
	 * browser controller is created but not added to the root here.
	 */
	private void initPlayer() {
		if(mPlayerType == PlayerType.GAME_PLAYER)
			mVideoView = new SurfaceVideoView(mContext.getApplicationContext());
		else if(mMediaPlayerType == MediaPlayerType.NMD_PLAYER)
			mVideoView = new TextureNmdVideoView(mContext.getApplicationContext());
		else
			mVideoView = new TextureVideoView(mContext.getApplicationContext());
		mVideoView.setOnPreparedListener(this);
		mVideoView.setOnErrorListener(this);
		mVideoView.setOnCompletionListener(this);
		mVideoView.setOnInfoListener(this);
		if(mIsFullScreen) {
			if(mPlayerType == PlayerType.GAME_PLAYER)
				mController = new GameVideoController(mContext, mVideoView);
			else
				mController = new FullScreenController(mContext, this);

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			mRootView.addView((View) mVideoView, params);
			mRootView.addView((View) mController, new ViewGroup.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		} else {
			mController = new BrowserVideoController(mContext, this, mPlayerType);
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction(VIDEO_ACTION_NEARLY_END);
		filter.addAction(VIDEO_ACTION_PAUSE);
		filter.addAction(VIDEO_ACTION_START);
		// Unregistered only in onDestroy, so each player built must be destroyed once.
		mContext.registerReceiver(mBroadcastReceiver, filter);


		// Runs after the controller exists, so the listener reaches it; clicks do nothing unless
		// this is an oversea player with share content set.
		setShareListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mPlayerType == PlayerType.OVERSEA_PLAYER && !TextUtils.isEmpty(mShareContent)) {
					Intent intent = new Intent(mContext, ShareViewGroupActivity.class);
					intent.putExtra(Intent.EXTRA_TEXT, mShareContent);
					intent.putExtra("IS_HIDE_SUMMARY",true);
					intent.setAction(Intent.ACTION_SEND);
					intent.setType("text/*");
					mContext.startActivity(intent);
					ReportUtil.overseaShareVideoMz(mContext, mVideoTitle,
							String.valueOf(getDuration()/1000), mVideoFrom);
				}
			}
		});
	}

	public BaseControllerLayout getController() {
		return mController;
	}
	
	public void setGameInfo(String packagename) {
		if(mController != null)
			mController.setupGameInfoUI(packagename);
	}
	
	public void setPlayPath(String id, String path, int startTime, String reportUrl) {
		Log.d(TAG, "setPlayPath() called with:" + " path = [" + path + "]");
		mCurrentId = id;
		// Clearing the duration keeps report silent for the new path until its first frame
		// renders.
		mDuration = 0;
 		startPlayTime = System.currentTimeMillis();
		if (path != null && mVideoView != null) {
			// a new path has not completed yet
			mIsComplete = false;
			mVideoView.setVideoPath(path);
			mUri = Uri.parse(path);
			mPlayTimeReportUrl = reportUrl;
			// A start time of 0 means resume from history: if id "a" was saved at 42000 ms the
			// seek goes to 42000; an unknown id seeks to 0.
			if(startTime != 0)
				mStartTime = startTime;
			else
				mStartTime = getHistoryPosition(mCurrentId);
			mVideoView.seekTo(mStartTime);
			
			mController.setProgress();
		} 
		
		// A null path stops any current playback and shows the exit-on-click error tip instead.
		if(path == null) {
			if(mVideoView != null)
				mVideoView.stopPlayback();
			if(mController != null && mContext != null) {
				mController.showPlayVideoTip(mContext.getResources().getString(R.string.vp_video_error_click_to_exit), true);
			}
		}
	}
	
	/**
	 * Unlike setPlayPath this leaves mCurrentId, mStartTime and mDuration as they were, so history
	 * and reports still refer to the previous path.
	 */
	public void setPlayUri(Uri uri) {
		Log.d(TAG, "video setPlayUri: " + uri);
		mUri = uri;
		mVideoView.setVideoURI(uri);
		mController.showLoading();
	}

	public void setShareContent(String content){
		mShareContent = content;
		Log.d(TAG, "video setShareContent() mShareContent" + mShareContent);
	}
	
	public void setVideoTitle(String title) {
		if(mController != null)
			mController.setVideoTitle(title);
		mVideoTitle = title;
	}

	public void setShareListener(View.OnClickListener listener) {
		if(mController != null)
			mController.setShareClickListener(listener);
	}
	
	public void setVideoFrom(String videoFrom) {
		mVideoFrom = videoFrom;
	}
	
	@Override
	public void start() {
		mError = false;
		if (mVideoView != null) {
			// After a completion the view sits at the end, so it is rewound before starting again.
			if (mIsComplete)
				mVideoView.seekTo(0);
			mVideoView.start();
		}
		setScreenOn(true);
		mController.showPlaying();
		mIsComplete = false;
	}

	@Override
	public void pause() {
		if (mVideoView != null)
			mVideoView.pause();
		setScreenOn(false);
	}

	@Override
	public void stop() {
		if (mVideoView != null)
			mVideoView.stopPlayback();
	}

	@Override
	public void retry() {
	}

	@Override
	public void release() {
		if (mVideoView != null)
			mVideoView.suspend();
	}

	@Override
	public int getDuration() {
		// Returns 0 once onDestroy has nulled the view.
		return (mVideoView != null) ? mVideoView.getDuration() : 0;
	}

	@Override
	public int getCurrentPosition() {
		return (mVideoView != null) ? mVideoView.getCurrentPosition() : 0;
	}

	@Override
	public void seekTo(int msec) {
		if (mVideoView != null)
			mVideoView.seekTo(msec);
	}

	@Override
	public boolean isVideoPause() {
		return false;
	}

	@Override
	public boolean isPlaying() {
		return (mVideoView != null) ? mVideoView.isPlaying() : false;
	}

	@Override
	public boolean isInPlaybackState() {
		return (mVideoView != null);
	}

	@Override
	public Uri getPlayUri() {
		return mUri;
	}

	@Override
	public String getShareContent() {
		return mShareContent;
	}

	@Override
	public String getVideoCp() {
		return mVideoFrom;
	}
	
	/**
	 * Hands the URL, title, current position, share text and source to a new window; source is the
	 * player type's ordinal, e.g. BROWSER_PLAYER gives 1. mUri must already be set.
	 */
	@Override
	public void switchToFull(boolean isNeedTransition) {
		if(ReportUtil.sIsPlayStateFlag) {
			ReportUtil.overseaVideoFullMz(mContext, isNeedTransition, mCurrentId, mVideoTitle,
					getDuration()/1000, getVideoCp());
		}
		Intent intent = new Intent();
		intent.putExtra("VideoPlayUrl", mUri.toString());
		intent.putExtra("VideoPlayType", "browser");
		intent.putExtra("VideoPlayTitle", mVideoTitle);
		intent.putExtra("VideoCurrentPosition", getCurrentPosition());
		intent.putExtra("VideoShareContent", mShareContent);
		intent.putExtra("VideoCP", mVideoFrom);
		intent.putExtra("source", mPlayerType.ordinal());
		VideoPlayerHelper.startVideoWindowActivity(mContext, intent);
	}
	
	public void setScreenOn(boolean on) {
		Log.d(TAG, "video setScreenOn() isOn: " + on);
		// Only an Activity context has a window to flag; any other context leaves the screen
		// setting alone.
		if(mContext instanceof Activity) {
			if (on)
				((Activity)mContext).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			else
				((Activity)mContext).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	} 
	
	public void onResume() {
		// Restores the position taken in onPause before deciding whether to play.
		if (mResumeTime != 0) {
			mVideoView.seekTo(mResumeTime);
		}
    	// With no network only a tip is shown and playback is not started.
    	if(!CommonUtil.isNetworkConnected(mContext)) {
				mController.showPlayVideoTip(mContext.getResources().getString(R.string.vp_network_unavailable), false);
   	   	 } else {
    		// Oversea players skip auto-play here and keep mHavePause set.
    		if (mPlayerType != PlayerType.OVERSEA_PLAYER) {
				// A game on mobile data waits for a tap rather than using data on its own.
				if (CommonUtil.isMobileNet(mContext) && mPlayerType == PlayerType.GAME_PLAYER)
					mController.showPlayVideoTip(mContext.getResources().getString(R.string.vp_use_mobile_clickplay), true);
				else if (mHavePause && mPlayerType == PlayerType.GAME_PLAYER) {
					pause();
					mController.showPaused();
					mController.onResume();
				} else {
					start();
					// The start may not take effect at once, so a loading state covers the gap
					// until playback begins.
					if(!mVideoView.isPlaying())
						mController.showLoading();
					mController.onResume();
				}
				mHavePause = false;
			}
    	 }
	}
	
	private void saveHistoryEntry() {
		if(mPositionHashMap != null && mVideoView != null && mCurrentId != null && !mCurrentId.equals("")) {
			// A finished video is stored as 0 so the next play of that id starts from the
			// beginning.
			int position = mIsComplete ? 0 : mVideoView.getCurrentPosition();
			mPositionHashMap.put(mCurrentId, position);
 		}
		report();
	}

	private int getHistoryPosition(String id) {
		int position = 0;
		if(mPositionHashMap != null && id != null && !id.equals("") && mPositionHashMap.containsKey(id)) {
			position = mPositionHashMap.get(id);
		}
		return position;
	}
	
	/**
	 * Reporting comes first so the end position is read before the view is paused.
	 */
	public void onPause() {		
		report();
		
		mHavePause = true;
		mResumeTime = mIsComplete ? 0 : mVideoView.getCurrentPosition();
		if(mCurrentId != null && !mCurrentId.equals(""))
			mPositionHashMap.put(mCurrentId, mResumeTime);
		
		pause();
		mController.showPaused();
		mController.onPause();
	}

	/**
	 * Example: mStartTime 10000, current 40000, mDuration 120000 gives a first report of 10000 to
	 * 40000 ms over 120000 and, where sent, a second of 10 to 40 over 120 seconds.
	 */
	public void report() {	
		int startTime = mStartTime;
		int endTime = mIsComplete ? mDuration : mVideoView.getCurrentPosition();
		int duration = mDuration;

		Log.d(TAG, "video report() start:" +startTime+" end:"+endTime+" duration:"+duration);

		if(duration != 0) {
			String phoneIMEI = Utils.getPhoneIMEI(mContext.getApplicationContext());
			String version = Utils.getAppVersionCode(mContext.getApplicationContext());
			// Game players get one fixed label; players opened from the browser package get
			// another; others use VideoPresenter.sNewsFromPage when set and a fixed fallback label
			// otherwise.
			String channel = mPlayerType == PlayerType.GAME_PLAYER ? "游戏" : ("com.android.browser".equals(mFromPackageName) ? "浏览器短视频列表页" :
					(!TextUtils.isEmpty(VideoPresenter.sNewsFromPage) ? VideoPresenter.sNewsFromPage : "资讯短视频列表页"));
			String videocode = "播放页";
			String videoid = mUri.toString();
			// Play type 2 marks game playback and 3 everything else.
			int playtype = mPlayerType == PlayerType.GAME_PLAYER ? 2 : 3;
			ReportUtil.getMZUserDataReportSync(phoneIMEI, startTime, endTime, version, channel,
					videocode, videoid, duration, System.currentTimeMillis(), playtype, null);

			// The second report goes to the URL given in setPlayPath, for non-game players opened
			// from another package; integer division truncates, so 40999 ms becomes 40.
			if (mPlayTimeReportUrl != null && mPlayerType != PlayerType.GAME_PLAYER && !mFromPackageName.equals("com.android.browser")) {
				ReportUtil.getMZUserDataReportSync(mPlayTimeReportUrl, startTime / 1000, endTime / 1000,
						duration / 1000, null);
			}
		}
	}
	
	/**
	 * After this, getters return 0, but methods that use mVideoView or mContext directly will
	 * fail.
	 */
	public void onDestroy() {
		mContext.unregisterReceiver(mBroadcastReceiver);

		mVideoView.stopPlayback();
		mController.onDestroy();

		mVideoView = null;
		mContext = null;
	}
	
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.d(TAG, "video onReceive() action = " + action);
			if(action.equals(VIDEO_ACTION_NEARLY_END)) {
				if(mNearlyCompleteListener != null)
					mNearlyCompleteListener.onNearlyComplete();
			}else if(action.equals(VIDEO_ACTION_START)){
				// Status is sent only while the report flag is on: true for a start broadcast,
				// false for a pause broadcast.
				if (ReportUtil.sIsPlayStateFlag)
				ReportUtil.overseaVideoStatusMz(mContext, true, mCurrentId, mVideoView.getDuration(),
						mVideoView.getCurrentPosition(), mVideoTitle, mVideoFrom);
			}else if(action.equals(VIDEO_ACTION_PAUSE)){
				if (ReportUtil.sIsPlayStateFlag)
				ReportUtil.overseaVideoStatusMz(mContext, false, mCurrentId, mVideoView.getDuration(),
						mVideoView.getCurrentPosition(), mVideoTitle, mVideoFrom);
			}
		}
	};	
	
	public void onConfigurationChanged(Configuration newConfig) {
		if (mController != null)
			mController.onConfigurationChanged(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
	}
	
	public interface OnNearlyCompleteListener{
		public void onNearlyComplete();
	}

	public interface OnShareClickListener{
		public void onShare();
	}

	public void setOnNearlyCompleteListener(OnNearlyCompleteListener listener) {
		mNearlyCompleteListener = listener;
	}

	/**
	 * Set in setPlayPath and read in onInfo to log the time to the first rendered frame.
	 */
	long startPlayTime = 0;

	@Override
	public void onCompletion() {
		Log.d(TAG, "video onCompletion() ");
		mIsComplete = true;
		if(!mError)
			mController.onComplete(false);
		if(mNearlyCompleteListener != null)
			mNearlyCompleteListener.onNearlyComplete();
	}

	@Override
	public boolean onError(int what, int extra) {
		// Returning true marks the error as handled for the view.
		mError = true;
		Log.e(TAG, "video onError what=" + what + " extra: " + extra);
		String errorTip = null;
		
		// Any other code shows no tip.
		if(what == MediaPlayer.MEDIA_ERROR_IO || what == MediaPlayer.MEDIA_ERROR_MALFORMED|| what == MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK || what == MediaPlayer.MEDIA_ERROR_SERVER_DIED || what == MediaPlayer.MEDIA_ERROR_TIMED_OUT) {
			errorTip = mContext.getResources().getString(R.string.vp_video_error_click_to_exit);
		} else if(what == MediaPlayer.MEDIA_ERROR_UNSUPPORTED) {
			errorTip = mContext.getResources().getString(R.string.vp_video_error_click_to_exit);
		}
		if(errorTip != null)
			mController.showPlayVideoTip(errorTip, true);
		return true;
	}

	@Override
	public void onPrepared(final int width, final int height) {
		// A square video counts as portrait: 1280x720 is landscape, 720x720 is not.
		boolean isLandScape = width > height;
		mController.onPrepare(isLandScape);
	}	
	
	@Override
	public boolean onInfo(int what, int extra) {
		Log.d(TAG, "video onInfo() what =" + what + " extra = " + extra);
        if (MediaPlayer.MEDIA_INFO_BUFFERING_START == what) {
            mController.onBuffering();
        } else if (MediaPlayer.MEDIA_INFO_BUFFERING_END == what) {
            mController.onBufferingEnd();
        } else if (MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START == what) {
			Log.d(TAG, "video onInfo() rendering time= " + (System.currentTimeMillis() - startPlayTime));
			if (mVideoView != null) {
				// The duration is only reliable once frames render, which is why report waits for
				// this value.
				mDuration = mVideoView.getDuration();
			}
            mController.onBeginPlay(true);

			if (mRootView != null) {
				// The placeholder thumbnail, looked up in the root, is hidden once the first frame
				// shows.
				View thumb = mRootView.findViewById(R.id.video_thumb);
				if (thumb != null)
					thumb.setVisibility(View.GONE);
			}
        }
		// Returning false leaves the info unhandled, so other handling still runs.
		return false;
	}
}
