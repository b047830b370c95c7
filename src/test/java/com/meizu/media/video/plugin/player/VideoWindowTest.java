/*
 * Drives VideoWindowActivity through intent extras, clicks and simulated touches. It checks
 * overlay visibility, play/pause broadcasts, seeking, rotation, volume and brightness drags,
 * locking, the play report and closing. Other tests cover the error tips, MoviePlayer inline and
 * full-screen, drag classification and time formatting. Time is advanced with TestEnv.run between
 * steps because playback, hide timers and reports are delayed.
 */
package com.meizu.media.video.plugin.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.meizu.flymelab.R;
import com.meizu.flymelab.TestEnv;
import com.meizu.flymelab.app.widget.player.VideoWindowActivity;
import com.meizu.flymelab.app.widget.player.controller.FullScreenController;
import com.meizu.media.video.plugin.player.browser.BrowserVideoController;
import com.meizu.media.video.plugin.player.utils.CommonUtil;
import com.meizu.media.video.plugin.player.utils.GestureOrientation;
import com.meizu.media.video.plugin.player.utils.GestureOrientation.ScrollOrientation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The full-screen player and the player core. */
@RunWith(RobolectricTestRunner.class)
public class VideoWindowTest {
    /**
     * In these tests the media reports one minute: duration_tv shows 01:00 and the report carries
     * duration=60000.
     */
    private static final String URL = "http://video-cdn.example/media/tone.wav";

    @Before
    public void start() {
        TestEnv.device();
        TestEnv.SERVER.requests.clear();
    }

