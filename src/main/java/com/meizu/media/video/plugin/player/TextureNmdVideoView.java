/*
 * Only passes the context up to TextureVideoView, so every playback call, listener and texture
 * callback runs there unchanged.
 */
package com.meizu.media.video.plugin.player;

import android.content.Context;

/**
 * The video view for the NMD decoder. That decoder is not on this machine, so it plays through
 * the platform MediaPlayer as TextureVideoView does.
 */
public class TextureNmdVideoView extends TextureVideoView {
    public TextureNmdVideoView(Context context) {
        super(context);
    }
}
