/*
 * Builds all its views in code in the constructor, then reacts to lifecycle calls from its owner.
 * onBeginPlay and onResume start a once-a-second progress loop, onComplete and onPause stop it,
 * and onDestroy clears everything pending. Both timers run on one main-looper handler, so every
 * view change happens on the UI thread. Progress maps the player's millisecond position onto a 0
 * to 10000 seek bar, and back again when the user lets go of the thumb.
 */
package com.meizu.media.video.plugin.player.browser;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.meizu.media.video.plugin.player.BaseControllerLayout;
import com.meizu.media.video.plugin.player.IMediaPlayerControl;
import com.meizu.media.video.plugin.player.MoviePlayer;
import com.meizu.media.video.plugin.player.R;
import com.meizu.media.video.plugin.player.utils.CommonUtil;

/**
 * The overlay of a video playing inside the list: a bar with play/pause, the time, a seek bar, a
 * full-screen button and, for the oversea list, a share button; a spinner while loading and a
 * tip that retries when tapped. A tap on the video shows or hides the bar, which hides itself
 * after a while.
 */
public class BrowserVideoController extends BaseControllerLayout {
    /**
     * How long the bar stays up after showController before hideBar hides it.
     */
    private static final long HIDE_DELAY_MS = 3000;
    private static final long PROGRESS_INTERVAL_MS = 1000;
    /**
     * Positions are held as ten-thousandths of the duration, which is finer than percent on long
     * videos.
     */
    private static final int SEEK_MAX = 10000;

