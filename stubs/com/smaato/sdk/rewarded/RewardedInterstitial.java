// Stand-in for the Smaato SDK (an ad service, not rebuilt here): only what this project calls.
package com.smaato.sdk.rewarded;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.smaato.sdk.core.repository.AdRequestParams;

/**
 * loadAd answers on the main looper: an ad, or no ad once after a test's own failNextLoad.
 */
public class RewardedInterstitial {
    private static boolean failNext;

    public static void failNextLoad() {
        failNext = true;
    }

    public static void setMediationNetworkName(String name) {
        Log.d("Smaato", "mediation network " + name);
    }

    public static void setMediationNetworkSDKVersion(String version) {
        Log.d("Smaato", "mediation network SDK version " + version);
    }

    public static void setMediationAdapterVersion(String version) {
        Log.d("Smaato", "mediation adapter version " + version);
    }

    public static void loadAd(String adSpaceId, final EventListener listener, AdRequestParams params) {
        Log.d("Smaato", "loadAd adSpaceId=" + adSpaceId + " ubUniqueId=" + (params != null ? params.getUBUniqueId() : null));
        final boolean fail = failNext;
        failNext = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (fail) {
                    listener.onAdFailedToLoad(new RewardedRequestError(RewardedError.NO_AD_AVAILABLE));
                } else {
                    listener.onAdLoaded(new RewardedInterstitialAd(listener));
                }
            }
        });
    }
}
