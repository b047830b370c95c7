/*
 * The night mode settings screen. It loads the preferences from XML, sets each switch from
 * NightModeManager, and keeps the switches in step with global settings through one
 * ContentObserver registered in onCreate and removed in onDestroy. Switch changes made by the user
 * go through onPreferenceChange, which writes through NightModeManager and returns false, so a
 * switch moves only when the observer sees the stored value change. Turning night mode on or off
 * recreates the activity after a short delay. From the description row, image taps open a
 * full-screen viewer, and the feedback link requests an account token, which may go through a
 * login activity (request code 2) before an external feedback page is launched.
 */
package com.meizu.flymelab.component.nightmode;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.meizu.account.oauth.MzAuthenticator;
import com.meizu.account.oauth.OnMzAuthListener;
import com.meizu.common.preference.SwitchPreference;
import com.meizu.flymelab.R;
import com.meizu.flymelab.app.FlymeLabApplication;
import com.meizu.flymelab.app.activity.FullScreenImageActivity;
import com.meizu.flymelab.app.utils.AppDetailsImageBinder;
import com.meizu.flymelab.app.widget.NoConnectionAlertDialog;
import com.meizu.flymelab.stats.StatsTracker;
import com.meizu.flymelab.data.model.PictureInfoModel;
import com.meizu.flymelab.util.SystemBarUtils;

