// Stand-in for the Smaato SDK (an ad service, not rebuilt here): only what this project calls.
package com.smaato.sdk.core;

import android.app.Application;
import android.util.Log;

public class SmaatoSdk {
    public static void init(Application application, String publisherId) {
        Log.d("Smaato", "init publisherId=" + publisherId);
    }
}
