/*
 * Drives the app-details screen for feature ids 2 and 3 through Robolectric activities backed by
 * the server from TestEnv. Each test starts with TestEnv.device() and saves the API base property.
 * Several tests redirect that property to an address that fails, either to force errors or to
 * prove an earlier load was kept, and @After puts it back. Helpers open the activity with the
 * extras the list screen sends, detect that details arrived by their text, and find a setting row
 * by its title. The last tests build presenters, setting layouts and the image binder directly, to
 * check their rules without the network.
 */
package com.meizu.flymelab.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.meizu.flymelab.R;
import com.meizu.flymelab.TestEnv;
import com.meizu.flymelab.app.activity.AppDetailsActivity;
import com.meizu.flymelab.app.activity.FullScreenImageActivity;
import com.meizu.flymelab.app.utils.AppDetailsImageBinder;
import com.meizu.flymelab.app.widget.TabScrollerLayout;
import com.meizu.flymelab.app.widget.details.DetailsSettingLayout;
import com.meizu.flymelab.app.widget.player.VideoWindowActivity;
import com.meizu.flymelab.data.api.error.ApiException;
import com.meizu.flymelab.data.model.AppDetailsItemModel;
import com.meizu.flymelab.data.model.PictureInfoModel;
import com.meizu.flymelab.data.model.SettingOptionsModel;
import com.meizu.flymelab.data.model.SettingsModel;
import com.meizu.flymelab.data.model.SettingsPropsModel;
import com.meizu.flymelab.presenter.AppDetailsPresenter;
import com.meizu.flymelab.presenter.BasePresenter;

import flyme.support.v4.view.ViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The details screen, its settings, feedback and the full-screen pictures. */
@RunWith(RobolectricTestRunner.class)
public class DetailsTest {
    private String apiUrl;

    @Before
    public void start() {
        TestEnv.device();
        // Read after device(), which loads TestEnv and so has already set the property.
        apiUrl = System.getProperty("flymelab.api.url");
    }

    @After
    public void restore() {
        System.setProperty("flymelab.api.url", apiUrl);
        // The feedback test sets an account property; clearing it keeps the next test signed out.
        System.clearProperty("mz.account");
    }

    private static AppDetailsActivity open(int featureId) {
        Intent intent = new Intent().putExtra("featureId", featureId).putExtra("featureName", "Game mode")
                .putExtra("featurePackageName", "com.meizu.gamemode").putExtra("givenPackageName", "com.meizu.gamemode");
        // setup() takes the activity through create, start, resume and visible, so its first load
        // request is already sent when this returns.
        return Robolectric.buildActivity(AppDetailsActivity.class, intent).setup().get();
    }

    private static boolean loaded(Activity activity) {
        // Success is recognised only by the opening words the tests expect in the details text for
        // feature 2, not by any view state.
        return ((TextView) activity.findViewById(R.id.details_info)).getText().toString().startsWith("Game mode keeps");
    }

    private static View settingRow(Activity activity, String name) {
        ViewGroup settings = activity.findViewById(R.id.item_details_setting_container);
        for (int i = 0; i < settings.getChildCount(); i++) {
            // Rows use one of two title views depending on their layout, so both ids are tried; a
            // row with neither is skipped.
            TextView title = settings.getChildAt(i).findViewById(R.id.details_setting_name);
            if (title == null) {
                title = settings.getChildAt(i).findViewById(R.id.details_setting_title);
            }
            if (title != null && name.equals(title.getText().toString())) {
                return settings.getChildAt(i);
            }
        }
        // Failing here names the missing setting, where a null return would give a
        // NullPointerException at the caller.
        throw new AssertionError("no setting " + name);
    }

    @Test
    public void detailsShowTheTextGallerySettingsAndAreKeptForLater() {
        AppDetailsActivity activity = open(2);
        assertTrue(TestEnv.await(() -> loaded(activity)));
        LinearLayout gallery = activity.findViewById(R.id.details_scrollview_container);
        assertEquals(3, gallery.getChildCount());
        // The first gallery child is the video cover frame, as theGalleryPutsTheVideoCoverFirst
        // shows; the other two children are pictures.
        assertTrue(gallery.getChildAt(0) instanceof FrameLayout);

        // The dependent row stays hidden until its parent switch is on.
        assertFalse(settingRow(activity, "Notices while playing").isShown());
        settingRow(activity, "Game mode").performClick();
        // A click on the switch row writes 1 to the global setting and broadcasts the change to
        // the feature's package, with its settings as a JSON string.
        assertEquals(1, Settings.Global.getInt(activity.getContentResolver(), "flymelab_game_mode", 0));
        assertTrue(settingRow(activity, "Notices while playing").isShown());
        Intent changed = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> "com.meizu.gamemode.action.flymelab.SETTINGS_CHANGED".equals(i.getAction()))
                .findFirst().get();
        assertEquals(Boolean.TRUE, JSON.parseObject(changed.getStringExtra("settings")).getBoolean("flymelab_game_mode"));