import flyme.support.v7.app.AppCompatPreferenceActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NightModeSettingsActivity extends AppCompatPreferenceActivity implements
        Preference.OnPreferenceChangeListener,
        AppDetailsImageBinder.OnImageClickListener,
        NightModeDescriptionPreference.FeedbackClickListener {
    private ContentResolver contentResolver;
    private PreferenceScreen preferenceScreen;
    private Context context;

    /**
     * Created on the main thread during construction, so both observer callbacks and the delayed
     * recreate run on the UI thread.
     */
    private Handler handler = new Handler();

    private SwitchPreference nightModeSwitch;
    private SwitchPreference autoLightSwitch;
    private SwitchPreference timeSwitch;
    private NightModeTimePreference startTimePreference;
    private NightModeTimePreference endTimePreference;
    private NightModeDescriptionPreference descriptionPreference;
    private NoConnectionAlertDialog loginDialog;
    private MzAuthenticator authenticator;

    /**
     * Dispatches on the changed URI. The four time keys are registered as well, but no branch
     * matches them, so their notifications change nothing here.
     */
    private ContentObserver settingsObserver = new ContentObserver(handler) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            if (uri.equals(Settings.Global.getUriFor("flymelab_flyme_night_mode"))) {
                boolean currentNightMode = NightModeManager.isNightModeOn(context);
                // Only a real mismatch acts, so after a recreate the switch is set from settings
                // and a repeated notification does not restart again.
                if (nightModeSwitch.isChecked() != currentNightMode) {
                    nightModeSwitch.setChecked(currentNightMode);
                    restartWithDelay();
                    // Turning night mode on also turns auto light on, while turning it off leaves
                    // auto light as it is.
                    if (currentNightMode) {
                        NightModeManager.setAutoLight(context, currentNightMode);
                    }
                }
            } else if (uri.equals(Settings.Global.getUriFor("flymelab_flyme_night_mode_type"))) {
                // 2 is the value written when the time switch is turned on, and any other type
                // hides the time rows.
                if (NightModeManager.getNightModeType(context) == 2) {
                    timeSwitch.setChecked(true);
                    getPreferenceScreen().addPreference(startTimePreference);
                    getPreferenceScreen().addPreference(endTimePreference);
                } else {
                    timeSwitch.setChecked(false);
                    // Leaving schedule mode forces night mode off, which fires the night mode
                    // branch above and triggers a restart.
                    if (NightModeManager.isNightModeOn(context)) {
                        NightModeManager.setNightMode(context, false);
                    }
                    getPreferenceScreen().removePreference(startTimePreference);
                    getPreferenceScreen().removePreference(endTimePreference);
                }
                // Runs after either branch, so the alarm always follows the current type.
                NightModeManager.updateAlarm(NightModeSettingsActivity.this);
            } else if (uri.equals(Settings.Global.getUriFor("flymelab_flyme_night_mode_autolight"))) {
                boolean autoLightOn = NightModeManager.isAutoLightOn(context);
                autoLightSwitch.setChecked(autoLightOn);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentResolver = getContentResolver();
        context = this;
        setupActionBar();
        SystemBarUtils.applyNavigationBarTheme(getApplicationContext(), getWindow());
        loadPreferences();
        findPreferences();

        // notifyForDescendants is false, so only these exact keys are watched.
        contentResolver.registerContentObserver(
                Settings.Global.getUriFor("flymelab_flyme_night_mode"), false, settingsObserver);
        contentResolver.registerContentObserver(
                Settings.Global.getUriFor("flymelab_flyme_night_mode_autolight"), false, settingsObserver);
        contentResolver.registerContentObserver(
                Settings.Global.getUriFor("flymelab_flyme_night_mode_type"), false, settingsObserver);
        contentResolver.registerContentObserver(
                Settings.Global.getUriFor("flymelab_flyme_night_mode_time_start_h"), false, settingsObserver);
        contentResolver.registerContentObserver(
                Settings.Global.getUriFor("flymelab_flyme_night_mode_time_start_min"), false, settingsObserver);
        contentResolver.registerContentObserver(
                Settings.Global.getUriFor("flymelab_flyme_night_mode_time_end_h"), false, settingsObserver);
        contentResolver.registerContentObserver(
                Settings.Global.getUriFor("flymelab_flyme_night_mode_time_end_min"), false, settingsObserver);

        // Created once per activity instance and cancelled in onDestroy.
        authenticator = new MzAuthenticator(FlymeLabApplication.getInstance(), "basic");
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatsTracker.getInstance().onPageStart("NightModeSettingsActivity");
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatsTracker.getInstance().onPageStop("NightModeSettingsActivity");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 2 is the request code that startAuthActivity uses, so a successful login retries the
        // token request, and any other result is ignored.
        if (requestCode == 2 && resultCode == RESULT_OK) {
            requestAuthToken();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering first stops settings changes from touching preferences while the activity
        // is being destroyed.
        contentResolver.unregisterContentObserver(settingsObserver);
        FlymeLabApplication.getActivityStack().removeActivity(this);
        if (startTimePreference != null)  {
            startTimePreference.dismissDialog();
        }
        if (endTimePreference != null) {
            endTimePreference.dismissDialog();
        }
        if (descriptionPreference != null) {
            descriptionPreference.release();
        }
        if (authenticator != null) {
            authenticator.cancel();
        }
        if (loginDialog != null) {
            loginDialog.dismissDialog();
        }
    }

    private void setupActionBar() {
        flyme.support.v7.app.a actionBar = b();
        if (actionBar != null) {
            actionBar.c(true);
            actionBar.a(true);
            actionBar.b(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        final int menuItem = item.getItemId();
        switch (menuItem) {
            // The action bar's up button simply closes this screen.
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    private void loadPreferences() {
        addPreferencesFromResource(R.xml.night_mode_pref);
        preferenceScreen = getPreferenceScreen();
    }

    /**
     * Must run after loadPreferences, since findPreference searches the loaded screen, and
     * initTimeSwitch relies on both time preferences having been found.
     */
    private void findPreferences() {
        nightModeSwitch = (SwitchPreference) findPreference("night_mode_on_off_switch");
        autoLightSwitch = (SwitchPreference) findPreference("night_mode_auto_light_switch");
        timeSwitch = (SwitchPreference) findPreference("night_mode_time_switch");
        startTimePreference = (NightModeTimePreference) findPreference("night_mode_start_time");
        endTimePreference = (NightModeTimePreference) findPreference("night_mode_end_time");
        descriptionPreference = (NightModeDescriptionPreference) findPreference("night_mode_desciption");

        initNightModeSwitch();
        initAutoLightSwitch();
        initTimeSwitch();
        initDescriptionPreference();
    }

    private void initNightModeSwitch() {
        nightModeSwitch.setOnPreferenceChangeListener(this);
        boolean isOpen = NightModeManager.isNightModeOn(context);
        if (isOpen) {
            nightModeSwitch.setChecked(true);
        } else {
            nightModeSwitch.setChecked(false);
        }
    }

    private void initAutoLightSwitch() {
        // The auto light row is taken off the screen at once, so it never shows, but it is still
        // initialised and the observer still updates its checked state.
        preferenceScreen.removePreference(autoLightSwitch);
        autoLightSwitch.setOnPreferenceChangeListener(this);
        boolean isOpen = NightModeManager.isAutoLightOn(context);
        if (isOpen) {
            autoLightSwitch.setChecked(true);
        } else {
            autoLightSwitch.setChecked(false);
        }
    }

    private void initTimeSwitch() {
        timeSwitch.setOnPreferenceChangeListener(this);
        // One checker, seeded with both current times, is shared as the change listener of the
        // start and end rows.
        NightModeTimeChecker checker = new NightModeTimeChecker();
        checker.setStartTime(startTimePreference.getHour(), startTimePreference.getMinute());
        checker.setEndTime(endTimePreference.getHour(), endTimePreference.getMinute());
        startTimePreference.setChangeListener(checker);
        endTimePreference.setChangeListener(checker);
        int type = NightModeManager.getNightModeType(context);
        if (type == 2) {
            timeSwitch.setChecked(true);
            preferenceScreen.addPreference(startTimePreference);
            preferenceScreen.addPreference(endTimePreference);
        } else {
            timeSwitch.setChecked(false);
            preferenceScreen.removePreference(startTimePreference);
            preferenceScreen.removePreference(endTimePreference);
        }
    }

    private void initDescriptionPreference() {
        descriptionPreference.setOnImageClickListener(this);
        descriptionPreference.setClickListener(this);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (preference == timeSwitch) { //  时间开关按钮
            boolean switched = (Boolean) newValue;
            // Writes only 2 or 0, and the observer then updates the switch and the time rows.
            NightModeManager.setNightModeType(context, switched ? 2 : 0);
            Map<String, String> properties = new HashMap<>();
            // Records the new switch value and both current times, for example "true", "22:0" and
            // "6:30".
            properties.put("nightmode_time_key", newValue.toString());
            properties.put("nightmode_start_time_key",
                    startTimePreference.getHour() + ":" + startTimePreference.getMinute());
            properties.put("nightmode_end_time_key",
                    endTimePreference.getHour() + ":" + endTimePreference.getMinute());
            StatsTracker.getInstance().onEventWithProperties("nightmode_time_switch",
                    "NightModeSettingsActivity", properties);
        } else if (preference == autoLightSwitch) {    // 自动开启
            boolean switched = (Boolean) newValue;
            NightModeManager.setAutoLight(context, switched);
        } else if (preference == nightModeSwitch) { // 夜间主模式开关
            boolean switched = (Boolean) newValue;
            NightModeManager.setNightMode(context, switched);
            StatsTracker.getInstance().onEventProperty("nightmode_switch",
                    "NightModeSettingsActivity", "nightmode_key", newValue.toString());
            restartWithDelay();
        }
        // Returning false keeps the framework from applying newValue; the switch is updated only
        // through the settings observer.
        return false;
    }

    /**
     * A disabled night mode switch doubles as the flag for a pending restart, so a second call
     * within 600 ms is ignored.
     */
    private void restartWithDelay() {
        if (!nightModeSwitch.isEnabled()) {
            // a restart is already pending
            return;
        }
        nightModeSwitch.setEnabled(false);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The switch is re-enabled just before recreate, so the flag is clear for the next
                // change.
                nightModeSwitch.setEnabled(true);
                recreate();
            }
        }, 600);
    }

    @Override
    public void onFeedbackClick() {
        requestAuthToken();
    }

    /**
     * Video clicks from the description strip are ignored on this screen.
     */
    @Override
    public void onVideoClicked(String videoUrl) {

    }

    @Override
    public void onImageClicked(View v, List<PictureInfoModel> imgList, int position) {
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), FullScreenImageActivity.class);
        Bundle bundle = new Bundle();
        // The list must be an ArrayList at runtime, or the cast throws ClassCastException.
        bundle.putParcelableArrayList("ExtraImageArray", (ArrayList) imgList);
        bundle.putInt("ExtraAppImageIndex", position);
        // The viewer is given the night mode feature's fixed package name rather than this app's.
        bundle.putString("ExtraAppPackageName", "com.meizu.flymelab.nightmode");
        intent.putExtras(bundle);
        startActivity(intent);
        //关闭基础activity默认的动画
        overridePendingTransition(0,0);
    }

    private void requestAuthToken() {
        // The callbacks go three ways: needing user action starts the auth activity, error code 2
        // shows the no-connection dialog, and success sends feedback with the token.
        authenticator.getAuthToken(true, true, null, new OnMzAuthListener() {
            @Override
            public void onHandleIntent(Intent intent) {
                startAuthActivity(intent);
            }

            @Override
            public void onError(int i, String s) {
                if (i == 2) {
                    // The dialog is created once and reused, and isShowing prevents it from being
                    // shown twice.
                    if (loginDialog == null) {
                        loginDialog = new NoConnectionAlertDialog(NightModeSettingsActivity.this);
                    }
                    if (!loginDialog.isShowing()) {
                        loginDialog.showDialog();
                    }
                }
            }

            @Override
            public void onSuccess(String s) {
                sendFeedback(s);
            }
        });
    }

    private void startAuthActivity(Intent intent) {
        startActivityForResult(intent, 2);
    }

    private void sendFeedback(String token) {
        launchFeedback(token, getPackageName(), null);
        // The event is logged under the details page name with the night mode feature package.
        StatsTracker.getInstance().onEventProperty("event_click_feedback",
                "AppDetailsActivity",
                "param_feature_package_name",
                "com.meizu.flymelab.nightmode");
    }

    //点击反馈调转反馈页面
    private void launchFeedback(String token, String packageName, String appLogoStyle) {
        // Used as the version if the package lookup fails.
        String version = "1.0.0";
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Builds the launcher payload: target URL and package, a theme with a transparent status
        // bar, dark icons and a hidden action bar, app info for the feedback module, and params
        // carrying the package, token, color and app version.
        JSONObject option = new JSONObject();
        option.put("url", "creator://com.meizu.feedback.sdk");
        option.put("target", getPackageName());
        JSONObject theme = new JSONObject();
        JSONObject statusBar = new JSONObject();
        statusBar.put("transparent", true);
        statusBar.put("darkIcon", true);
        JSONObject actionBar = new JSONObject();
        actionBar.put("hide", true);
        theme.put("immersion", false);
        theme.put("statusBar", statusBar);
        theme.put("actionBar", actionBar);
        option.put("theme", theme);
        //add pkgName and appName
        JSONObject app = new JSONObject();
        app.put("pkgName", "com.meizu.feedback.sdk");
        app.put("appName", "FeedBack");
        app.put("minPlatformVersion", "0.15.0");
        option.put("appinfo", app);

        JSONObject params = new JSONObject();
        params.put("package_name", packageName);
        params.put("token", token);
        params.put("color", appLogoStyle);
        params.put("appVersion", version);
        option.put("params", params);

        ComponentName componentName = new ComponentName("com.meizu.creator.launcher",
                "com.meizu.creator.launcher.LauncherActivity");

        Intent intent = new Intent();
        // The whole payload travels as one JSON string in the launcher_info extra, and the
        // explicit component sends it straight to the launcher activity.
        intent.putExtra("launcher_info", option.toJSONString());
        intent.setComponent(componentName);

        startActivity(intent);
    }
}
