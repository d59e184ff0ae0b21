// Stand-in for the Ogury SDK (an ad service, not rebuilt here): only what this project calls.
package com.ogury.sdk;

import android.util.Log;

public class Ogury {
    public static void start(OguryConfiguration configuration) {
        Log.d("Ogury", "start assetKey=" + configuration.assetKey);
    }
}
