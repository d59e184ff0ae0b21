// Stand-in for the MoPub SDK (an ad service, not rebuilt here): only what this project calls.
package com.mopub.common.logging;

import android.util.Log;

import java.util.Arrays;

public class MoPubLog {
    public enum LogLevel { INFO, NONE }

    public enum AdapterLogEvent {
        CLICKED, CUSTOM, EXPIRED, LOAD_ATTEMPTED, LOAD_FAILED, LOAD_SUCCESS,
        SHOULD_REWARD, SHOW_ATTEMPTED, SHOW_FAILED, SHOW_SUCCESS
    }

    public static void setLogLevel(LogLevel logLevel) {
        Log.d("MoPub", "log level " + logLevel);
    }

    public static void log(String adNetworkId, AdapterLogEvent event, Object... args) {
        Log.d("MoPub", event + " " + adNetworkId + " " + Arrays.toString(args));
    }
}
