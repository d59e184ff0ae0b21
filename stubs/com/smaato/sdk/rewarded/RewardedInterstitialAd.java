// Stand-in for the Smaato SDK (an ad service, not rebuilt here): only what this project calls.
package com.smaato.sdk.rewarded;

import android.os.Handler;
import android.os.Looper;

/**
 * Available for presentation until showAd, which starts, rewards and closes the ad.
 */
public class RewardedInterstitialAd {
    private final EventListener listener;
    private boolean available = true;

    RewardedInterstitialAd(EventListener listener) {
        this.listener = listener;
    }

    public boolean isAvailableForPresentation() {
        return available;
    }

    public void showAd() {
        available = false;
        // All three fire at once; Smaato's follow playback.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdStarted(RewardedInterstitialAd.this);
                listener.onAdReward(RewardedInterstitialAd.this);
                listener.onAdClosed(RewardedInterstitialAd.this);
            }
        });
    }
}
