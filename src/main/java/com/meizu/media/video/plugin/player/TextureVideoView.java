/*
 * Holds one MediaPlayer at a time behind IBaseVideoView. setVideoURI builds and prepares it, and
 * the view registers itself as every player listener, passing each event to the single listener
 * set for that kind. The texture callbacks attach or detach the Surface. Three fields carry
 * requests across preparation: prepared gates every call that needs a ready player,
 * startWhenPrepared remembers the last start or pause, and seekWhenPrepared holds a seek until
 * onPrepared replays it. releasePlayer is the one teardown path and always runs before a new
 * player is made.
 */
package com.meizu.media.video.plugin.player;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

import java.io.IOException;

/**
 * A video view on the platform MediaPlayer that draws into a TextureView. The player is prepared
 * as soon as a URI is set, whether or not the texture has a surface yet; the surface is handed to
 * it when it comes. A seek or a start asked for before the player is prepared is applied once it
 * is, and the position answers the pending seek until then.
 */
public class TextureVideoView extends TextureView implements IBaseVideoView, TextureView.SurfaceTextureListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnInfoListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnVideoSizeChangedListener {
    private static final String TAG = "TextureVideoView";

    /**
     * Null until setVideoURI and again after releasePlayer; outside the callbacks every use first
     * checks prepared or null.
     */
    private MediaPlayer player;
    private Surface surface;
    /**
     * True only from onPrepared until the next releasePlayer, so while it is true the player is
     * non-null.
     */
    private boolean prepared;
    /**
     * Last start or pause request. onPrepared starts playback when it is set; completion, error,
     * pause and stopPlayback clear it, but suspend does not.
     */
    private boolean startWhenPrepared;
    /**
     * Pending seek in ms, where 0 means none, so a seek to 0 before preparation is the same as no
     * seek.
     */
    private int seekWhenPrepared;
    /**
     * Changes only when a player reports buffering; releasePlayer does not reset it.
     */
    private int bufferPercentage;

    private OnCompletionListener completionListener;
    private OnBufferingUpdateListener bufferingUpdateListener;
    private OnVideoSizeChangedListener videoSizeChangedListener;
    private OnPreparedListener preparedListener;
    private OnErrorListener errorListener;
    private OnInfoListener infoListener;

    public TextureVideoView(Context context) {
        super(context);
        // The view listens to its own texture, so the surface field follows the texture from the
        // start.
        setSurfaceTextureListener(this);
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener l) {
        completionListener = l;
    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener l) {
        bufferingUpdateListener = l;
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener l) {
        videoSizeChangedListener = l;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener l) {
        preparedListener = l;
    }

    @Override
    public void setOnErrorListener(OnErrorListener l) {
        errorListener = l;
    }

    @Override
    public void setOnInfoListener(OnInfoListener l) {
        infoListener = l;
    }

    @Override
    public void setVideoPath(String path) {
        // Both entry points end in setVideoURI, so a path string is handled exactly as a parsed
        // URI.
        setVideoURI(Uri.parse(path));
    }

