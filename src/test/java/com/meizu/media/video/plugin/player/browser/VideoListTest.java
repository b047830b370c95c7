/*
 * Robolectric tests that open VideoListPlayActivity with the extras a browser launch carries, then
 * check the screen through what it shows, the intents it starts and the requests logged by
 * TestEnv.SERVER. One test covers VideoListPlayOverseaFragment in a bare Activity, and one covers
 * the CompleteWidget alone. The request log is cleared before each test, so requested and
 * requestedSince only see that test's traffic. Some tests set the http.proxyPort system property
 * to 1 to get a failed load. The value saved in start is put back after every test, even one that
 * fails midway.
 */
package com.meizu.media.video.plugin.player.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.meizu.flymelab.TestEnv;
import com.meizu.flymelab.app.widget.player.VideoWindowActivity;
import com.meizu.media.video.plugin.player.R;
import com.meizu.media.video.plugin.player.TextureVideoView;
import com.meizu.media.video.plugin.player.db.LikeStatusDao;
import com.meizu.media.video.plugin.player.db.LikeStatusEntity;
import com.meizu.media.video.plugin.player.widgets.CompleteWidget;
import com.meizu.sharewidget.activity.ShareViewGroupActivity;
import com.meizu.statsapp.v3.UsageStatsTracker;

import flyme.support.v7.widget.MzRecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.List;

/** The video list screen, its fragments and the complete widget. */
@RunWith(RobolectricTestRunner.class)
public class VideoListTest {
    /**
     * One video as JSON, sent as the VideoData extra; tests make variants by string replacement,
     * such as dropping the imageUrl pair or swapping the videoUrl pair.
     */
    private static final String VIDEO_DATA = "{\"uniqueId\":\"v1\",\"title\":\"Sunrise over the bay\","
            + "\"videoUrl\":\"http://video-cdn.example/media/tone.wav?v=v1\",\"imageUrl\":\"http://video-cdn.example/images/v1.png\","
            + "\"reportUrl\":\"http://show.example/report?id=v1\",\"commentUrl\":\"http://video-cdn.example/comments/v1\","
            + "\"width\":640,\"height\":360,\"totalPlayCount\":\"1200\",\"commentCount\":\"3\",\"commentContent\":\"Lovely\"}";
    /**
     * The http.proxyPort value seen before the test, which restore puts back because tests
     * overwrite it.
     */
    private String proxyPort;

    @Before
    public void start() {
        TestEnv.device();
        TestEnv.SERVER.requests.clear();
        proxyPort = System.getProperty("http.proxyPort");
    }

    @After
    public void restore() {
        System.setProperty("http.proxyPort", proxyPort);
    }

    /**
     * Extras of a launch from the browser: source package, channel, one video, the rebrowser flag
     * and the three menu values; tests check the menu title and address against these and derive
     * variants by replacing or removing extras.
     */
    private static Intent launch() {
        return new Intent().putExtra("come_from_package_name", "com.android.browser").putExtra("channelId", 7)
                .putExtra("VideoData", VIDEO_DATA).putExtra("rebrowser", true).putExtra("menuTitle", "Report")
                .putExtra("menuUrl", "http://video-cdn.example/report-form").putExtra("menuReportUrl", "http://show.example/menu?x=1");
    }

    private static boolean requested(String part) {
        // Matches a substring anywhere in any request logged since start, in any order.
        return TestEnv.SERVER.requests.stream().anyMatch(r -> r.contains(part));
    }

