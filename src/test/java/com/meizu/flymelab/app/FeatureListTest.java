/*
 * Exercises the main list screen. It covers the consent dialog guarded by a preference, a feature
 * list built from a built-in entry plus server data, and row taps that start internal screens or
 * skip targets. It also covers the update dialog and the availability broadcasts from
 * AppFeatureListPresenter. Tests run after TestEnv.device() and may redirect the API base to an
 * address that fails; @After restores it and clears the update-version property. rows() and row()
 * read only the views the RecyclerView has laid out, which is enough for the short lists used
 * here.
 */
package com.meizu.flymelab.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.meizu.flymelab.R;
import com.meizu.flymelab.TestEnv;
import com.meizu.flymelab.app.activity.AppDetailsActivity;
import com.meizu.flymelab.app.activity.FlymeLabActivity;
import com.meizu.flymelab.app.utils.NetWorkStateReceiver;
import com.meizu.flymelab.data.model.AppFeatureListModel;
import com.meizu.flymelab.presenter.AppFeatureListPresenter;
import com.meizu.flymelab.util.PreferenceUtils;

import flyme.support.v7.widget.MzRecyclerView;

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
import java.util.List;

/** Consent, the feature list, opening a feature and the update check. */
@RunWith(RobolectricTestRunner.class)
public class FeatureListTest {
    private String apiUrl;

    @Before
    public void start() {
        TestEnv.device();
        apiUrl = System.getProperty("flymelab.api.url");
    }

    @After
    public void restore() {
        System.setProperty("flymelab.api.url", apiUrl);
        // anUpdateReportedByTheUpdateServiceIsShown sets this property; clearing it keeps the
        // update dialog out of later tests.
        System.clearProperty("mz.update.version");
    }

    private static FlymeLabActivity launch(boolean agreed) {
        // The preference is written before the activity is built, so onCreate already sees the
        // chosen consent.
        PreferenceUtils.setBoolean(TestEnv.context(), "preferences_permission", agreed);
        return Robolectric.buildActivity(FlymeLabActivity.class).setup().get();
    }

