/*
 * Overlay for a game video view, built from white text views and a button placed by gravity. The
 * player calls its hooks for prepare, play start, buffering, completion, pause and resume. Each
 * hook updates the status text, the button label or the time line. The button and a tap on the
 * overlay act on the video view directly.
 */
package com.meizu.media.video.plugin.player;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.meizu.media.video.plugin.player.utils.CommonUtil;

/**
 * The game player's overlay: the title and the game on top, a status line in the middle
 * (loading, paused, a tip or the end), and a play/pause button with the time at the bottom. A tap
 * shows or hides it.
 */
public class GameVideoController extends BaseControllerLayout {
    private final IBaseVideoView videoView;
    private final TextView title;
    private final TextView status;
    private final TextView time;
    private final Button playButton;
    /**
     * Both start empty and are joined with two spaces into the title line, so whichever is set
     * first shows alone until the other arrives.
     */
    private String videoTitle = "";
    private String game = "";

    public GameVideoController(Context context, IBaseVideoView videoView) {
        super(context);
        this.videoView = videoView;
        title = addText(Gravity.TOP | Gravity.START);
        status = addText(Gravity.CENTER);
        time = addText(Gravity.BOTTOM | Gravity.END);
        playButton = new Button(context);
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Decides by the video view's own playing state rather than by the label, then
                // sets the label to match.
                if (GameVideoController.this.videoView.isPlaying()) {
                    GameVideoController.this.videoView.pause();
                    showPaused();
                } else {
                    GameVideoController.this.videoView.start();
                    showPlaying();
                }
            }
        });
        addView(playButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.START));
        // The button reads Play before any playback starts.
        showPaused();
    }

    private TextView addText(int gravity) {
        TextView view = new TextView(getContext());
        view.setTextColor(Color.WHITE);
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity));
        return view;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the finger lift toggles. Returning true for every event consumes the down event,
        // which is what lets this view receive the matching up. The button's visibility serves as
        // the shown-or-hidden state.
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            if (playButton.getVisibility() == VISIBLE) {
                hideController();
            } else {
                showController();
            }
        }
        return true;
    }

    @Override
    public void onComplete(boolean isGamePlay) {
        // Shows End, resets the button to Play and reveals the controls.
        status.setText("End");
        showPaused();
        showController();
    }

    @Override
    public void onPrepare(boolean isGamePlay) {
        setProgress();
    }

    @Override
    public void onBeginPlay(boolean isGamePlay) {
        hideLoading();
        showPlaying();
    }

    @Override
    public void hideController() {
        // Hides the title, time and button; the status line stays, so loading text and tips remain
        // visible.
        title.setVisibility(GONE);
        time.setVisibility(GONE);
        playButton.setVisibility(GONE);
    }

    @Override
    public void showController() {
        // The time is refreshed here, on prepare and on resume.
        setProgress();
        title.setVisibility(VISIBLE);
        time.setVisibility(VISIBLE);
        playButton.setVisibility(VISIBLE);
    }

    @Override
    public void hideLoading() {
        status.setText("");
    }

    @Override
    public void showLoading() {
        status.setText("Loading");
    }

    @Override
    public void showPaused() {
        playButton.setText("Play");
    }

    @Override
    public void showPlaying() {
        playButton.setText("Pause");
        // Clears any loading text or tip once playback starts.
        status.setText("");
    }

    @Override
    public void setProgress() {
        time.setText(CommonUtil.stringForTime(videoView.getCurrentPosition()) + " / "
                + CommonUtil.stringForTime(videoView.getDuration()));
    }

    @Override
    public void setupGameInfoUI(String url) {
        game = url;
        // Rebuilds the title line: a video title of "Match 1" and a url of "x" give "Match 1  x".
        title.setText(videoTitle + "  " + game);
    }

    @Override
    public void setScreenSensor() {
        if (getContext() instanceof Activity) {
            Activity activity = (Activity) getContext();
            // Flips the requested orientation: portrait becomes landscape, anything else becomes
            // portrait. Nothing happens when the context is not an Activity.
            activity.setRequestedOrientation(
                    getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
                            ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void setVideoTitle(String title) {
        videoTitle = title;
        this.title.setText(videoTitle + "  " + game);
    }

    @Override
    public void onBuffering() {
        showLoading();
    }

    @Override
    public void onBufferingEnd() {
        hideLoading();
    }

    @Override
    public void showPlayVideoTip(String message, boolean landscape) {
        status.setText(message);
        // While a tip shows, the button reads Play and the controls are visible.
        showPaused();
        showController();
    }

    @Override
    public void replay() {
        // Rewinds before starting, so a replay always begins at zero.
        videoView.seekTo(0);
        videoView.start();
        showPlaying();
    }

    @Override
    public void onResume() {
        setProgress();
    }

    @Override
    public void onPause() {
        showPaused();
    }

    @Override
    public void onVolumeChanged() {
    }

    @Override
    public void onDestroy() {
        videoView.stopPlayback();
    }

    @Override
    public void onConfigurationChanged(boolean configChanged) {
        // Only asks for a new layout; the views themselves are not rebuilt.
        requestLayout();
    }
}