    private static List<String> titles(MzRecyclerView list) {
        // One entry per attached child, in child order, with an empty string for a child lacking a
        // video_title view, so index 0 is the first child shown and not necessarily adapter
        // position 0.
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.video_title);
            titles.add(title == null ? "" : title.getText().toString());
        }
        return titles;
    }

    private static VideoItemHolder holder(MzRecyclerView list, int position) {
        // Casts what list.h gives for the position; callers poll until it is non-null before
        // touching the holder's views.
        return (VideoItemHolder) list.h(position);
    }

    @Test
    public void theScreenHasBackAMenuAndTheMobileDataPrompt() {
        // Checks, in order, the menu, the back button and a second launch on mobile data, whose
        // intent lacks imageUrl and menuUrl.
        Activity activity = Robolectric.buildActivity(VideoListPlayActivity.class, launch()).setup().get();
        View menu = activity.findViewById(R.id.more_btn);
        assertTrue(menu.isShown());
        menu.performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The single item carries the menuTitle extra, Report.
        assertEquals(1, popup.getMenu().size());
        assertEquals("Report", popup.getMenu().getItem(0).getTitle().toString());
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(0));
        assertEquals("http://video-cdn.example/report-form", shadowOf(activity.getApplication()).getNextStartedActivity().getDataString());
        // The three event requests may arrive in any order and after the click, so each is waited
        // for by presence alone.
        assertTrue(TestEnv.await(() -> requested("event=1") && requested("event=2") && requested("event=3")));

        activity.findViewById(R.id.back_btn).performClick();
        assertTrue(activity.isFinishing());
        // Back both finishes the screen and starts a rebrowser URI whose host is the
        // come_from_package_name value.
        assertEquals("rebrowser://com.android.browser", shadowOf(activity).getNextStartedActivity().getDataString());

        TestEnv.network(ConnectivityManager.TYPE_MOBILE);
        // The regex removes the leading comma together with the whole imageUrl pair, so the JSON
        // stays valid and the video has no thumbnail address.
        Intent noPicture = launch().putExtra("VideoData", VIDEO_DATA.replaceFirst(",\"imageUrl\":\"[^\"]*\"", ""));
        noPicture.removeExtra("menuUrl");
        Activity onMobile = Robolectric.buildActivity(VideoListPlayActivity.class, noPicture).setup().get();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(onMobile.getString(R.string.vp_newwork_warning_text), shadowOf(prompt).getMessage().toString());
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestEnv.run(100);
        MzRecyclerView list = onMobile.findViewById(R.id.recycle_view);
        assertTrue(TestEnv.await(() -> holder(list, 0) != null));
        assertEquals("Sunrise over the bay", titles(list).get(0));
        // With no imageUrl, the thumbnail view is left without a drawable.
        assertNull(holder(list, 0).thumb.getDrawable());
        onMobile.findViewById(R.id.more_btn).performClick();
        PopupMenu noLink = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(noLink).getOnMenuItemClickListener().onMenuItemClick(noLink.getMenu().getItem(0));
        // With menuUrl removed, the menu item is still shown, but clicking it starts nothing.
        assertNull(shadowOf(onMobile.getApplication()).getNextStartedActivity());
        // Accepting the prompt stores 1 under this key, in a preferences file of the same name.
        assertEquals(1, onMobile.getSharedPreferences("com.meizu.media.video.mobile_network_use_flag", 0)
                .getInt("com.meizu.media.video.mobile_network_use_flag", 0));
    }

    @Test
    public void theListPlaysLikesSharesCommentsAndGoesFullScreen() {
        // Seeds a liked record for v2 before launch, so the second item's like button shows as
        // activated later and the like table starts with one row.
        new LikeStatusDao(TestEnv.context()).addEntity(new LikeStatusEntity("v2", true, 0));
        Activity activity = Robolectric.buildActivity(VideoListPlayActivity.class, launch()).setup().get();
        MzRecyclerView list = activity.findViewById(R.id.recycle_view);
        // Both conditions must be met before the first item is checked: four items, and a likes
        // query whose ids list starts with v1.
        assertTrue(TestEnv.await(() -> list.getAdapter().getCount() == 4 && requested("/show/praise/info?ids=%5B%22v1%22%2C")));
        TestEnv.run(1500);
        assertEquals("Sunrise over the bay", titles(list).get(0));
        VideoItemHolder first = holder(list, 0);
        assertTrue(first.playerRoot.getChildAt(0) instanceof TextureVideoView);
        assertTrue(first.isActive());
        assertEquals("12", first.likeCount.getText().toString());

        first.likeBtnLayout.performClick();
        assertTrue(TestEnv.await(() -> requested("/show/praise/v1/1")));
        // The seeded v2 row plus the new v1 row make 2; the shown count also goes from 12 to 13.
        assertTrue(TestEnv.await(() -> new LikeStatusDao(TestEnv.context()).query().size() == 2));
        assertEquals("13", first.likeCount.getText().toString());

        first.shareBtnLayout.performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareViewGroupActivity.class.getName(), share.getComponent().getClassName());
        // The share text is the title, a newline, then commentUrl.
        assertEquals("Sunrise over the bay\nhttp://video-cdn.example/comments/v1", share.getStringExtra(Intent.EXTRA_TEXT));
        first.commentBtnLayout.performClick();
        // Comments open commentUrl through the mzbrowser scheme, with the source package as host.
        assertEquals("mzbrowser://com.android.browser/?url=http://video-cdn.example/comments/v1",
                shadowOf(activity).getNextStartedActivity().getDataString());

        Intent window = fullScreen(activity, first);
        assertEquals(VideoWindowActivity.class.getName(), window.getComponent().getClassName());
        assertTrue(window.getIntExtra("VideoCurrentPosition", 0) > 0);

        // Taken before the end of the list is reached, so the last assertion can see the list grow
        // past it.
        int count = list.getAdapter().getCount();
        // Passes 0 and three quarters of the first item's height to list.d; after that, the second
        // item must become active.
        list.d(0, first.root.getHeight() * 3 / 4);
        assertTrue(TestEnv.await(() -> holder(list, 1) != null && holder(list, 1).isActive()));
        assertTrue(holder(list, 1).likeBtn.isActivated());
        // Requests logged up to here are skipped by requestedSince, so only the load triggered
        // below counts.
        int asked = TestEnv.SERVER.requests.size();
        list.getLayoutManager().scrollToPosition(count - 1);
        // The loader adds the next videos, asks for their likes and only then tells the list; a
        // layout pass it runs through must keep to what the list was told.
        long end = System.currentTimeMillis() + 10000;
        // Idles the main looper until the next-page request is logged, within a 10 second deadline
        // shared with the loop below.
        while (!requestedSince(asked, "/channel_video/list/") && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        list.requestLayout();
        // Measured with exact specs at the list's current size, so the layout below keeps the same
        // bounds.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        while (!requestedSince(asked, "/show/praise/info") && System.currentTimeMillis() < end) {
            // Yields rather than idling the main looper, so no main-thread message runs while the
            // loader moves on to its likes request.
            Thread.yield();
        }
        // This layout falls between the add and the list being told.
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        assertTrue(TestEnv.await(() -> list.getAdapter().getCount() > count));
    }

    private static Intent fullScreen(Activity activity, VideoItemHolder item) {
        // The last child of playerRoot is taken as the controller, and a tap at (10, 10), down
        // then up, is sent to it first.
        View controller = item.playerRoot.getChildAt(item.playerRoot.getChildCount() - 1);
        long down = SystemClock.uptimeMillis();
        controller.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        controller.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_UP, 10, 10, 0));
        ArrayList<View> full = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches any text containing Full, ignoring case; if nothing
        // matches, get(0) throws and the test fails.
        controller.findViewsWithText(full, "Full", View.FIND_VIEWS_WITH_TEXT);
        full.get(0).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void anAddressFetchedLateDoesNotReplaceTheVideoTappedSince() {
        List<Runnable> fetches = new ArrayList<>();
        // AsyncTask work is collected into fetches instead of run, so the address fetch is held
        // until the test releases it.
        ShadowPausedAsyncTask.overrideExecutor(fetches::add);
        // Adds a from field and points videoUrl at a realurl address; with this input the screen
        // queues a fetch, which the wait below requires.
        Intent fetched = launch().putExtra("VideoData", VIDEO_DATA.replace("\"videoUrl\":\"http://video-cdn.example/media/tone.wav?v=v1\"",
                "\"from\":\"qihu360\",\"videoUrl\":\"http://video-cdn.example/realurl/v1\""));
        Activity activity = Robolectric.buildActivity(VideoListPlayActivity.class, fetched).setup().get();
        MzRecyclerView list = activity.findViewById(R.id.recycle_view);
        assertTrue(TestEnv.await(() -> list.getAdapter().getCount() == 4 && !fetches.isEmpty()));
        list.d(0, holder(list, 0).root.getHeight() * 3 / 4);
        assertTrue(TestEnv.await(() -> holder(list, 1) != null && holder(list, 1).isActive()));
        // The held fetches finish only after the second item is active, so their result arrives
        // late.
        fetches.forEach(Runnable::run);
        TestEnv.run(300);
        // Full screen still plays the second item's own address ending in v=v2, so the late result
        // did not replace it.
        assertEquals("http://video-cdn.example/media/tone.wav?v=v2", fullScreen(activity, holder(list, 1)).getStringExtra("VideoPlayUrl"));
    }

    @Test
    public void theNewsReaderGetsItsOwnList() {
        Activity activity = Robolectric.buildActivity(VideoListPlayActivity.class,
                launch().putExtra("come_from_package_name", "com.meizu.media.reader")).setup().get();
        MzRecyclerView list = activity.findViewById(R.id.recycle_view);
        assertTrue(TestEnv.await(() -> list.getAdapter().getCount() == 4));
        assertTrue(requested("news-api.example/api/video/related.do"));
    }

    private static boolean requestedSince(int index, String part) {
        // Like requested, but it looks only at requests logged after the first index entries.
        return TestEnv.SERVER.requests.stream().skip(index).anyMatch(r -> r.contains(part));
    }

    @Test
    public void theOverseaFragmentLoadsRefreshesReportsAndShowsItsEmptyView() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Hosted in a plain Activity, with a saved position of 30000 in its arguments.
        VideoListPlayOverseaFragment fragment = new VideoListPlayOverseaFragment();
        Bundle saved = new Bundle();
        saved.putInt("VideoCurrentPosition", 30000);
        fragment.setArguments(saved);
        host.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        fragment.setActive(true);
        // Port 1 makes this first load fail, so the empty view appears; the old port is restored
        // before the empty view is clicked to retry, which yields 10 videos.
        System.setProperty("http.proxyPort", "1");
        fragment.checkDataAndUpdateView();
        View empty = host.findViewById(R.id.emptyToast);
        assertTrue(TestEnv.await(empty::isShown));
        System.setProperty("http.proxyPort", proxyPort);
        empty.performClick();
        MzRecyclerView list = host.findViewById(R.id.recycle_view);
        assertTrue(TestEnv.await(() -> list.getAdapter().getCount() == 10));
        // the saved position applies to the first video played only
        holder(list, 0).thumb.performClick();
        holder(list, 1).thumb.performClick();
        assertTrue(((TextureVideoView) holder(list, 1).playerRoot.getChildAt(0)).getCurrentPosition() < 30000);
        assertTrue(UsageStatsTracker.getInstance().records.stream().anyMatch(r -> r.startsWith("event oversea_video_exposure")));

        View refresh = host.findViewById(R.id.refreshLayout);
        long down = SystemClock.uptimeMillis();
        // A pull-down gesture goes down at y 100, moves to 200 then 500 and lifts at 500, a 400
        // pixel drag on the refresh layout.
        refresh.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 100, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, 100, 200, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_MOVE, 100, 500, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(down, down + 150, MotionEvent.ACTION_UP, 100, 500, 0));
        // Refresh adds 10 more to make 20; on failure, the message shows the logged requests and
        // the count.
        assertTrue(TestEnv.SERVER.requests.toString() + list.getAdapter().getCount(), TestEnv.await(() -> list.getAdapter().getCount() == 20));

        list.getLayoutManager().scrollToPosition(19);
        assertTrue(TestEnv.await(() -> list.getAdapter().getCount() > 20));

        // No network plus port 1; restore puts this port value back after the test.
        TestEnv.network(-1);
        System.setProperty("http.proxyPort", "1");
        VideoListPlayOverseaFragment offline = new VideoListPlayOverseaFragment();
        Activity offlineHost = Robolectric.buildActivity(Activity.class).setup().get();
        offlineHost.getFragmentManager().beginTransaction().add(android.R.id.content, offline).commitNow();
        offline.checkDataAndUpdateView();
        View offlineEmpty = offlineHost.findViewById(R.id.emptyToast);
        assertTrue(TestEnv.await(offlineEmpty::isShown));
        offlineEmpty.performClick();
        // With no network, clicking the empty view opens the system settings instead of retrying.
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(offlineHost).getNextStartedActivity().getAction());
    }

    @Test
    public void theCompleteWidgetCallsBackAndHides() {
        List<String> clicks = new ArrayList<>();
        CompleteWidget widget = new CompleteWidget(TestEnv.context(), new CompleteWidget.OnBtnClickListener() {
            @Override
            public void onReplayClick() {
                clicks.add("replay");
            }

            @Override
            public void onDetailClick() {
                clicks.add("detail");
            }
        });
        widget.findViewById(R.id.replay_layout).performClick();
        // Each button calls back and hides the widget, so it is made visible again before the
        // second click.
        assertEquals(View.GONE, widget.getVisibility());
        widget.setVisibility(View.VISIBLE);
        widget.findViewById(R.id.detail_layout).performClick();
        assertEquals(View.GONE, widget.getVisibility());
        assertEquals(2, clicks.size());
        // Only checks that the two callbacks differ, not which button called which.
        assertFalse(clicks.get(0).equals(clicks.get(1)));
    }
}
