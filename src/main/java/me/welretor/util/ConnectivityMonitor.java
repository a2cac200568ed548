/*
 * Inverts network availability into a waiting state for the listener: available false gives
 * waiting true.
 */
package me.welretor.util;

import android.content.Context;

/** A NetworkStateMonitor whose listener waits (syncs) while the network is down. */
public class ConnectivityMonitor extends NetworkStateMonitor {

    public interface Listener {
        void onSyncStateChanged(boolean waiting);
    }

    public ConnectivityMonitor(Context context, Listener listener) {
        super(context, available -> listener.onSyncStateChanged(!available));
    }
}
