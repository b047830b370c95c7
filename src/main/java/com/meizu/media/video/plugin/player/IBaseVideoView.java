/*
 * Defines the playback surface that player code controls. Nested single-method listener interfaces
 * cover completion, buffering, seek, preparation, info, error and size events, and there are
 * setters that register one listener of each kind. The other methods load a path or URI, start,
 * pause, seek, stop, set volume, and query duration, position, buffering, audio session, and pause
 * or seek ability.
 */
package com.meizu.media.video.plugin.player;

import android.net.Uri;

public interface IBaseVideoView {
    public interface OnCompletionListener {
        void onCompletion();
    }
    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(int percent);
    }
    public interface OnSeekCompleteListener {
        void onSeekComplete();
    }
    public interface OnPreparedListener {
        void onPrepared(int first, int second);
    }
    /**
     * OnInfoListener and OnErrorListener return a boolean to their caller, unlike the other
     * listeners, which return nothing.
     */
    public interface OnInfoListener {
        boolean onInfo(int arg1, int arg2);
    }
    public interface OnErrorListener {
        boolean onError(int framework_err, int impl_err);
    }
    public interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(int width, int height);
    }
    public void setOnCompletionListener(OnCompletionListener l);
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener l);
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener l);
    public void setOnPreparedListener(OnPreparedListener l);
    public void setOnErrorListener(OnErrorListener l);
    public void setOnInfoListener(OnInfoListener l);

    public void stopPlayback();
    public void setVideoPath(String path);
    public void setVideoURI(Uri uri);
    public void setVolume(float left, float right);
    public void suspend();
    public void start();
    public void pause();
    public void seekTo(int msec);
    public int getDuration();
    public int getBufferPercentage();
    public boolean isPlaying();
    public int getCurrentPosition();
    public int getAudioSessionId();
    public boolean canPause();
    public boolean canSeekBackward();
    public boolean canSeekForward();

}
