/*
 * Keeps a scheduled night mode in step with the clock. The start and end times live in
 * Settings.Global, and scheduleAlarm compares them with the current time, switches the stored
 * night mode flag to match, and sets one exact wakeup alarm for the next boundary. Each scheduling
 * call cancels the alarm behind createAlarmIntent's PendingIntent before setting a new one.
 * setNightMode writes the flag, pushes the night bit into the system configuration through
 * reflection, and then broadcasts the change. updateAlarm reads the saved type and times and
 * either cancels the alarm or reschedules it.
 */
package com.meizu.flymelab.component.nightmode;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.provider.Settings;
import android.text.format.DateFormat;

import com.meizu.flymelab.util.Logger2;
import com.meizu.flymelab.util.ReflectUtils;
import com.meizu.flymelab.util.SettingsWriter;

import java.util.Calendar;

public class NightModeManager {
    private static final String TAG = NightModeManager.class.getSimpleName();

    /**
     * Builds today's date with the given hour and minute and formats it with the user's time
     * format, so 23 and 0 show as 23:00 under a 24-hour setting or as an 11:00 PM style string
     * otherwise.
     */
    public static String formatTime(int startH, int startM, Context context) {
        Calendar today = Calendar.getInstance();
        today.set(today.get(Calendar.YEAR),
                today.get(Calendar.MONTH),
                today.get(Calendar.DATE),
                startH, startM);
        return DateFormat.getTimeFormat(context)
                .format(today.getTimeInMillis());
    }

    /**
     * Missing keys fall back to a 23:00 start and, through the end getters, a 07:00 end, which is
     * a window that crosses midnight.
     */
    public static int getStartHour(ContentResolver cr) {
        return Settings.Global.getInt(cr,
                "flymelab_flyme_night_mode_time_start_h", 23);
    }

    public static int getStartMinute(ContentResolver cr) {
        return Settings.Global.getInt(cr,
                "flymelab_flyme_night_mode_time_start_min", 0);
    }

    public static int getEndHour(ContentResolver cr) {
        return Settings.Global.getInt(cr,
                "flymelab_flyme_night_mode_time_end_h", 7);
    }

    public static int getEndMinute(ContentResolver cr) {
        return Settings.Global.getInt(cr,
                "flymelab_flyme_night_mode_time_end_min", 0);
    }

    public static void updateAlarm(Context context) {
        ContentResolver cr = context.getContentResolver();
        AlarmManager am = (AlarmManager) context.
                getSystemService(Context.ALARM_SERVICE);

        // type 0 turns the schedule off
        if (getNightModeType(context) == 0) {
            // Only the pending boundary alarm is cancelled; the stored night mode flag and the UI
            // mode stay as they are.
            am.cancel(createAlarmIntent(context));
        } else {
            // Any nonzero type reschedules from the stored times, which also sets the flag to
            // match the current time.
            int startH = getStartHour(cr);
            int startM = getStartMinute(cr);
            int endH = getEndHour(cr);
            int endM = getEndMinute(cr);
            scheduleAlarm(context, am, startH, startM, endH, endM);
        }
    }

    public static void scheduleAlarm(Context context, int startH,
                                     int startM, int endH, int endM) {
        AlarmManager am = (AlarmManager) context.
                getSystemService(Context.ALARM_SERVICE);
        scheduleAlarm(context, am, startH, startM, endH, endM);
    }

