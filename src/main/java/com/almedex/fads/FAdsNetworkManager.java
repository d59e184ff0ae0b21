/*
 * Keeps at most one default-network callback registered, held in a static field that register and
 * unregister share. On each gain or loss of the default network it writes the current connection
 * name, without subtype, to the log. Register does nothing while a callback exists. Unregister
 * does nothing when none exists, and clears the field so that a later register can add a new
 * callback.
 */
package com.almedex.fads;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;

import com.almedex.FAdsConnectivity;

/**
 * Writes each change of the connection to the log while registered.
 */
class FAdsNetworkManager {
    private static ConnectivityManager.NetworkCallback networkCallback;

    static void registerNetworkManager(final Activity activity) {
        if (networkCallback != null) {
            return;
        }
        // Only the application context is captured by the callback, so the callback holds no
        // reference to the activity it was registered from.
        final Context context = activity.getApplicationContext();
        networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                FAdsUtils.writeLogs("connection changed: " + FAdsConnectivity.getConnectionName(context, false));
            }

            @Override
            public void onLost(Network network) {
                FAdsUtils.writeLogs("connection changed: " + FAdsConnectivity.getConnectionName(context, false));
            }
        };
        getConnectivityManager(activity).registerDefaultNetworkCallback(networkCallback);
    }

    static void unregisterNetworkManager(Activity activity) {
        if (networkCallback == null) {
            return;
        }
        getConnectivityManager(activity).unregisterNetworkCallback(networkCallback);
        networkCallback = null;
    }

    private static ConnectivityManager getConnectivityManager(Activity activity) {
        return (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
    }
}
