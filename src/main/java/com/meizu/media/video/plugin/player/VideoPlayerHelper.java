/*
 * Adds FLAG_ACTIVITY_NEW_TASK to the caller's own intent when the context is not an Activity,
 * because such a context can only start an activity in a new task. It then passes the intent on to
 * VideoWindowLauncher.
 */
package com.meizu.media.video.plugin.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.meizu.flymelab.app.widget.player.VideoWindowLauncher;

/**
 * Opens the full-screen player with the intent's extras.
 */
public class VideoPlayerHelper {
    public static void startVideoWindowActivity(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        VideoWindowLauncher.launch(context, intent);
    }
}