    /**
     * Schedule alarm intent for night mode
     */
    public static void scheduleAlarm(Context context, AlarmManager am,
                                     int startH, int startM, int endH, int endM) {
        long currentTime, startTime, endTime;
        Calendar calendar;
        // current time
        calendar = Calendar.getInstance();
        currentTime = calendar.getTimeInMillis();
        // now and calendar refer to the same instance here, so the later now.set in the same-day
        // branch overwrites it; currentTime is already captured by then, and now's date fields
        // stay today's.
        Calendar now = calendar;

        Logger2.d(TAG, "currentTime is " + calendar.get(Calendar.HOUR_OF_DAY) +
                ":" + calendar.get(Calendar.MINUTE));
        Logger2.d(TAG, "startTime is " + startH + ":" + startM);
        Logger2.d(TAG, "endTime is " + endH + ":" + endM);

        // start time today
        calendar = Calendar.getInstance();
        calendar.set(now.get(Calendar.YEAR),
                now.get(Calendar.MONTH),
                now.get(Calendar.DATE),
                startH, startM, 0);
        startTime = calendar.getTimeInMillis();

        PendingIntent pendingIntent = createAlarmIntent(context);
        // Cancelling first drops whatever boundary alarm is pending; the fixed action, request
        // code 0 and FLAG_UPDATE_CURRENT make this PendingIntent match the one used for earlier
        // alarms.
        am.cancel(pendingIntent);
        // Cross-midnight window: the time before today's start may still be the tail of last
        // night, which ends at today's end time.
        if (isInNightRange(startH, startM, endH, endM)) {
            // end time today
            calendar = Calendar.getInstance();
            calendar.set(now.get(Calendar.YEAR),
                    now.get(Calendar.MONTH),
                    now.get(Calendar.DATE),
                    endH, endM, 0);
            endTime = calendar.getTimeInMillis();

            calendar.add(Calendar.DATE, 1);// Next day
            long nextEndTime = calendar.getTimeInMillis();

            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DATE, 1);
            // tomorrow < nextEndTime is the test currentTime < endTime shifted by one day.
            long tomorrow = cal.getTimeInMillis();

            // With 23:00 to 07:00: at 05:00 last night is still running, so night mode turns on
            // and the alarm is today 07:00; at 10:00 it turns off and the alarm is today 23:00; at
            // 23:30 the else branch turns it on with the alarm at tomorrow 07:00.
            if (currentTime < startTime) {
                if (tomorrow < nextEndTime) {
                    // The state is checked first so that setNightMode, with its configuration
                    // update and broadcast, runs only on a real change.
                    if (!isNightModeOn(context)) {
                        setNightMode(context, true);
                    }
                    setAlarm(am, pendingIntent, endTime);
                } else {
                    if (isNightModeOn(context)) {
                        setNightMode(context, false);
                    }
                    setAlarm(am, pendingIntent, startTime);
                }
            } else {
                if (!isNightModeOn(context)) {
                    setNightMode(context, true);
                }
                setAlarm(am, pendingIntent, nextEndTime);
            }
        } else {
            // end time today
            now.set(now.get(Calendar.YEAR),
                    now.get(Calendar.MONTH),
                    now.get(Calendar.DATE),
                    endH, endM, 0);
            endTime = now.getTimeInMillis();

            // Same-day window, e.g. 13:00 to 15:00: before start it is day and the alarm is at
            // start; inside, night runs until end; after end it is day and the alarm is tomorrow's
            // start. Equal start and end also land here, give an empty window and turn night mode
            // off.
            if (currentTime < startTime) {
                if (isNightModeOn(context)) {
                    setNightMode(context, false);
                }
                setAlarm(am, pendingIntent, startTime);
            } else if (currentTime >= startTime && currentTime < endTime) {
                if (!isNightModeOn(context)) {
                    setNightMode(context, true);
                }
                setAlarm(am, pendingIntent, endTime);
            } else {
                if (isNightModeOn(context)) {
                    setNightMode(context, false);
                }

                // Next day
                calendar = Calendar.getInstance();
                calendar.set(now.get(Calendar.YEAR),
                        now.get(Calendar.MONTH),
                        now.get(Calendar.DATE),
                        startH, startM, 0);
                // add(DATE, 1) rolls month and year as needed, so on the last day of a month the
                // alarm goes to the first of the next.
                calendar.add(Calendar.DATE, 1);
                startTime = calendar.getTimeInMillis();
                setAlarm(am, pendingIntent, startTime);
            }
        }
    }

    private static void setAlarm(AlarmManager am, PendingIntent pendingIntent, long expireTime) {
        // RTC_WAKEUP takes wall-clock milliseconds and wakes the device; setExact asks for
        // delivery at that time instead of a batched window.
        am.setExact(AlarmManager.RTC_WAKEUP, expireTime, pendingIntent);
    }

    /**
     * True only when the window crosses midnight: 23:00–07:00 and 22:30–22:00 give true, while
     * 07:00–23:00 and equal times give false.
     */
    public static boolean isInNightRange(int startH, int startM, int endH, int endM) {
        if (startH > endH || (startH == endH && startM > endM)) {
            // Cross day case
            return true;
        }
        return false;
    }

    public static PendingIntent createAlarmIntent(Context context) {
        Intent intent = new Intent("flyme.intent.action.NIGHT_MODE_REDUCTION");
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        // Uses the application context and a fixed request code; FLAG_UPDATE_CURRENT reuses an
        // existing matching PendingIntent, so every call refers to the same alarm.
        return PendingIntent.getBroadcast(context.getApplicationContext(),
                0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static boolean isNightModeOn(Context context) {
        // Only a stored 1 means on; 0, a missing key or any other value reads as off.
        return SettingsWriter.getGlobalInt(context.getContentResolver(),
                "flymelab_flyme_night_mode", 0) == 1 ? true : false;
    }

    public static void setNightMode(Context context, boolean on) {
        // The flag is written before applyUiMode and the broadcast, so receivers that read the
        // setting see the new value.
        SettingsWriter.putGlobalInt(context.getContentResolver(),
                "flymelab_flyme_night_mode", on ? 1 : 0);

        applyUiMode(on);
        sendNightModeBroadcast(context, on);
    }

    public static boolean isAutoLightOn(Context context) {
        return SettingsWriter.getGlobalInt(context.getContentResolver(),
                "flymelab_flyme_night_mode_autolight", 0) == 1 ? true : false;
    }

    public static void setAutoLight(Context context, boolean on) {
        SettingsWriter.putGlobalInt(context.getContentResolver(),
                "flymelab_flyme_night_mode_autolight", on ? 1 : 0);
    }

    public static int getNightModeType(Context context) {
        return SettingsWriter.getGlobalInt(context.getContentResolver(),
                "flymelab_flyme_night_mode_type", 0);
    }

    public static void setNightModeType(Context context, int type) {
        SettingsWriter.putGlobalInt(context.getContentResolver(),
                "flymelab_flyme_night_mode_type", type);
    }

    public static void applyUiMode(boolean on) {
        try {
            // Both lookups go through ReflectUtils, which returns null on a failed lookup; a null
            // config skips the update, and a null am makes invokeMethod throw into the catch
            // below.
            Object am = ReflectUtils.invokeStaticMethod("android.app.ActivityManagerNative", "getDefault");
            Configuration config = (Configuration) ReflectUtils.invokeMethod(am, "getConfiguration");
            if (config != null) {
                int mask = config.uiMode & Configuration.UI_MODE_NIGHT_MASK;
                int target = on ? Configuration.UI_MODE_NIGHT_YES : Configuration.UI_MODE_NIGHT_NO;
                // The system update is skipped when the night bits already match the request.
                if (mask != target) {
                    // write the requested night flag into the system configuration
                    Configuration newConfig = new Configuration(config);
                    // Example: uiMode 0x11 (type normal, night no) with on true gives (0x11 &
                    // ~0x30) | 0x20 = 0x21, so only the night bits change.
                    newConfig.uiMode = (newConfig.uiMode & ~Configuration.UI_MODE_NIGHT_MASK)
                            | target;
                    ReflectUtils.invokeMethod(am, "updateConfiguration", new Class[]{Configuration.class}, new Object[]{newConfig});
                }
                Logger2.d(TAG, "notifyNightModeConfig ---> " + on);
            }
        } catch (Exception ex) {
            // Any failure is printed and swallowed, so setNightMode still goes on to send the
            // broadcast.
            ex.printStackTrace();
        }
    }

    public static void sendNightModeBroadcast(Context context, boolean on) {
        Logger2.d(TAG, "sendNightModeBroadcast ---> " + on);
        Intent intent = new Intent("com.meizu.flymelab.nightmode.action.flymelab.SETTINGS_CHANGED");
        // FLAG_INCLUDE_STOPPED_PACKAGES lets receivers in stopped apps get the broadcast; the
        // extra carries the new state as a boolean.
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.putExtra("flymelab_flyme_night_mode", on);
        context.sendBroadcast(intent);
    }
}
