/*
 * Full-screen, immersive activity that rebuilds playback from intent extras in a MoviePlayer2 of
 * type OVERSEA_PLAYER over its root layout. It ties activity lifecycle calls to the player:
 * onResume resumes, onPause saves the position and pauses, and onDestroy destroys the player. Back
 * returns the current position as the result.
 */
package com.meizu.flymelab.app.widget.player;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.meizu.flymelab.R;
import com.meizu.flymelab.util.Logger2;

public class VideoWindowActivity extends AppCompatActivity {

    private MoviePlayer2 player;
    private RelativeLayout rootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plugin_main_content_layout);
        final Window window = getWindow();
        // Full screen and keep-screen-on are set on the window directly, in addition to what the
        // player itself sets.
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        );

        rootView = (RelativeLayout) findViewById(R.id.root);

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        // Registered here and unregistered in onDestroy; the receiver takes no action for either
        // event.
        registerReceiver(screenReceiver, filter);

        setupPlayer();
    }

    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                switch (action) {
                    case Intent.ACTION_SCREEN_OFF:
                        break;
                    case Intent.ACTION_SCREEN_ON:
                        break;
                }
            }
        }
    };

    private void setupPlayer() {
        Bundle bundle = null;
        if (getIntent() != null) {
            bundle = getIntent().getExtras();
        }

        // Passing the extras Bundle lets MoviePlayer2 read COME_FROM_PACKAGE_NAME. As
        // OVERSEA_PLAYER, resumePlayback only seeks and shows the offline tip.
        player = new MoviePlayer2(this, rootView, true, MoviePlayer2.PlayerType.OVERSEA_PLAYER, bundle);
        player.setVideoTitle(getIntent().getStringExtra("VideoPlayTitle"));
        // Position defaults to 0 when the extra is absent.
        player.seekTo(getIntent().getIntExtra("VideoCurrentPosition", 0));
        player.setShareContent2(getIntent().getStringExtra("VideoShareContent"));
        player.setVideoCp(getIntent().getStringExtra("VideoCP"));
        // VideoPlayUrl must be present, since Uri.parse is given the extra directly.
        player.setVideoUri(Uri.parse(getIntent().getStringExtra("VideoPlayUrl")));
        player.start();
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        player.onConfigurationChanged(newConfig);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            final Window window = getWindow();
            // The immersive flags are reapplied whenever focus returns, because the system can
            // show the bars again while the window lacks focus.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    @Override
    protected void onResume() {
        player.resumePlayback();
        super.onResume();
    }

    @Override
    protected void onPause() {
        player.savePositionAndPause();
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        Logger2.debug("VideoWindowActivity", "video onBackPressed() ");
        Intent intent = new Intent();
        // The caller receives the position reached here, under the same key it used to pass the
        // start position in.
        intent.putExtra("VideoCurrentPosition", player.getCurrentPosition());
        setResult(Activity.RESULT_OK, intent);
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(screenReceiver);
        // The screen receiver is unregistered before the player is destroyed.
        player.destroy();
        super.onDestroy();
    }
}
