/*
 * Sets up a Robolectric world for the app's tests. Loading the class starts a local server and
 * points the app's API, locator and HTTP proxy properties at it, so every test class that touches
 * TestEnv shares one server. device() must run first in each test: it resets the app's static
 * singletons, reruns application and provider startup, selects Wi-Fi and installs a MediaPlayer
 * info provider. network() and install() then change the simulated device, and run() and await()
 * advance the main looper in real time so work on background threads can post its results back.
 */
package com.meizu.flymelab;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.meizu.standin.StandInServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * The stand-in server, the settings that point the app at it, and the device the app runs on:
 * a network, installed apps and a media decoder (Robolectric's MediaPlayer, given each source's
 * length and a first frame at once).
 */
public final class TestEnv {
    /**
     * Created during class initialisation, before any test code can read the properties set in
     * startServer; a failure there surfaces as an ExceptionInInitializerError on the first use of
     * TestEnv.
     */
    public static final StandInServer SERVER = startServer();
    /** A media source that the decoder fails on. */
    public static final String BROKEN_MEDIA = "http://video-cdn.example/media/broken.wav";

    private static StandInServer startServer() {
        try {
            StandInServer server = new StandInServer();
            System.setProperty("flymelab.api.url", server.apiBase() + "/api");
            System.setProperty("gslb.locator.url", "http://127.0.0.1:" + server.port() + "/interface/locate");
            System.setProperty("gslb.locator.key", server.publicKey());
            // The standard Java proxy properties send plain-HTTP requests from clients that honour
            // them to the server's port, whatever host they name.
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(server.port()));
            return server;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * type: ConnectivityManager.TYPE_WIFI or TYPE_MOBILE, or -1 for no network. As the system
     * does, the change is broadcast, and kept for receivers registered later.
     */
    public static void network(int type) {
        ConnectivityManager manager = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A negative type gives null info, so the network list is cleared and getActiveNetworkInfo
        // reports nothing.
        NetworkInfo info = type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(manager).setActiveNetworkInfo(info);
        if (info == null) {
            shadowOf(manager).clearAllNetworks();
        } else if (manager.getAllNetworks().length == 0) {
            // Only the first connected call adds a Network, with id type + 1, e.g. TYPE_WIFI (1)
            // gives id 2; a later call with another type keeps that Network and only changes the
            // active info.
            shadowOf(manager).addNetwork(ShadowNetwork.newInstance(type + 1), info);
        }
        // A sticky broadcast stays stored, so a receiver registered after this call is handed the
        // latest connectivity intent when it registers.
        context().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static void install(String... packageNames) {
        for (String packageName : packageNames) {
            // Only the package name is filled in, which is enough for package-manager lookups by
            // name to find it.
            PackageInfo info = new PackageInfo();
            info.packageName = packageName;
            shadowOf(context().getPackageManager()).installPackage(info);
        }
    }

    /**
     * A fresh start of the app on a device with a Wi-Fi network and a decoder that plays every
     * source for 60 s (BROKEN_MEDIA fails after half a second) and shows a player's
     * first frame within a second of playing. Robolectric
     * makes a new Application for each test but keeps the app's static singletons, which would
     * still hold the last test's context: they are cleared, and the Application's inits and the
     * database providers' start run again.
     */
    public static void device() {
        // Each pair is a class name and a static field. Class.forName also initialises the class,
        // and a renamed class or field fails every test with IllegalStateException rather than
        // leaving a stale singleton.
        String[][] singletons = {
                {"com.meizu.flymelab.app.push.PushHelper", "sInstance"},
                {"com.meizu.flymelab.data.api.RequestManager", "instance"},
                {"com.meizu.flymelab.data.db.FlymeLabProviderHelper", "instance"},
                {"com.meizu.flymelab.data.db.FlymeLabOpenHelper", "instance"},
                {"com.meizu.flymelab.app.utils.SystemSettingsManager", "instance"},
                {"com.meizu.flymelab.app.utils.NetWorkStateReceiver", "instance"},
                {"com.meizu.flymelab.stats.StatsTracker", "instance"},
                {"com.meizu.media.video.plugin.player.utils.ImageUtil", "imageLoader"}};
        try {
            for (String[] singleton : singletons) {
                Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
                field.setAccessible(true);
                // The target is null because the fields are static.
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // Runs after the clearing so the singletons are rebuilt with this test's Application.
        RuntimeEnvironment.getApplication().onCreate();
        for (String authority : new String[]{"com.meizu.flymelab", "com.meizu.flymelab.features"}) {
            // A provider missing for the authority gives a null client and the next line fails;
            // acquired clients must be released, so it is closed at once.
            ContentProviderClient client = context().getContentResolver().acquireContentProviderClient(authority);
            client.getLocalContentProvider().onCreate();
            client.close();
        }
        network(ConnectivityManager.TYPE_WIFI);
        // Weak keys let finished players be collected; the set only records which players have
        // already had their first-frame event.
        Set<MediaPlayer> rendering = Collections.newSetFromMap(new WeakHashMap<>());
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> {
            // 60000 ms duration and 100 ms preparation delay.
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(60000, 100);
            if (source.equals(DataSource.toDataSource(BROKEN_MEDIA))) {
                info.scheduleErrorAtOffset(500, MediaPlayer.MEDIA_ERROR_IO, 0);
            }
            // Events sit at offsets 1, 1001, 2001 … 59001 ms. A player that starts at 30500 ms
            // after a seek reaches 31001 about half a second later. Only the first event for each
            // player invokes the info listener, because add returns false after that.
            for (int offset = 1; offset < info.duration; offset += 1000) {
                info.scheduleEventAtOffset(offset, (player, shadow) -> {
                    if (rendering.add(player)) {
                        shadow.invokeInfoListener(MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
                    }
                });
            }
            return info;
        });
    }

    /** Runs the main looper for a while, letting background work post back to it. */
    public static void run(long millis) {
        // Real time bounds the loop. Each pass advances the looper's clock by 20 ms and then
        // sleeps 20 ms so background threads get time. The check comes after each pass, so run(50)
        // makes about three passes and run(0) still makes one.
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag; later sleeps then return at once, and the loop
                // keeps idling the looper until the deadline.
                Thread.currentThread().interrupt();
            }
        } while (System.currentTimeMillis() < end);
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static boolean await(java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        // A condition that is already true returns at once without running the looper. Otherwise
        // each retry is one run(20). Returning false after ten real seconds lets callers
        // assertTrue and fail clearly.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            run(20);
        }
        return true;
    }
}
