// Stand-in for the Amazon Publisher Services SDK (an ad service, not rebuilt here): only what this project calls.
package com.amazon.device.ads;

import android.content.Context;
import android.util.Log;

public class AdRegistration {
    public enum CMPFlavor { MOPUB_CMP }

    public enum ConsentStatus { EXPLICIT_YES, EXPLICIT_NO }

    /**
     * Only logs the key here; the Amazon SDK's getInstance sets up the SDK and returns an
     * AdRegistration.
     */
    public static void getInstance(String appKey, Context context) {
        Log.d("Amazon", "app key " + appKey);
    }

    public static void enableLogging(boolean enable) {
        Log.d("Amazon", "logging " + enable);
    }

    public static void enableTesting(boolean enable) {
        Log.d("Amazon", "testing " + enable);
    }

    public static void useGeoLocation(boolean enable) {
        Log.d("Amazon", "geo location " + enable);
    }

    public static void setMRAIDPolicy(MRAIDPolicy policy) {
        Log.d("Amazon", "MRAID policy " + policy);
    }

    public static void setCMPFlavor(CMPFlavor flavor) {
        Log.d("Amazon", "CMP flavor " + flavor);
    }

    public static void setConsentStatus(ConsentStatus status) {
        Log.d("Amazon", "consent " + status);
    }
}