    private static List<String> rows(FlymeLabActivity activity) {
        MzRecyclerView list = activity.findViewById(R.id.main_recyclerview);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.feature_name)).getText().toString());
        }
        return names;
    }

    private static View row(FlymeLabActivity activity, String name) {
        MzRecyclerView list = activity.findViewById(R.id.main_recyclerview);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.equals(((TextView) list.getChildAt(i).findViewById(R.id.feature_name)).getText().toString())) {
                return list.getChildAt(i);
            }
        }
        // Failing here names the missing row, where a null return would give a
        // NullPointerException at the caller.
        throw new AssertionError("no row " + name);
    }

    @Test
    public void consentIsAskedUntilGiven() {
        FlymeLabActivity declined = launch(false);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The looper runs so the negative button's handling completes before the finish is
        // checked.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestEnv.run(50);
        assertTrue(declined.isFinishing());

        // Built without launch(), so consent is still unset after the refusal and the dialog is
        // shown again.
        FlymeLabActivity agreed = Robolectric.buildActivity(FlymeLabActivity.class).setup().get();
        // a result that arrives while the dialog is open has no list to go to yet
        agreed.onDataUpdated(new ArrayList<>());
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(TestEnv.await(() -> rows(agreed).contains("Night mode")));
        // Agreeing stores consent in the same preference that launch() writes.
        assertTrue(PreferenceUtils.getBoolean(TestEnv.context(), "preferences_permission", false));

        Dialog asked = ShadowDialog.getLatestDialog();
        // Once consent is stored, a third launch must not show a dialog, so the latest dialog is
        // still the one agreed to.
        Robolectric.buildActivity(FlymeLabActivity.class).setup();
        assertEquals(asked, ShadowDialog.getLatestDialog());
    }

    @Test
    public void theListIsSeededThenRefreshedOnAReconnectFilteredAndItsChangesBroadcast() {
        TestEnv.install("com.meizu.gamemode");
        System.setProperty("flymelab.api.url", "http://127.0.0.1:1/api");
        FlymeLabActivity activity = launch(true);
        // With the API at an address that fails, only the built-in Night mode row is shown.
        TestEnv.run(300);
        assertEquals(Arrays.asList("Night mode"), rows(activity));

        System.setProperty("flymelab.api.url", apiUrl);
        // The connectivity broadcast alone makes the screen load again, this time from the server.
        TestEnv.network(ConnectivityManager.TYPE_WIFI);
        assertTrue(TestEnv.await(() -> rows(activity).size() == 2));
        assertEquals(Arrays.asList("Night mode", "Game mode"), rows(activity));
        TextView label = row(activity, "Game mode").findViewById(R.id.feature_label);
        // A feature new to the list carries the label "New" in the expected colour.
        assertEquals("New", label.getText().toString());
        assertEquals(Color.parseColor("#E53935"), label.getCurrentTextColor());
        Intent added = null;
        // The loop keeps the last matching intent.
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("com.meizu.gamemode.action.flymelab.AVAILABLE_CHANGED".equals(intent.getAction())) {
                added = intent;
            }
        }
        // The installed game-mode package is told it is available.
        assertTrue(added.getBooleanExtra("available", false));

        // a listener removed once more leaves the unregistered receiver alone
        NetWorkStateReceiver.getInstance().removeListener(activity);
        NetWorkStateReceiver.getInstance().removeListener(activity);
    }

    @Test
    public void anEmptyListShowsTheNoFeatureView() {
        // commit() writes synchronously, before the activity reads the flag. Unlike the seeded
        // test, no built-in row is expected with this flag set.
        android.preference.PreferenceManager.getDefaultSharedPreferences(TestEnv.context())
                .edit().putBoolean("not_first_run", true).commit();
        System.setProperty("flymelab.api.url", "http://127.0.0.1:1/api");
        FlymeLabActivity activity = launch(true);
        // The no-feature view must show and the list must stay empty.
        assertTrue(TestEnv.await(() -> activity.findViewById(R.id.load_data_view).isShown()));
        assertTrue(rows(activity).isEmpty());
    }

    @Test
    public void tappingARowOpensTheFeature() {
        TestEnv.install("com.meizu.gamemode");
        FlymeLabActivity activity = launch(true);
        assertTrue(TestEnv.await(() -> rows(activity).contains("Game mode")));

        row(activity, "Night mode").performClick();
        Intent nightMode = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.meizu.flymelab.intent.NIGHTMODE_SETTINGS", nightMode.getAction());
        // Night mode is internal: its row starts an action aimed at the app's own package, not the
        // details screen.
        assertEquals("com.meizu.flymelab", nightMode.getPackage());

        row(activity, "Game mode").performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(2, details.getIntExtra("featureId", 0));
        assertEquals("Game mode", details.getStringExtra("featureName"));
        assertEquals("com.meizu.gamemode", details.getStringExtra("featurePackageName"));
        assertEquals("com.meizu.gamemode", details.getStringExtra("givenPackageName"));

        activity.onItemClick(null, skipping(1, "class://com.example.Settings"));
        assertEquals("com.example.Settings", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        AppFeatureListModel noPackage = skipping(1, "class://com.example.Settings");
        noPackage.setSkipPackageName(null);
        activity.onItemClick(null, noPackage);
        // Without a package name, the started intent has no component.
        assertNull(shadowOf(activity).getNextStartedActivity().getComponent());
        // Skip type 0 opens the target as a viewable URI.
        activity.onItemClick(null, skipping(0, "https://lab.example/page"));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://lab.example/page", view.getDataString());
    }

    private static AppFeatureListModel skipping(int type, String target) {
        AppFeatureListModel feature = new AppFeatureListModel();
        feature.setIsSkipApp(1);
        feature.setSkipPackageName("com.example");
        feature.setSkipType(type);
        feature.setSkipTargetApp(target);
        return feature;
    }

    @Test
    public void anUpdateReportedByTheUpdateServiceIsShown() {
        System.setProperty("mz.update.version", "9.9");
        launch(true);
        assertTrue(TestEnv.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        assertNotNull(shadowOf(ShadowDialog.getLatestDialog()).getTitle());
        assertEquals("New version 9.9", shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString());
    }

    @Test
    public void aDroppedPackageIsBroadcastAsUnavailable() {
        TestEnv.install("a.app", "b.app", "c.app");
        AppFeatureListPresenter presenter = new AppFeatureListPresenter();
        // onLoaded supplies the previous list, a.app and b.app; onSuccess supplies the new one.
        presenter.onLoaded(new ArrayList<>(Arrays.asList(feature("a.app"), feature("b.app"))));
        presenter.onSuccess(new ArrayList<>(Arrays.asList(feature("b.app"), feature("c.app"), feature("gone.app"))));

        List<String> changes = new ArrayList<>();
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (intent.getAction().endsWith(".action.flymelab.AVAILABLE_CHANGED")) {
                changes.add(intent.getAction().replace(".action.flymelab.AVAILABLE_CHANGED", "=")
                        + intent.getBooleanExtra("available", false));
            }
        }
        // c.app is new and installed, so it is announced as available; a.app has left the list, so
        // it is announced unavailable, after the additions. b.app is in both lists and gone.app is
        // not installed, so neither is broadcast. The replace turns an action such as
        // c.app.action.flymelab.AVAILABLE_CHANGED into "c.app=", and the extra is appended.
        assertEquals(Arrays.asList("c.app=true", "a.app=false"), changes);
    }

    private static AppFeatureListModel feature(String packageName) {
        AppFeatureListModel feature = new AppFeatureListModel();
        feature.setPackageName(packageName);
        return feature;
    }
}
