/*
 * Tests the night-mode component through global settings. It covers the settings activity, its
 * time preferences and NightModeTimeChecker, the alarm receiver that switches night mode and
 * schedules the next boundary, the boot and availability receivers, and settings delivered by
 * push. The local time is forced through the default time zone, so the hours written by schedule()
 * are judged against a known hour; @After restores the zone saved when the test instance was made.
 * Each broadcast is followed by a short looper run so receivers finish before settings and
 * scheduled alarms are read.
 */
package com.meizu.flymelab.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.meizu.common.preference.SwitchPreference;
import com.meizu.flymelab.R;
import com.meizu.flymelab.TestEnv;
import com.meizu.flymelab.app.activity.FullScreenImageActivity;
import com.meizu.flymelab.component.nightmode.NightModeEndTimeSelectPreference;
import com.meizu.flymelab.component.nightmode.NightModeSettingsActivity;
import com.meizu.flymelab.component.nightmode.NightModeStartTimeSelectPreference;
import com.meizu.flymelab.component.nightmode.NightModeTimeChecker;
import com.meizu.flymelab.component.nightmode.NightModeTimePreference;
import com.meizu.flymelab.data.db.FlymeLabProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** Night mode, its schedule and receivers, and settings pushed by the server. */
@RunWith(RobolectricTestRunner.class)
public class NightModeTest {
    /**
     * JUnit makes a new instance for each test, so this holds the zone in force before that test
     * changed it.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private ContentResolver resolver;
    private Application app;

    @Before
    public void start() {
        TestEnv.device();
        app = RuntimeEnvironment.getApplication();
        resolver = app.getContentResolver();
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
        System.clearProperty("mz.account");
    }

    /** Makes the local time of day hh:mm by choosing the time zone. */
    private static void clockAt(int hour, int minute) {
        long now = System.currentTimeMillis();
        // Example: at 10:00 UTC, utcOfDay is 36000000, and clockAt(12, 0) gives an offset of
        // 43200000 − 36000000 = 7200000, i.e. UTC+2. At 20:00 UTC the offset comes out negative,
        // UTC−8. Time keeps moving, so the clock reads hh:mm only at this instant, and the tests
        // keep at least an hour between the clock and every boundary.
        long utcOfDay = now % (24 * 3600000L);
        // A SimpleTimeZone built from an offset alone has no daylight saving, so the hour does not
        // shift.
        TimeZone.setDefault(new SimpleTimeZone((int) ((hour * 60 + minute) * 60000L - utcOfDay), "lab"));
    }

    private void schedule(int type, int startH, int endH) {
        // Type 2 is what the settings screen's time switch writes; after type 0 the alarm test
        // expects no alarm pending.
        Settings.Global.putInt(resolver, "flymelab_flyme_night_mode_type", type);
        Settings.Global.putInt(resolver, "flymelab_flyme_night_mode_time_start_h", startH);
        Settings.Global.putInt(resolver, "flymelab_flyme_night_mode_time_start_min", 0);
        Settings.Global.putInt(resolver, "flymelab_flyme_night_mode_time_end_h", endH);
        Settings.Global.putInt(resolver, "flymelab_flyme_night_mode_time_end_min", 0);
    }

    private boolean nightModeOn() {
        return Settings.Global.getInt(resolver, "flymelab_flyme_night_mode", 0) == 1;
    }

    private int alarmHour() {
        // getNextScheduledAlarm gives null when no alarm is set, so this is only called where an
        // alarm is expected.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        // The trigger time is read in the current default zone, so the hour is on the forced
        // clock.
        at.setTimeInMillis(alarm.getTriggerAtMs());
        return at.get(Calendar.HOUR_OF_DAY);
    }

    private void alarmFires() {
        app.sendBroadcast(new Intent("flyme.intent.action.NIGHT_MODE_REDUCTION"));
        // Gives the receiver time to switch the setting and schedule the next alarm.
        TestEnv.run(20);
    }

