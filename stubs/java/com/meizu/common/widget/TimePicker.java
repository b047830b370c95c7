/*
 * Stand-in for the common widget library's time picker: the platform TimePicker.
 */
package com.meizu.common.widget;

import android.content.Context;

public class TimePicker extends android.widget.TimePicker {
    public TimePicker(Context context) {
        super(context);
    }
}
