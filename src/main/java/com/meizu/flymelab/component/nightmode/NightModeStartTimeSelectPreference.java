/*
 * The start-time row of the night mode schedule. The constructor reads the stored start hour and
 * minute from global settings into the inherited fields and shows them as the summary. When a new
 * time is picked, onTimeChanged writes both settings keys, updates the cached fields and
 * reschedules the alarm from the new start time to the stored end time. Both the click and the
 * save are also logged to stats.
 */
package com.meizu.flymelab.component.nightmode;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

import com.meizu.flymelab.stats.StatsTracker;
import com.meizu.flymelab.util.SettingsWriter;

public class NightModeStartTimeSelectPreference extends NightModeTimePreference {

    public NightModeStartTimeSelectPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        hour = NightModeManager.getStartHour(contentResolver);
        minute = NightModeManager.getStartMinute(contentResolver);
        setSummary(NightModeManager.formatTime(hour, minute, context));
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        StatsTracker.getInstance().onEvent("nightmode_start_time_click", "NightModeSettingsActivity");
        return super.onPreferenceClick(preference);
    }

    @Override
    public void onTimeChanged(int hour, int minute) {
        SettingsWriter.putGlobalInt(contentResolver, "flymelab_flyme_night_mode_time_start_h", hour);
        SettingsWriter.putGlobalInt(contentResolver, "flymelab_flyme_night_mode_time_start_min", minute);
        this.hour = hour;
        this.minute = minute;
        // The new start time is passed directly and the end time is read back from settings, so
        // the alarm always spans the chosen start to the stored end.
        NightModeManager.scheduleAlarm(getContext(), this.hour, this.minute,
                NightModeManager.getEndHour(contentResolver), NightModeManager.getEndMinute(contentResolver));
        // Minutes are not zero-padded, so 7:05 is logged as "7:5".
        StatsTracker.getInstance().onEventProperty("nightmode_start_time_set",
                "NightModeSettingsActivity", "nightmode_start_time_key",
                (this.hour + ":" + this.minute));
    }

    @Override
    public int getHour() {
        return hour;
    }

    @Override
    public int getMinute() {
        return minute;
    }
}