    @Test
    public void theSettingsScreenSwitchesNightModeAndItsSchedule() {
        clockAt(12, 0);
        NightModeSettingsActivity activity = Robolectric.buildActivity(NightModeSettingsActivity.class).setup().get();
        SwitchPreference timed = (SwitchPreference) activity.findPreference("night_mode_time_switch");
        // The start-time row is absent until the timed switch is on.
        assertNull(activity.getPreferenceScreen().findPreference("night_mode_start_time"));
        // Calling the listener directly stands for a user toggle. Turning it on sets type 2,
        // checks the switch and adds the time rows; turning it off removes them.
        timed.getOnPreferenceChangeListener().onPreferenceChange(timed, true);
        TestEnv.run(50);
        assertEquals(2, Settings.Global.getInt(resolver, "flymelab_flyme_night_mode_type", 0));
        assertTrue(timed.isChecked());
        assertNotNull(activity.getPreferenceScreen().findPreference("night_mode_start_time"));
        timed.getOnPreferenceChangeListener().onPreferenceChange(timed, false);
        TestEnv.run(50);
        assertNull(activity.getPreferenceScreen().findPreference("night_mode_end_time"));

        SwitchPreference main = (SwitchPreference) activity.findPreference("night_mode_on_off_switch");
        // A change written elsewhere reaches the switch once the looper runs.
        Settings.Global.putInt(resolver, "flymelab_flyme_night_mode", 1);
        TestEnv.run(50);
        assertTrue(main.isChecked());

        main.getOnPreferenceChangeListener().onPreferenceChange(main, false);
        assertFalse(nightModeOn());
        // After switching off, the main switch is disabled too, and the latest settings broadcast
        // (reduce keeps the last) carries false.
        assertFalse(main.isEnabled());
        Intent changed = shadowOf(app).getBroadcastIntents().stream().filter(i ->
                "com.meizu.flymelab.nightmode.action.flymelab.SETTINGS_CHANGED".equals(i.getAction())).reduce((a, b) -> b).get();
        assertFalse(changed.getBooleanExtra("flymelab_flyme_night_mode", true));
    }

