// Stand-in for the myTarget SDK (an ad service, not rebuilt here): only what this project calls.
package com.my.target.common;

import android.util.Log;

public class MyTargetPrivacy {
    public static void setUserConsent(boolean consent) {
        Log.d("myTarget", "user consent " + consent);
    }
}