        // The API is now at an address that fails, yet a second screen for the same feature still
        // shows the details, so they must come from what the first load stored.
        System.setProperty("flymelab.api.url", "http://127.0.0.1:1/api");
        AppDetailsActivity later = open(2);
        assertTrue(TestEnv.await(() -> loaded(later)));
    }

    @Test
    public void aFailureShowsTheErrorViewWhichATapOrAReconnectRetries() {
        System.setProperty("flymelab.api.url", "http://127.0.0.1:1/api");
        AppDetailsActivity tapped = open(2);
        // The null check lets await keep polling while the empty view is not yet in the view
        // hierarchy.
        assertTrue(TestEnv.await(() -> tapped.findViewById(R.id.empty_view) != null && tapped.findViewById(R.id.empty_view).isShown()));
        System.setProperty("flymelab.api.url", apiUrl);
        // The property is restored before the tap so the retry reaches the server.
        tapped.findViewById(R.id.empty_view).performClick();
        assertTrue(TestEnv.await(() -> loaded(tapped)));

        System.setProperty("flymelab.api.url", "http://127.0.0.1:1/api");
        AppDetailsActivity reconnected = open(3);
        assertTrue(TestEnv.await(() -> reconnected.findViewById(R.id.empty_view) != null && reconnected.findViewById(R.id.empty_view).isShown()));
        System.setProperty("flymelab.api.url", apiUrl);
        // There is no tap this time, so only the connectivity broadcast can trigger the reload
        // that brings feature 3's text.
        TestEnv.network(ConnectivityManager.TYPE_WIFI);
        assertTrue(TestEnv.await(() -> ((TextView) reconnected.findViewById(R.id.details_info)).getText().toString().startsWith("Smart reply")));
    }

    @Test
    public void feedbackSignsInThenOpensTheFeedbackLauncher() {
        AppDetailsActivity activity = open(2);
        activity.findViewById(R.id.details_feedback).performClick();
        // Lets posted work run before the started intents are read.
        TestEnv.run(50);
        // With no account, the click asks for one through ACTION_ADD_ACCOUNT, started for a
        // result.
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_ADD_ACCOUNT, signIn.getAction());

        System.setProperty("mz.account", "ann@lab.example");
        // Delivering RESULT_OK after the account property is set resumes the feedback request. It
        // now opens the launcher, whose JSON extra carries the package name and a non-empty token.
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, null);
        TestEnv.run(50);
        Intent feedback = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.meizu.creator.launcher.LauncherActivity", feedback.getComponent().getClassName());
        JSONObject params = JSON.parseObject(feedback.getStringExtra("launcher_info")).getJSONObject("params");
        assertEquals("com.meizu.gamemode", params.getString("package_name"));
        assertFalse(params.getString("token").isEmpty());

        // Without a network, the same click shows the no-network dialog instead of starting
        // anything.
        TestEnv.network(-1);
        activity.findViewById(R.id.details_feedback).performClick();
        TestEnv.run(50);
        assertEquals(activity.getString(R.string.status_no_network),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
    }

    @Test
    public void aThumbnailOpensThePicturesFullScreenAndTheCoverThePlayer() {
        AppDetailsActivity activity = open(2);
        assertTrue(TestEnv.await(() -> loaded(activity)));
        LinearLayout gallery = activity.findViewById(R.id.details_scrollview_container);
        // Runs the looper so the gallery's thumbnails are bound before a click.
        TestEnv.run(100);
        // The gallery's third child sends index 2, and the viewer opens its pager on that page
        // with three children in its scroller.
        gallery.getChildAt(2).performClick();
        Intent pictures = shadowOf(activity).getNextStartedActivity();
        assertEquals(2, pictures.getIntExtra("ExtraAppImageIndex", -1));

        FullScreenImageActivity viewer = Robolectric.buildActivity(FullScreenImageActivity.class, pictures).setup().get();
        ViewPager pager = viewer.findViewById(R.id.fullscreen_viewpager);
        TabScrollerLayout scroller = viewer.getScroller();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(3, scroller.getChildCount());
        // Back must finish the viewer; await also covers a finish that is posted rather than done
        // at once.
        viewer.onBackPressed();
        assertTrue(TestEnv.await(viewer::isFinishing));

        ((FrameLayout) gallery.getChildAt(0)).getChildAt(0).performClick();
        // The click is carried by the view inside the cover frame, not by the FrameLayout itself,
        // and it starts the video window with the media URL.
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoWindowActivity.class.getName(), player.getComponent().getClassName());
        assertTrue(player.getStringExtra("VideoPlayUrl").endsWith("/media/tone.wav"));
    }

    @Test
    public void errorsAreSortedForTheListeners() {
        List<String> heard = new ArrayList<>();
        // Built without an activity, so only the error sorting runs.
        AppDetailsPresenter presenter = new AppDetailsPresenter();
        BasePresenter.ResultListener<AppDetailsItemModel> results = new BasePresenter.ResultListener<AppDetailsItemModel>() {
            public void onDataLoaded(AppDetailsItemModel data) { }
            public void onDataUpdated(AppDetailsItemModel data) { }
            public void onLoadFailed() { heard.add("load failed"); }
            public void onRequestFailed() { heard.add("request failed"); }
        };
        BasePresenter.ErrorListener errors = new BasePresenter.ErrorListener() {
            public void onRetry() { }
            public void onFailed() { heard.add("failed"); }
            public void onEmpty() { heard.add("empty"); }
            public void onResponseError() { heard.add("response error"); }
        };
        presenter.setResultListener(results);
        // With only a result listener set, eight errors yield four calls, in the order of the
        // expected list; the other errors reach no method of this listener.
        for (VolleyError error : new VolleyError[]{new NoConnectionError(), new NetworkError(), new TimeoutError(),
                new AuthFailureError(), new ParseError(), new ServerError(), new ApiException(500, "down"), new VolleyError()}) {
            presenter.onError(error);
        }
        assertEquals(Arrays.asList("load failed", "request failed", "load failed", "load failed"), heard);

        heard.clear();
        // The result listener stays set, so with an error listener added the four errors still
        // produce four entries, and the last, "request failed", comes from the result listener.
        presenter.setErrorListener(errors);
        for (VolleyError error : new VolleyError[]{new NoConnectionError(), new NetworkError(), new TimeoutError(), new ParseError()}) {
            presenter.onError(error);
        }
        assertEquals(Arrays.asList("failed", "empty", "response error", "request failed"), heard);
    }

    @Test
    public void dependentsFollowTheirParentsConditions() {
        LinearLayout container = new LinearLayout(TestEnv.context());
        // The parent is type 2 with three options. Its closeStatus "disable" and its condition
        // "cpu,net;gpu" decide whether the child row is live.
        SettingsModel parent = setting("boost", 2, "cpu", "net", "gpu");
        parent.setProps(new SettingsPropsModel());
        parent.getProps().setCloseStatus("disable");
        parent.getProps().setCondition("cpu,net;gpu");
        SettingsModel child = setting("boost_level", 1, "low", "high");
        parent.setChildren(Collections.singletonList(child));
        DetailsSettingLayout layout = new DetailsSettingLayout(container);
        android.content.ContentResolver resolver = TestEnv.context().getContentResolver();

        // The values "cpu,net" and "gpu" each equal a whole ';'-separated group and leave the
        // child's title in its normal colour. "cpu" is only part of the first group, so the title
        // is dimmed to black_alpha_20.
        for (String value : new String[]{"cpu,net", "gpu", "cpu"}) {
            Settings.Global.putString(resolver, "boost", value);
            // Loading again for each value rebuilds the rows from the current global setting.
            layout.loadSettings("com.example", Collections.singletonList(parent));
            // The child's row is read as the container's third view.
            TextView childTitle = container.getChildAt(2).findViewById(R.id.details_setting_title);
            // The value is the assertion message, so a failure names the case.
            assertEquals(value, !value.equals("cpu"), childTitle.getCurrentTextColor() != TestEnv.context().getColor(R.color.black_alpha_20));
        }
    }

    private static SettingsModel setting(String code, int type, String... options) {
        SettingsModel setting = new SettingsModel();
        setting.setSettingCode(code);
        // The code doubles as the displayed name, and each option's name equals its code, so rows
        // and stored values match by the same strings.
        setting.setSettingName(code);
        setting.setSettingType(type);
        List<SettingOptionsModel> choices = new ArrayList<>();
        for (String option : options) {
            SettingOptionsModel choice = new SettingOptionsModel();
            choice.setOptionCode(option);
            choice.setOptionName(option);
            choices.add(choice);
        }
        setting.setSettingOptions(choices);
        return setting;
    }

    @Test
    public void theGalleryPutsTheVideoCoverFirst() {
        AppDetailsItemModel details = new AppDetailsItemModel();
        PictureInfoModel picture = new PictureInfoModel();
        picture.setLocalLittlePictureId(R.drawable.image_background);
        // The same picture object twice is enough, since only the count matters and binding needs
        // only a local drawable id.
        details.setPictureInfos(new ArrayList<>(Arrays.asList(picture, picture)));
        LinearLayout container = new LinearLayout(TestEnv.context());
        AppDetailsImageBinder binder = new AppDetailsImageBinder();

        binder.bindTo(container, details);
        assertEquals(2, container.getChildCount());
        // Without a video URL no cover frame is added, so both children are pictures.
        assertFalse(container.getChildAt(0) instanceof FrameLayout);

        details.setVedioUrl("http://video-cdn.example/media/tone.wav");
        details.setVedioCoverUrl("http://video-cdn.example/images/v1.png");
        // update rebinds the same container and inserts the cover frame in front of the pictures
        // rather than appending it.
        binder.update(details);
        assertEquals(3, container.getChildCount());
        assertTrue(container.getChildAt(0) instanceof FrameLayout);
    }
}