    @Override
    public void setVideoURI(Uri uri) {
        // Drops any earlier player first, so only one MediaPlayer is alive; prepared stays false
        // until the new one reports ready.
        releasePlayer();
        player = new MediaPlayer();
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        player.setOnInfoListener(this);
        player.setOnBufferingUpdateListener(this);
        player.setOnVideoSizeChangedListener(this);
        // If the texture already has a surface it is attached now; otherwise
        // onSurfaceTextureAvailable attaches it later, and preparation goes ahead either way.
        if (surface != null) {
            player.setSurface(surface);
        }
        try {
            player.setDataSource(getContext(), uri);
            // Returns at once; onPrepared arrives on a later callback.
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "can't open " + uri, e);
            // Opening failures take the same path as player errors: startWhenPrepared is cleared
            // and the error listener is told, while the player stays allocated but unprepared.
            onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        }
    }

    @Override
    public void stopPlayback() {
        releasePlayer();
        // Unlike suspend, this also drops a pending start, so the next setVideoURI stays paused
        // until start is called.
        startWhenPrepared = false;
    }

    @Override
    public void suspend() {
        // Keeps startWhenPrepared, so reopening a URI after a suspend starts playing on its own
        // once prepared.
        releasePlayer();
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
        // Reset even when there was no player, so prepared never outlives the player it describes.
        prepared = false;
    }

    @Override
    public void setVolume(float left, float right) {
        if (player != null) {
            player.setVolume(left, right);
        }
    }

    @Override
    public void start() {
        // Before preparation the request is only recorded, and onPrepared carries it out.
        if (prepared) {
            player.start();
        }
        startWhenPrepared = true;
    }

    @Override
    public void pause() {
        // Only a playing player is paused; either way the pending start is cancelled.
        if (prepared && player.isPlaying()) {
            player.pause();
        }
        startWhenPrepared = false;
    }

    @Override
    public void seekTo(int msec) {
        // When prepared, it seeks now and drops any pending value; otherwise it stores the target.
        // For example, seekTo(5000) then start() before preparation makes onPrepared seek to 5000
        // ms and then start.
        if (prepared) {
            player.seekTo(msec);
            seekWhenPrepared = 0;
        } else {
            seekWhenPrepared = msec;
        }
    }

    @Override
    public int getDuration() {
        // 0 until prepared, which BrowserVideoController.setProgress treats as an unknown length.
        return prepared ? player.getDuration() : 0;
    }

    @Override
    public int getBufferPercentage() {
        return bufferPercentage;
    }

    @Override
    public boolean isPlaying() {
        return prepared && player.isPlaying();
    }

    @Override
    public int getCurrentPosition() {
        // Before preparation the pending seek stands in as the position, so a controller shows
        // where playback will begin.
        return prepared ? player.getCurrentPosition() : seekWhenPrepared;
    }

    @Override
    public int getAudioSessionId() {
        // Available as soon as a player exists, even before preparation; 0 when there is none.
        return player != null ? player.getAudioSessionId() : 0;
    }

    /**
     * All three capability checks return true for any stream.
     */
    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Set first so that the seekTo below and any listener calls take the prepared path.
        prepared = true;
        if (preparedListener != null) {
            preparedListener.onPrepared(mp.getVideoWidth(), mp.getVideoHeight());
        }
        if (seekWhenPrepared != 0) {
            // Goes through seekTo, which now sees prepared and clears seekWhenPrepared.
            seekTo(seekWhenPrepared);
        }
        if (startWhenPrepared) {
            // The seek above is issued before this start, so playback begins from the pending
            // position.
            mp.start();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Playback has ended, so a later prepare does not start on its own.
        startWhenPrepared = false;
        if (completionListener != null) {
            completionListener.onCompletion();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        startWhenPrepared = false;
        // Returns false when there is no listener or the listener declines, which MediaPlayer
        // takes as unhandled and follows with onCompletion.
        return errorListener != null && errorListener.onError(what, extra);
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        return infoListener != null && infoListener.onInfo(what, extra);
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // Stored so getBufferPercentage can answer without asking the player.
        bufferPercentage = percent;
        if (bufferingUpdateListener != null) {
            bufferingUpdateListener.onBufferingUpdate(percent);
        }
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        if (videoSizeChangedListener != null) {
            videoSizeChangedListener.onVideoSizeChanged(width, height);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        // Each texture gets a new Surface. It is attached at once if a player exists; otherwise
        // setVideoURI attaches it.
        surface = new Surface(texture);
        if (player != null) {
            player.setSurface(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        if (player != null) {
            // Detached before the release below, so the player is not left holding a released
            // surface.
            player.setSurface(null);
        }
        surface.release();
        surface = null;
        // Returning true lets TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
