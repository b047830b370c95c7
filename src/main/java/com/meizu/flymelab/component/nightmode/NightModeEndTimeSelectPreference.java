/*
 * The end-time row of the night mode schedule. The constructor reads the stored end hour and
 * minute from global settings into the inherited fields and shows them as the summary. When a new
 * time is picked, onTimeChanged writes both settings keys, updates the cached fields and
 * reschedules the alarm from the stored start time to the new end time. Both the click and the
 * save are also logged to stats.
 */
package com.meizu.flymelab.component.nightmode;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

import com.meizu.flymelab.stats.StatsTracker;
import com.meizu.flymelab.util.SettingsWriter;

public class NightModeEndTimeSelectPreference extends NightModeTimePreference {

    public NightModeEndTimeSelectPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        hour = NightModeManager.getEndHour(contentResolver);
        minute = NightModeManager.getEndMinute(contentResolver);
        setSummary(NightModeManager.formatTime(hour, minute, context));
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        StatsTracker.getInstance().onEvent("nightmode_end_time_click", "NightModeSettingsActivity");
        return super.onPreferenceClick(preference);
    }

    @Override
    public void onTimeChanged(int hour, int minute) {
        SettingsWriter.putGlobalInt(contentResolver, "flymelab_flyme_night_mode_time_end_h", hour);
        SettingsWriter.putGlobalInt(contentResolver, "flymelab_flyme_night_mode_time_end_min", minute);
        this.hour = hour;
        this.minute = minute;
        // The start time is read back from settings and the new end time is passed directly, so
        // the alarm always spans the stored start to the chosen end.
        NightModeManager.scheduleAlarm(getContext(), NightModeManager.getStartHour(contentResolver),
                NightModeManager.getStartMinute(contentResolver), this.hour, this.minute);
        // Minutes are not zero-padded, so 22:05 is logged as "22:5".
        StatsTracker.getInstance().onEventProperty("nightmode_end_time_set",
                "NightModeSettingsActivity", "nightmode_end_time_key",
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
