/*
 * Holds the start and end of the night window as the time preferences report them, and rejects a
 * new pick that equals the opposite endpoint, which would make the window empty. A value of -1
 * means unset, so any real time passes until the other end has been recorded.
 */
package com.meizu.flymelab.component.nightmode;

import android.util.Log;

public class NightModeTimeChecker {
    private static final String TAG = NightModeTimeChecker.class.getSimpleName();

    private int mStartHour = -1;
    private int mStartMinute = -1;
    private int mEndHour = -1;
    private int mEndMinute = -1;

    public void setStartTime(int hour, int minute) {
        mStartHour = hour;
        mStartMinute = minute;
    }

    public void setEndTime(int hour, int minute) {
        mEndHour = hour;
        mEndMinute = minute;
    }

    /**
     * Any preference that is not a NightModeStartTimeSelectPreference, including a plain
     * NightModeTimePreference, updates the end time.
     */
    public void setTime(int hour, int minute, NightModeTimePreference preference) {
        if (preference instanceof NightModeStartTimeSelectPreference) {
            // changed start
            mStartHour = hour;
            mStartMinute = minute;
        } else {
            // changed end
            mEndHour = hour;
            mEndMinute = minute;
        }
    }

    /**
     * Compares with the other endpoint, not with the old value: with start 23:00 and end 07:00,
     * picking 23:00 for the end gives false, while picking 23:00 again for the start gives true.
     */
    public boolean isTimeChanged(int newHour, int newMinute, NightModeTimePreference preference) {
        boolean result = false;
        if (preference instanceof NightModeStartTimeSelectPreference) {
            // changed start
            Log.d(TAG, "TimeSelectLegal validate time, newHour=" + newHour
                    + ", " + " newMinute=" + newMinute + ", " + "mEndHour=" + mEndHour + ", " + " mEndMinute=" + mEndMinute);
            if (newHour != mEndHour || newMinute != mEndMinute) {
                result = true;
            }
        } else {
            // changed end
            Log.d(TAG, "TimeSelectLegal validate time, newHour=" + newHour
                    + ", " + " newMinute=" + newMinute + ", " + "mStartHour=" + mStartHour + ", " + " mStartMinute=" + mStartMinute);
            if (newHour != mStartHour || newMinute != mStartMinute) {
                result = true;
            }
        }
        return result;
    }

}
