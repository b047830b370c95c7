/*
 * Declares player control calls: start, pause, seek, stop and release; position and state queries;
 * full-screen switching and retry; and getters for getVideoCp, share content and the play URI.
 */
package com.meizu.media.video.plugin.player;

import android.net.Uri;

public interface IMediaPlayerControl {
    public void start();
    public void pause();
    public int getDuration();
    public int getCurrentPosition();
    public void seekTo(int pos);
    public boolean isPlaying();
    public boolean isInPlaybackState();
    public boolean isVideoPause();
    public void switchToFull(boolean isFull);
    public String getVideoCp();
    public void retry();
    public String getShareContent();
    public void stop();
    public void release();
    public Uri getPlayUri();
}
