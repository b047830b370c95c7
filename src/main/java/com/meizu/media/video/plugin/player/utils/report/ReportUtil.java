/*
 * Has two paths. Play-time and menu reports are built as GET URLs with Uri.Builder and queued on
 * one background thread through get. Page and event statistics go through event, or straight to
 * UsageStatsTracker, and are dropped unless mUBAFlag is set and the tracker instance exists.
 * Events sent before setUpload carry no package entry.
 */
package com.meizu.media.video.plugin.player.utils.report;

import android.content.Context;
import android.net.Uri;

import com.meizu.statsapp.v3.UsageStatsTracker;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The player's reports. Play-time reports go over HTTP off the main thread; page and event
 * statistics go to the usage statistics tracker while mUBAFlag is on.
 */
public class ReportUtil {
    /** Whether start, pause and full-screen events of the oversea player are reported. */
    public static boolean sIsPlayStateFlag;
    /** Whether user-behaviour statistics are sent. */
    public static boolean mUBAFlag;

    /**
     * Read once when the class loads, from the system property video.report.url or else the
     * built-in default; changing the property later has no effect.
     */
    private static final String PLAY_REPORT_URL =
            System.getProperty("video.report.url", "http://video-report.example/report/play");
    /**
     * One thread, so reports go out one at a time in the order they were queued, and a slow
     * request delays the ones behind it.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    /**
     * The application context from setUpload, used only for the package name; null until setUpload
     * is called.
     */
    private static Context appContext;

    /** Names the context whose package the statistics are reported for. */
    public static void setUpload(Context context) {
        appContext = context.getApplicationContext();
    }

    public static void loginVideoMz(Context context, String page) {
        // The event carries no properties besides the package name that event adds.
        event("video_login", page, new HashMap<String, String>());
    }

    public static void onPageStart(Context context, String page) {
        // The page calls are skipped under the same conditions as event.
        if (mUBAFlag && UsageStatsTracker.getInstance() != null) {
            UsageStatsTracker.getInstance().onPageStart(page);
        }
    }

    public static void onPageStop(Context context, String page) {
        if (mUBAFlag && UsageStatsTracker.getInstance() != null) {
            UsageStatsTracker.getInstance().onPageEnd(page);
        }
    }

    /** A menu event (1 shown, 2 opened, 3 chosen) sent to the menu's report URL. */
    public static void reportMenuEvent(Context context, String url, int code, int cpType) {
        get(Uri.parse(url).buildUpon()
                .appendQueryParameter("event", String.valueOf(code))
                .appendQueryParameter("cpType", String.valueOf(cpType)).build().toString(), null);
    }

    public static void overseaShareVideoMz(Context context, String title, String durationSec, String cp) {
        Map<String, String> properties = new HashMap<>();
        properties.put("title", title);
        properties.put("duration", durationSec);
        properties.put("cp", cp);
        // Every oversea event is sent with the page name oversea.
        event("oversea_video_share", "oversea", properties);
    }

    public static void overseaVideoFullMz(Context context, boolean transition, String id, String title,
                                          int durationSec, String cp) {
        Map<String, String> properties = new HashMap<>();
        properties.put("id", id);
        properties.put("title", title);
        properties.put("duration", String.valueOf(durationSec));
        properties.put("cp", cp);
        // transition is sent as the text true or false.
        properties.put("transition", String.valueOf(transition));
        event("oversea_video_full", "oversea", properties);
    }

    public static void overseaVideoStatusMz(Context context, boolean start, String id, int durationMs,
                                            int positionMs, String title, String cp) {
        Map<String, String> properties = new HashMap<>();
        properties.put("id", id);
        properties.put("title", title);
        // Times here stay in milliseconds, unlike the seconds that overseaVideoFullMz sends.
        properties.put("duration", String.valueOf(durationMs));
        properties.put("position", String.valueOf(positionMs));
        properties.put("cp", cp);
        // start picks the event name: oversea_video_start when true, oversea_video_pause when
        // false.
        event(start ? "oversea_video_start" : "oversea_video_pause", "oversea", properties);
    }

    public static void overseaVideoExposureMz(Context context, String id, int position, int x, int y, String title) {
        Map<String, String> properties = new HashMap<>();
        properties.put("id", id);
        properties.put("position", String.valueOf(position));
        properties.put("x", String.valueOf(x));
        properties.put("y", String.valueOf(y));
        properties.put("title", title);
        event("oversea_video_exposure", "oversea", properties);
    }

    /** The play-time report, in milliseconds, of one watched span. */
    public static void getMZUserDataReportSync(String imei, int start, int end, String version, String channel,
                                               String code, String videoUrl, int duration, long time,
                                               int playType, Runnable onSent) {
        get(Uri.parse(PLAY_REPORT_URL).buildUpon()
                .appendQueryParameter("imei", imei)
                .appendQueryParameter("start", String.valueOf(start))
                .appendQueryParameter("end", String.valueOf(end))
                .appendQueryParameter("version", version)
                .appendQueryParameter("channel", channel)
                .appendQueryParameter("code", code)
                .appendQueryParameter("video", videoUrl)
                .appendQueryParameter("duration", String.valueOf(duration))
                .appendQueryParameter("time", String.valueOf(time))
                .appendQueryParameter("playtype", String.valueOf(playType)).build().toString(), onSent);
    }

    /** The play-time report, in seconds, to the video's own report URL. */
    public static void getMZUserDataReportSync(String url, int startSec, int endSec, int durationSec, Runnable onSent) {
        get(Uri.parse(url).buildUpon()
                .appendQueryParameter("start", String.valueOf(startSec))
                .appendQueryParameter("end", String.valueOf(endSec))
                .appendQueryParameter("duration", String.valueOf(durationSec)).build().toString(), onSent);
    }

    private static void get(final String url, final Runnable onSent) {
        // Returns at once; the request and onSent run later on the executor thread, so an onSent
        // that touches views has to post to the main thread.
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // The reply and any failure are ignored: doHttpRequest returns null instead of
                // throwing, so onSent runs whether or not the report arrived.
                HttpUtils.doHttpRequest(url);
                if (onSent != null) {
                    onSent.run();
                }
            }
        });
    }

    private static void event(String name, String page, Map<String, String> properties) {
        // Nothing is sent, and the map is left unchanged, when mUBAFlag is off or there is no
        // tracker.
        if (mUBAFlag && UsageStatsTracker.getInstance() != null) {
            if (appContext != null) {
                // Adds package to the caller's own map, so the map passed in is changed.
                properties.put("package", appContext.getPackageName());
            }
            UsageStatsTracker.getInstance().onEventWithLabel(name, page, properties);
        }
    }
}
