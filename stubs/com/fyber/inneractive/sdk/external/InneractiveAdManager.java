// Stand-in for the Fyber (Inneractive) SDK (an ad service, not rebuilt here): only what this project calls.
package com.fyber.inneractive.sdk.external;

import android.content.Context;
import android.util.Log;

public class InneractiveAdManager {
    public static void initialize(Context context, String appId) {
        Log.d("Fyber", "initialize appId=" + appId);
    }

    public static void setLogLevel(int logLevel) {
        Log.d("Fyber", "log level " + logLevel);
    }

    public static void setGdprConsent(boolean consent) {
        Log.d("Fyber", "GDPR consent " + consent);
    }

    public static void setGdprConsentString(String consentString) {
        Log.d("Fyber", "GDPR consent string " + consentString);
    }

    public static void destroy() {
        Log.d("Fyber", "destroy");
    }
}
