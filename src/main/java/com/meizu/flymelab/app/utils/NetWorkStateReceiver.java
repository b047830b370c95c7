/*
 * Process-wide BroadcastReceiver that forwards connectivity changes to weakly held listeners. It
 * registers itself on the application context when addListener finds the list empty, and
 * unregisters when removeListener empties it. The registered flag makes each registration drop its
 * first broadcast. Every later broadcast tells each live listener whether any network exists.
 */
package com.meizu.flymelab.app.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;

import com.meizu.flymelab.app.FlymeLabApplication;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NetWorkStateReceiver extends BroadcastReceiver {
    /**
     * Created lazily by getInstance. registerReceiver and unregisterReceiver pass this instance.
     */
    private static NetWorkStateReceiver instance = null;
    private boolean registered = false;

    /**
     * Weak references let listeners that are never removed be collected. Their cleared entries
     * stay in the list until removeListener prunes them.
     */
    private List<WeakReference<NetworkStateListener>> listeners = new ArrayList<>();

    private NetWorkStateReceiver() {

    }

    public static NetWorkStateReceiver getInstance() {
        if (instance == null) {
            synchronized (NetWorkStateReceiver.class) {
                if (instance == null) {
                    instance = new NetWorkStateReceiver();
                }
            }
        }
        return instance;
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        // the first broadcast after registering is skipped
        if (!registered) {
            registered = true;
            return;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return;
        }
        // Available means at least one network is known to the system, whatever its state; an
        // empty array means lost.
        Network[] networks = connectivityManager.getAllNetworks();
        for (WeakReference<NetworkStateListener> reference : listeners) {
            if (reference != null && reference.get() != null) {
                if (networks.length > 0) {
                    reference.get().onNetworkAvailable();
                } else {
                    reference.get().onNetworkLost();
                }
            }
        }
    }

    public void addListener(NetworkStateListener listener) {
        if (listener != null) {
            // The size check counts cleared entries too, so registration happens only when the
            // list is truly empty, before the first listener is stored.
            if (listeners.size() == 0) {
                IntentFilter filter = new IntentFilter();
                filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                FlymeLabApplication.getAppContext().registerReceiver(instance, filter);
            }
            // A listener already present, compared by equals, is not added twice.
            for (WeakReference<NetworkStateListener> reference : listeners) {
                if (reference != null && reference.get() != null) {
                    if (reference.get().equals(listener)) {
                        return;
                    }
                }
            }
            listeners.add(new WeakReference<>(listener));
        }
    }

    public void removeListener(NetworkStateListener listener) {
        if (listener != null) {
            boolean removed = false;
            // Removes matches and prunes cleared entries in the same pass.
            for (Iterator<WeakReference<NetworkStateListener>> iterator = listeners.iterator(); iterator.hasNext(); ) {
                WeakReference<NetworkStateListener> reference = iterator.next();
                if (reference != null && reference.get() != null) {
                    if (reference.get().equals(listener)) {
                        iterator.remove();
                        removed = true;
                    }
                } else {
                    // a listener that was collected without being removed
                    iterator.remove();
                    removed = true;
                }
            }
            // Registered only while the list held listeners, so only a call that emptied it
            // unregisters.
            if (removed && listeners.size() == 0) {
                FlymeLabApplication.getAppContext().unregisterReceiver(instance);
                // Reset so the next registration again skips its first broadcast.
                registered = false;
            }
        }
    }

    public interface NetworkStateListener {
        void onNetworkAvailable();

        void onNetworkLost();
    }
}
