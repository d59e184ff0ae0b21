// Stand-in for the Verizon Ads SDK (an ad service, not rebuilt here): only what this project calls.
package com.verizon.ads;

import android.util.Log;

import java.util.Map;

public class VASAds {
    public static void setPrivacyData(Map<String, Object> privacyData) {
        Log.d("Verizon", "privacy data " + privacyData);
    }
}
