// Stand-in for the Unity Ads SDK (an ad service, not rebuilt here): only what this project calls.
package com.unity3d.ads;

import android.util.Log;

public class UnityAds {
    public static void setDebugMode(boolean debugMode) {
        Log.d("Unity", "debug mode " + debugMode);
    }
}
