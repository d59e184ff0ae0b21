package com.almedex;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Names the current connection for event params: the network type in lower case ("wifi",
 * "mobile", ...), or "none" when nothing is connected.
 */
public class FAdsConnectivity {

    /**
     * @param withSubtype true adds the subtype, e.g. "mobile_lte"
     */
    public static String getConnectionName(Context context, boolean withSubtype) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated like having no active network.
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        // A disconnected network and one with an empty type name both give "none", so the result
        // is never empty.
        if (info == null || !info.isConnected() || TextUtils.isEmpty(info.getTypeName())) {
            return "none";
        }
        // Locale.US keeps the lower-casing independent of the device's locale: "MOBILE" always
        // becomes "mobile".
        String name = info.getTypeName().toLowerCase(Locale.US);
        // An empty subtype is left off, so the result is "mobile", not "mobile_"; "MOBILE" with
        // "LTE" gives "mobile_lte".
        if (withSubtype && !TextUtils.isEmpty(info.getSubtypeName())) {
            name += "_" + info.getSubtypeName().toLowerCase(Locale.US);
        }
        return name;
    }
}