    /**
     * The extras carry URL, title and start position in milliseconds. setup() brings the activity
     * to resumed, so its views exist.
     */
    private static ActivityController<VideoWindowActivity> play(String url, int position) {
        Intent intent = new Intent().putExtra("VideoPlayUrl", url).putExtra("VideoPlayTitle", "Intro")
                .putExtra("VideoCurrentPosition", position);
        return Robolectric.buildActivity(VideoWindowActivity.class, intent).setup();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * A press, an optional hold, up to five evenly spaced moves and a release, then 400 ms so that
     * delayed tap handling runs. When toY equals y there are no moves, so the gesture is a tap.
     * From 800 to 400, the moves go to 720, 640, 560, 480 and 400. A hold gives long-press timers
     * time to fire.
     */
    private static void touch(View view, float x, float y, float toY, long holdMillis) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        TestEnv.run(holdMillis);
        for (int step = 1; step <= 5 && toY != y; step++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x,
                    y + (toY - y) * step / 5, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, toY, 0));
        TestEnv.run(400);
    }

    @Test
    public void theVideoPlaysFullScreenUnderItsController() {
        ActivityController<VideoWindowActivity> controller = play(URL, 5000);
        VideoWindowActivity activity = controller.get();
        TestEnv.run(1500);
        // The full-screen controller is the root's second child and receives the touches.
        View overlay = ((RelativeLayout) activity.findViewById(R.id.root)).getChildAt(1);
        View top = activity.findViewById(R.id.controller_top_layout);
        assertTrue(overlay instanceof FullScreenController);
        assertEquals("Intro", text(activity, R.id.video_title));
        assertEquals("01:00", text(activity, R.id.duration_tv));
        // A string comparison is enough because both times are zero-padded mm:ss.
        assertTrue(text(activity, R.id.playtime_tv).compareTo("00:05") >= 0);

        // A tap hides the top bar and the next tap shows it. The bar then hides by itself within
        // 3.5 s.
        touch(overlay, 100, 200, 200, 0);
        assertEquals(View.INVISIBLE, top.getVisibility());
        touch(overlay, 100, 200, 200, 0);
        assertEquals(View.VISIBLE, top.getVisibility());
        TestEnv.run(3500);
        assertEquals(View.INVISIBLE, top.getVisibility());

        // Each click toggles playback and sends a broadcast. Only the latest video_action_
        // broadcast is compared.
        activity.findViewById(R.id.play_btn).performClick();
        TestEnv.run(50);
        assertEquals("video_action_pause", lastPlayerBroadcast());
        activity.findViewById(R.id.play_btn).performClick();
        TestEnv.run(50);
        assertEquals("video_action_start", lastPlayerBroadcast());

        SeekBar seekBar = activity.findViewById(R.id.seekbar);
        // Setting the progress alone does not seek; the stop-tracking callback applies it.
        seekBar.setProgress(5000);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        TestEnv.run(1200);
        assertTrue(text(activity, R.id.playtime_tv).compareTo("00:30") >= 0);

        activity.findViewById(R.id.rotate_btn).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());

        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        // A drag up on the left quarter raises the music volume, and a drag up on the right side
        // sets the window brightness.
        touch(overlay, overlay.getWidth() / 4f, overlay.getHeight() * 0.8f, overlay.getHeight() * 0.4f, 0);
        assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) > volume);
        touch(overlay, overlay.getWidth() * 0.75f, overlay.getHeight() * 0.8f, overlay.getHeight() * 0.2f, 0);
        assertTrue(activity.getWindow().getAttributes().screenBrightness > 0);

        // A 700 ms hold shows the lock view and hides the top bar.
        touch(overlay, 100, 200, 200, 700);
        assertTrue(activity.findViewById(R.id.lock_view).isShown());
        assertFalse(top.isShown());

        // Pausing sends a play report that carries the full duration.
        controller.pause();
        TestEnv.run(300);
        assertTrue(TestEnv.SERVER.requests.stream().anyMatch(r -> r.contains("/report/play?") && r.contains("duration=60000")));

        activity.findViewById(R.id.back_btn).performClick();
        assertTrue(activity.isFinishing());
    }

    /**
     * Keeps the last broadcast action that starts with video_action_, or null when none was sent.
     */
    private static String lastPlayerBroadcast() {
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().map(Intent::getAction)
                .filter(action -> action.startsWith("video_action_")).reduce((a, b) -> b).orElse(null);
    }

    @Test
    public void tipsShowWithNoNetworkAndAfterAnErrorWhoseTapCloses() {
        // With no network, the network tip shows. On Wi-Fi, broken media shows the error tip, and
        // tapping it finishes the activity.
        TestEnv.network(-1);
        VideoWindowActivity offline = play(URL, 0).get();
        TestEnv.run(100);
        TextView tip = findText(offline, offline.getString(R.string.vp_network_unavailable));
        assertTrue(tip.isShown());

        TestEnv.network(android.net.ConnectivityManager.TYPE_WIFI);
        VideoWindowActivity broken = play(TestEnv.BROKEN_MEDIA, 0).get();
        TestEnv.run(1000);
        TextView error = findText(broken, broken.getString(R.string.vp_video_error_click_to_exit));
        error.performClick();
        assertTrue(broken.isFinishing());
    }

    /**
     * Returns the first view in the window whose text matches. If none match, get(0) throws
     * IndexOutOfBoundsException.
     */
    private static TextView findText(Activity activity, String text) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return (TextView) found.get(0);
    }

    @Test
    public void moviePlayerPlaysInlineAndFullScreen() {
        // The inline player draws into the host's layout. It is given its root with changeRootView
        // and a start position of 0.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        RelativeLayout item = new RelativeLayout(host);
        host.setContentView(item);
        MoviePlayer inline = new MoviePlayer(host, null, false, MoviePlayer.PlayerType.BROWSER_PLAYER,
                MoviePlayer.MediaPlayerType.MEDIA_PLAYER, new Bundle());
        inline.changeRootView(item);
        inline.setPlayPath("v1", URL, 0, null);
        inline.start();
        TestEnv.run(1200);
        assertTrue(inline.isPlaying());
        assertTrue(item.getChildAt(0) instanceof TextureVideoView);
        assertTrue(inline.getController() instanceof BrowserVideoController);
        // Going full screen starts VideoWindowActivity with the same URL and the position reached
        // so far.
        inline.switchToFull(true);
        Intent full = shadowOf(host).getNextStartedActivity();
        assertEquals(VideoWindowActivity.class.getName(), full.getComponent().getClassName());
        assertEquals(URL, full.getStringExtra("VideoPlayUrl"));
        assertTrue(full.getIntExtra("VideoCurrentPosition", 0) > 0);
        // after one video ends, the next starts where it is told
        inline.seekTo(59500);
        TestEnv.run(1200);
        inline.setPlayPath("v2", URL + "?v=v2", 30000, null);
        inline.start();
        TestEnv.run(1200);
        assertTrue(inline.getCurrentPosition() >= 30000);
        inline.onDestroy();

        RelativeLayout screen = new RelativeLayout(host);
        // A full-screen player puts its controller as the second child of the given layout.
        MoviePlayer fullScreen = new MoviePlayer(host, screen, true, MoviePlayer.PlayerType.OVERSEA_PLAYER,
                MoviePlayer.MediaPlayerType.NMD_PLAYER, null);
        fullScreen.setPlayUri(android.net.Uri.parse(URL));
        fullScreen.start();
        TestEnv.run(1200);
        assertTrue(fullScreen.isPlaying());
        assertTrue(screen.getChildAt(1) instanceof FullScreenController);
        fullScreen.onDestroy();
    }

    @Test
    public void dragsAreSortedByTheirFirstAngleAndTimesFormatted() {
        // Starting at (100,100), a short move and an exact diagonal both give INVALID, and a steep
        // move gives VERTICAL. The later wide move still gives VERTICAL, so a fresh instance from
        // (0,0) is used to get HORIZONTAL.
        GestureOrientation drag = GestureOrientation.getInstance(100, 100);
        assertEquals(ScrollOrientation.SCROLL_INVALID, drag.computeFirstAngle(104, 103));
        assertEquals(ScrollOrientation.SCROLL_INVALID, drag.computeFirstAngle(120, 120));
        assertEquals(ScrollOrientation.SCROLL_VERTICAL, drag.computeFirstAngle(102, 160));
        assertEquals(ScrollOrientation.SCROLL_VERTICAL, drag.computeFirstAngle(200, 110));
        assertEquals(ScrollOrientation.SCROLL_HORIZONTAL, GestureOrientation.getInstance(0, 0).computeFirstAngle(50, 5));

        // Negative times give 00:00. 65999 ms is cut down to 01:05, not rounded. 3661000 ms is
        // shown with an unpadded hour as 1:01:01.
        assertEquals("00:00", CommonUtil.stringForTime(-5));
        assertEquals("01:05", CommonUtil.stringForTime(65999));
        assertEquals("1:01:01", CommonUtil.stringForTime(3661000));
    }
}
