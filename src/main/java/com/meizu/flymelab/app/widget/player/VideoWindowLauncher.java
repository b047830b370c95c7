/*
 * Opens VideoWindowActivity with the given intent, adding a fixed "playSource" extra before
 * starting it.
 */
package com.meizu.flymelab.app.widget.player;

import android.content.Context;
import android.content.Intent;

public class VideoWindowLauncher {
    public static void launch(Context context, Intent intent) {
        intent.setClass(context, VideoWindowActivity.class);
        intent.putExtra("playSource", 19);
        context.startActivity(intent);
    }
}
