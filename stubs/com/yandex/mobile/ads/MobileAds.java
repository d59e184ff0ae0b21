// Stand-in for the Yandex Mobile Ads SDK (an ad service, not rebuilt here): only what this project calls.
package com.yandex.mobile.ads;

import android.util.Log;

public class MobileAds {
    public static void setUserConsent(boolean consent) {
        Log.d("Yandex", "user consent " + consent);
    }
}
