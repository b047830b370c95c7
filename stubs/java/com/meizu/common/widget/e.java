/*
 * Stand-in for the common widget library's time-picker dialog, under the obfuscated name the app
 * calls: the TimePicker stand-in with an OK button that reports the picked time to e.a.
 */
package com.meizu.common.widget;

import android.app.AlertDialog;
import android.content.Context;

public class e extends AlertDialog {
    public interface a {
        void a(TimePicker view, int hourOfDay, int minute);
    }

    private final TimePicker picker;

    public e(Context context, a listener, int hourOfDay, int minute, boolean is24Hour) {
        super(context);
        picker = new TimePicker(context);
        picker.setIs24HourView(is24Hour);
        a(hourOfDay, minute);
        setView(picker);
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok),
                (dialog, which) -> listener.a(picker, picker.getHour(), picker.getMinute()));
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (OnClickListener) null);
    }

    /** Sets the shown time. */
    public void a(int hourOfDay, int minute) {
        picker.setHour(hourOfDay);
        picker.setMinute(minute);
    }
}
