// Stand-in for the Ogury SDK (an ad service, not rebuilt here): only what this project calls.
package com.ogury.cm;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class OguryChoiceManager {
    public enum Answer { FULL_APPROVAL }

    /**
     * Fixed false here, unlike Ogury's own check.
     */
    public static boolean ccpaApplies() {
        return false;
    }

    /**
     * The stand-in asks nobody: the listener is answered with approval.
     */
    public static void ask(Activity activity, final OguryConsentListener listener) {
        Log.d("Ogury", "ask consent");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(Answer.FULL_APPROVAL);
            }
        });
    }
}
