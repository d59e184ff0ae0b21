// Stand-in for the HyprMX SDK (an ad service, not rebuilt here): only what this project calls.
package com.hyprmx.android.sdk.utility;

import android.util.Log;

public class HyprMXLog {
    public static void enableDebugLogs(boolean enable) {
        Log.d("HyprMX", "debug logs " + enable);
    }
}
