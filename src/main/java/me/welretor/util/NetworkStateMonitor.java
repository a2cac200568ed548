/*
 * Reports availability once in start and again on every connectivity broadcast until stop. Each
 * report asks ImageUrls.hasNetwork afresh instead of reading the broadcast.
 */
package me.welretor.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import me.welretor.image.ImageUrls;

/** Reports whether the network is available on start and on each connectivity change. */
public class NetworkStateMonitor {

    public interface Listener {
        void setNetworkAvailable(boolean networkAvailable);
    }

    private final Context context;
    private final Listener listener;
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            listener.setNetworkAvailable(ImageUrls.hasNetwork(context));
        }
    };

    public NetworkStateMonitor(Context context, Listener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void start() {
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // Gives the listener a first value without waiting for a broadcast.
        listener.setNetworkAvailable(ImageUrls.hasNetwork(context));
    }

    public void stop() {
        // Must follow start, because unregistering a receiver that was never registered throws
        // IllegalArgumentException.
        context.unregisterReceiver(receiver);
    }
}
