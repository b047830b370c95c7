/*
 * Adds nothing of its own. The one constructor passes the context to TextureVideoView, which does
 * all the playback, listener and surface work.
 */
package com.meizu.media.video.plugin.player;

import android.content.Context;

/**
 * The game player's video view. It differs from TextureVideoView only in the surface it draws
 * on, so it plays through TextureVideoView's code.
 */
public class SurfaceVideoView extends TextureVideoView {
    public SurfaceVideoView(Context context) {
        super(context);
    }
}