    private final IMediaPlayerControl player;
    /**
     * Bound to the main looper, so the runnables touch views on the UI thread wherever they were
     * posted from.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final LinearLayout bar;
    private final ImageButton playButton;
    private final TextView time;
    private final SeekBar seekBar;
    private final Button shareButton;
    private final ProgressBar loading;
    private final TextView tip;
    private final Runnable hideBar = new Runnable() {
        @Override
        public void run() {
            hideController();
        }
    };
    /**
     * Removing itself before reposting keeps a single copy queued, so repeated posts from
     * onBeginPlay and onResume never stack into several loops.
     */
    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            setProgress();
            handler.removeCallbacks(this);
            handler.postDelayed(this, PROGRESS_INTERVAL_MS);
        }
    };

    public BrowserVideoController(Context context, IMediaPlayerControl player, MoviePlayer.PlayerType type) {
        super(context);
        this.player = player;
        bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(0x80000000);
        playButton = new ImageButton(context);
        playButton.setBackground(null);
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon switches to paused here at once; the pause icon for playing only comes
                // when the owner calls onBeginPlay.
                if (BrowserVideoController.this.player.isPlaying()) {
                    BrowserVideoController.this.player.pause();
                    showPaused();
                } else {
                    BrowserVideoController.this.player.start();
                }
                // In both branches the bar is refreshed and its hide timer restarted.
                showController();
            }
        });
        time = new TextView(context);
        time.setTextColor(Color.WHITE);
        seekBar = new SeekBar(context);
        seekBar.setMax(SEEK_MAX);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Keeps the bar up while the thumb is dragged; showController on release starts
                // the timer again.
                handler.removeCallbacks(hideBar);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Converts progress back to ms in long arithmetic. For example, a 7,200,000 ms
                // duration at progress 2,500 gives 7,200,000 × 2,500 / 10,000 = 1,800,000 ms; in
                // int the product 18,000,000,000 would overflow.
                BrowserVideoController.this.player.seekTo(
                        (int) ((long) BrowserVideoController.this.player.getDuration() * seekBar.getProgress() / SEEK_MAX));
                showController();
            }
        });
        Button fullButton = new Button(context);
        fullButton.setText("Full");
        fullButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                BrowserVideoController.this.player.switchToFull(true);
            }
        });
        shareButton = new Button(context);
        shareButton.setText(R.string.vp_share);
        // Shown only for OVERSEA_PLAYER; setShareClickListener supplies what it does.
        shareButton.setVisibility(type == MoviePlayer.PlayerType.OVERSEA_PLAYER ? VISIBLE : GONE);
        bar.addView(playButton);
        bar.addView(time);
        // Zero width with weight 1 gives the seek bar whatever width the time and buttons leave.
        bar.addView(seekBar, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        bar.addView(shareButton);
        bar.addView(fullButton);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        loading = new ProgressBar(context);
        loading.setVisibility(GONE);
        addView(loading, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        tip = new TextView(context);
        tip.setTextColor(Color.WHITE);
        tip.setVisibility(GONE);
        tip.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                tip.setVisibility(GONE);
                BrowserVideoController.this.player.start();
            }
        });
        addView(tip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Starts with the play icon and the bar hidden until a tap or showController.
        showPaused();
        hideController();
    }

    @Override
    public void setShareClickListener(OnClickListener l) {
        shareButton.setOnClickListener(l);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the up event toggles the bar. Every event returns true, so the down that begins a
        // tap is consumed and the matching up arrives here.
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            if (bar.getVisibility() == VISIBLE) {
                hideController();
            } else {
                showController();
            }
        }
        return true;
    }

    @Override
    public void onComplete(boolean isGamePlay) {
        // Stops the loop and pins the bar at its end, whatever the last position reading was.
        handler.removeCallbacks(progressUpdater);
        seekBar.setProgress(SEEK_MAX);
        showPaused();
        showController();
        // showController above starts the hide timer, and removing it here keeps the bar up after
        // the video ends.
        handler.removeCallbacks(hideBar);
    }

    @Override
    public void onPrepare(boolean isGamePlay) {
        // Shows the time text once the player is ready, before any playback.
        setProgress();
    }

    @Override
    public void onBeginPlay(boolean isGamePlay) {
        hideLoading();
        showPlaying();
        // The loop's first update runs at once, then every PROGRESS_INTERVAL_MS.
        handler.post(progressUpdater);
    }

    @Override
    public void hideController() {
        // Cancels any pending auto-hide so it cannot fire after this hide.
        handler.removeCallbacks(hideBar);
        bar.setVisibility(GONE);
    }

    @Override
    public void showController() {
        // Refreshes first, so the bar never appears with a stale time.
        setProgress();
        bar.setVisibility(VISIBLE);
        handler.removeCallbacks(hideBar);
        // Removing then posting restarts the countdown on every show instead of keeping the
        // earliest one.
        handler.postDelayed(hideBar, HIDE_DELAY_MS);
    }

    @Override
    public void hideLoading() {
        loading.setVisibility(GONE);
    }

    @Override
    public void showLoading() {
        // The retry tip and the spinner are never shown together.
        tip.setVisibility(GONE);
        loading.setVisibility(VISIBLE);
    }

    @Override
    public void showPaused() {
        playButton.setImageResource(R.drawable.mz_video_player_ic_play);
    }

    @Override
    public void showPlaying() {
        playButton.setImageResource(R.drawable.mz_video_player_ic_pause);
    }

    @Override
    public void setProgress() {
        int duration = player.getDuration();
        int position = player.getCurrentPosition();
        // A duration of 0 before preparation leaves the bar where it was and avoids dividing by
        // zero; the text still updates. For example, 90,000 ms of 360,000 ms gives 90,000 × 10,000
        // / 360,000 = 2,500.
        if (duration > 0) {
            seekBar.setProgress((int) ((long) position * SEEK_MAX / duration));
        }
        time.setText(CommonUtil.stringForTime(position) + "/" + CommonUtil.stringForTime(duration));
    }

    @Override
    public void setupGameInfoUI(String url) {
    }

    /** Inline, turning the phone means going full screen. */
    @Override
    public void setScreenSensor() {
        player.switchToFull(false);
    }

    @Override
    public void setVideoTitle(String title) {
        // The title is kept only as the content description; no view shows it.
        setContentDescription(title);
    }

    @Override
    public void onBuffering() {
        loading.setVisibility(VISIBLE);
    }

    @Override
    public void onBufferingEnd() {
        loading.setVisibility(GONE);
    }

    @Override
    public void showPlayVideoTip(String message, boolean landscape) {
        // Swaps the spinner for the tip; a tap on the tip hides it and calls start on the player.
        loading.setVisibility(GONE);
        tip.setText(message);
        tip.setVisibility(VISIBLE);
        showPaused();
    }

    @Override
    public void replay() {
        // Seeks to the start and sets the pause icon at once instead of waiting for onBeginPlay.
        player.seekTo(0);
        player.start();
        showPlaying();
    }

    @Override
    public void onResume() {
        // Restarts the loop; the self-removal in progressUpdater keeps this from doubling a loop
        // that is already running.
        handler.post(progressUpdater);
    }

    @Override
    public void onPause() {
        handler.removeCallbacks(progressUpdater);
    }

    @Override
    public void onVolumeChanged() {
    }

    @Override
    public void onDestroy() {
        // A null token removes every callback and message, both timers included, so none of them
        // runs after destroy.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onConfigurationChanged(boolean configChanged) {
        // Only asks for a new layout; the bar, spinner and tip place themselves from their own
        // layout params.
        requestLayout();
    }
}
