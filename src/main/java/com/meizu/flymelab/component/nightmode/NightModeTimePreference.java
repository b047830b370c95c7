/*
 * Preference row that opens timePickerDialog when clicked and hands the picked time to a
 * NightModeTimeChecker. If the checker accepts it, the onTimeChanged hook runs and the formatted
 * time becomes the summary. setSummary also reports the hour and minute fields to the checker,
 * keeping the checker in step with this preference.
 */
package com.meizu.flymelab.component.nightmode;

import android.app.AlarmManager;
import android.content.ContentResolver;
import android.content.Context;
import android.preference.Preference;
import android.text.format.DateFormat;
import android.util.AttributeSet;

import com.meizu.common.widget.TimePicker;
import com.meizu.common.widget.e;
import com.meizu.flymelab.R;
import com.meizu.flymelab.util.FeatureSwitch;

public class NightModeTimePreference extends Preference
        implements Preference.OnPreferenceClickListener, e.a {

    protected ContentResolver contentResolver;
    protected AlarmManager alarmManager;
    protected int hour;
    protected int minute;
    /**
     * Null until setChangeListener is called.
     */
    protected NightModeTimeChecker changeListener;
    private e timePickerDialog;

    public NightModeTimePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        contentResolver = context.getContentResolver();
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        setOnPreferenceClickListener(this);

        // At this point hour and minute are still 0 unless getHour or getMinute is overridden;
        // onPreferenceClick passes the current fields to the dialog again before each show.
        timePickerDialog = new e(context, this, getHour(), getMinute(),
                DateFormat.is24HourFormat(getContext()));
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (timePickerDialog != null) {
            timePickerDialog.a(hour, minute);
            timePickerDialog.show();
        }
        return true;
    }

    /**
     * Empty hook: a subclass that keeps hour and minute has to update them here, because
     * setSummary runs right after and passes those fields to the checker.
     */
    public void onTimeChanged(int hourOfDay, int minute) {
    }

    @Override
    public void a(TimePicker view, int hourOfDay, int minute) {
        // Without a change listener every pick falls to the error toast, as does a pick equal to
        // the opposite endpoint.
        if (changeListener != null && changeListener.isTimeChanged(hourOfDay, minute, this)) {
            onTimeChanged(hourOfDay, minute);
            setSummary(NightModeManager.formatTime(hourOfDay, minute, getContext()));
        } else {
            FeatureSwitch.showToast(getContext(), R.string.do_not_disturb_time_interval_error_tips);
        }
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setChangeListener(NightModeTimeChecker changeListener) {
        this.changeListener = changeListener;
    }

    @Override
    public void setSummary(CharSequence summary) {
        super.setSummary(summary);
        if (changeListener != null) {
            changeListener.setTime(hour, minute, this);
        }
    }

    public void dismissDialog() {
        // A dialog is dismissed and dropped only while it is showing; once timePickerDialog is
        // null, onPreferenceClick opens nothing.
        if (timePickerDialog != null && timePickerDialog.isShowing()) {
            timePickerDialog.dismiss();
            timePickerDialog = null;
        }
    }
}
