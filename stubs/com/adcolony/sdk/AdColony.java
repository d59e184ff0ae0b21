// Stand-in for the AdColony SDK (an ad service, not rebuilt here): only what this project calls.
package com.adcolony.sdk;

import android.app.Activity;
import android.util.Log;

import java.util.Arrays;

public class AdColony {
    /**
     * Only logs; AdColony configures its SDK.
     */
    public static void configure(Activity activity, String appId, String... zoneIds) {
        Log.d("AdColony", "configure appId=" + appId + " zones=" + Arrays.toString(zoneIds));
    }
}