    @Test
    public void aPickedTimeIsStoredAndScheduledUnlessItEqualsTheOtherEnd() {
        clockAt(12, 0);
        // Night runs from 23:00 to 7:00 while the clock reads noon.
        schedule(2, 23, 7);
        NightModeSettingsActivity activity = Robolectric.buildActivity(NightModeSettingsActivity.class).setup().get();
        NightModeTimePreference start = (NightModeTimePreference) activity.findPreference("night_mode_start_time");

        start.a(null, 7, 0);
        // 7:00 equals the schedule's end, so the expected results are the interval error toast and
        // a start hour still at 23.
        assertEquals(activity.getString(R.string.do_not_disturb_time_interval_error_tips),
                ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        assertEquals(23, Settings.Global.getInt(resolver, "flymelab_flyme_night_mode_time_start_h", 0));

        start.a(null, 21, 30);
        assertEquals(21, Settings.Global.getInt(resolver, "flymelab_flyme_night_mode_time_start_h", 0));
        assertEquals(30, Settings.Global.getInt(resolver, "flymelab_flyme_night_mode_time_start_min", 0));
        // Exactly one alarm is pending, and at noon the next boundary is the new 21:30 start.
        assertEquals(1, shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
        assertEquals(21, alarmHour());
    }

    @Test
    public void theDescriptionRowOpensItsPicturesAndItsFeedbackSignsIn() {
        NightModeSettingsActivity activity = Robolectric.buildActivity(NightModeSettingsActivity.class).setup().get();
        // Lets the picture row bind before its children are counted.
        TestEnv.run(100);
        ViewGroup pictures = activity.getListView().findViewById(R.id.details_scrollview_container);
        assertEquals(3, pictures.getChildCount());
        pictures.getChildAt(1).performClick();
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(FullScreenImageActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(1, viewer.getIntExtra("ExtraAppImageIndex", -1));

        // With an account already set, the feedback click skips the sign-in step seen in
        // DetailsTest and opens the launcher directly.
        System.setProperty("mz.account", "ann@lab.example");
        View feedback = activity.getListView().findViewById(R.id.details_feedback);
        feedback.performClick();
        TestEnv.run(50);
        assertEquals("com.meizu.creator.launcher.LauncherActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theAlarmSwitchesNightModeForBothKindsOfRange() {
        clockAt(12, 0);
        // Worked cases at 12:00. 13–15 is still ahead, so night mode is off with the alarm at 13.
        // 11–15 contains noon, so it is on until 15. 8–10 has passed, so it is off until 8 the
        // next day. 22–7 crosses midnight and noon lies outside it, so it is off until 22.
        schedule(2, 13, 15);
        alarmFires();
        assertFalse(nightModeOn());
        assertEquals(13, alarmHour());

        schedule(2, 11, 15);
        alarmFires();
        assertTrue(nightModeOn());
        assertEquals(15, alarmHour());

        schedule(2, 8, 10);
        alarmFires();
        assertFalse(nightModeOn());
        assertEquals(8, alarmHour());

        schedule(2, 22, 7);
        alarmFires();
        assertFalse(nightModeOn());
        assertEquals(22, alarmHour());

        // 23:00 is inside the overnight range, so night mode is on and the next alarm is at the
        // 7:00 end.
        clockAt(23, 0);
        alarmFires();
        assertTrue(nightModeOn());
        assertEquals(7, alarmHour());

        clockAt(3, 0);
        // Night mode turned off by hand at 3:00 is switched back on by the alarm, since 3:00 still
        // lies in 22–7.
        Settings.Global.putInt(resolver, "flymelab_flyme_night_mode", 0);
        alarmFires();
        assertTrue(nightModeOn());
        assertEquals(7, alarmHour());

        // Type 0 leaves no alarm pending, so the previous alarm has been cancelled.
        schedule(0, 22, 7);
        alarmFires();
        assertNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
    }

    @Test
    public void bootSchedulesTheAlarmAndAnnouncesTheLabOnceTheFeaturesAreSaved() {
        clockAt(12, 0);
        schedule(2, 22, 7);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Boot schedules the 22:00 boundary at once; the availability broadcast is awaited, since
        // it follows saving the feature list.
        TestEnv.run(20);
        assertEquals(22, alarmHour());
        assertTrue(TestEnv.await(() -> shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "com.meizu.flymelab.action.FLYMELAB_AVAILABLE".equals(i.getAction()))));
        try (android.database.Cursor saved = resolver.query(FlymeLabProvider.FEATURE_LIST_URI, null, null, null, null)) {
            // The provider must hold two saved features.
            assertEquals(2, saved.getCount());
        }

        // Old intents are cleared so only the second boot's broadcast can match; with the features
        // already saved, it arrives within one short run.
        shadowOf(app).clearBroadcastIntents();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        TestEnv.run(20);
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "com.meizu.flymelab.action.FLYMELAB_AVAILABLE".equals(i.getAction())));
    }

    @Test
    public void nightModeReportedUnavailableIsTurnedOff() {
        schedule(2, 22, 7);
        Settings.Global.putInt(resolver, "flymelab_flyme_night_mode", 1);
        // The night-mode package's availability action with false must turn night mode off and
        // reset its type to 0.
        app.sendBroadcast(new Intent("com.meizu.flymelab.nightmode.action.flymelab.AVAILABLE_CHANGED").putExtra("available", false));
        TestEnv.run(20);
        assertFalse(nightModeOn());
        assertEquals(0, Settings.Global.getInt(resolver, "flymelab_flyme_night_mode_type", -1));
    }

    @Test
    public void pushedSettingsAreAppliedAndBroadcastForThisAppOnly() {
        // Type "0" with value "on" is expected as the integer 1; type "1" keeps its string value
        // as is.
        String settings = "{\"packageName\":\"com.meizu.gamemode\",\"settings\":["
                + "{\"settingCode\":\"flymelab_game_mode\",\"settingType\":\"0\",\"settingValue\":\"on\"},"
                + "{\"settingCode\":\"flymelab_game_notice\",\"settingType\":\"1\",\"settingValue\":\"calls\"}]}";
        // A message keyed by another package must change nothing.
        push("{\"com.other.app\":" + settings + "}");
        assertNull(Settings.Global.getString(resolver, "flymelab_game_notice"));

        // Only the entry keyed by the app's own package is applied, and the update_version field
        // is saved to preferences.
        push("{\"com.meizu.flymelab\":" + settings + ",\"update_version\":\"9.9\"}");
        assertEquals(1, Settings.Global.getInt(resolver, "flymelab_game_mode", 0));
        assertEquals("calls", Settings.Global.getString(resolver, "flymelab_game_notice"));
        Intent changed = shadowOf(app).getBroadcastIntents().stream().filter(i ->
                "com.meizu.gamemode.action.flymelab.SETTINGS_CHANGED".equals(i.getAction())).findFirst().get();
        assertEquals("calls", JSON.parseObject(changed.getStringExtra("settings")).getString("flymelab_game_notice"));
        assertEquals("9.9", app.getSharedPreferences("update_stand_in", Context.MODE_PRIVATE).getString("update_version", null));
    }

    private void push(String message) {
        // setPackage limits delivery to this app's receivers.
        app.sendBroadcast(new Intent("com.meizu.flyme.push.intent.MESSAGE").setPackage(app.getPackageName())
                .putExtra("message", message));
        TestEnv.run(20);
    }

    @Test
    public void theCheckerRefusesAPickEqualToTheOtherEnd() {
        Context context = app;
        NightModeTimePreference start = new NightModeStartTimeSelectPreference(context, null);
        NightModeTimePreference end = new NightModeEndTimeSelectPreference(context, null);
        NightModeTimeChecker checker = new NightModeTimeChecker();
        // The checker holds 22:00–7:00. A start of 7:00 equals the end and is refused, while 7:01
        // is accepted. An end of 22:00 equals the start and is refused, while an end of 7:00,
        // equal only to its own current value, is accepted. Only the other end is compared.
        checker.setStartTime(22, 0);
        checker.setEndTime(7, 0);
        assertFalse(checker.isTimeChanged(7, 0, start));
        assertTrue(checker.isTimeChanged(7, 1, start));
        assertFalse(checker.isTimeChanged(22, 0, end));
        assertTrue(checker.isTimeChanged(7, 0, end));
    }
}
