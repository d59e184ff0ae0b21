// Stand-in for the Vungle SDK (an ad service, not rebuilt here): only what this project calls.
package com.vungle.warren;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class Vungle {
    /**
     * The callback is answered with success on the main looper.
     */
    public static void init(String appId, Context context, final InitCallback callback) {
        Log.d("Vungle", "init appId=" + appId);
        // Never fails here, unlike Vungle's.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess();
            }
        });
    }
}
