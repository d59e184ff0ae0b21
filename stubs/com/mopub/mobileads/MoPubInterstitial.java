// Stand-in for the MoPub SDK (an ad service, not rebuilt here): only what this project calls.
package com.mopub.mobileads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.mopub.network.AdResponse;
import com.mopub.network.ImpressionData;
import com.mopub.network.ImpressionsEmitter;

/**
 * load answers on the main looper: loaded, or failed once after a test's own failNextLoad. The
 * next successful load comes with the response of a test's own answerNextLoad; other loads come
 * with none. show presents a loaded ad, which is shown, sends its impression data and is then
 * dismissed.
 */
public class MoPubInterstitial {
    public interface InterstitialAdListener {
        void onInterstitialLoaded(MoPubInterstitial interstitial);

        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

        void onInterstitialShown(MoPubInterstitial interstitial);

        void onInterstitialClicked(MoPubInterstitial interstitial);

        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }

    private static MoPubErrorCode nextError;
    private static AdResponse nextResponse;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final AdViewController adViewController = new AdViewController();
    private final String adUnitId;
    private InterstitialAdListener interstitialAdListener;
    private String keywords;
    private boolean ready;

    /**
     * The activity is ignored here; MoPub keeps it to launch the ad.
     */
    public MoPubInterstitial(Activity activity, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static void failNextLoad(MoPubErrorCode errorCode) {
        nextError = errorCode;
    }

    public static void answerNextLoad(AdResponse response) {
        nextResponse = response;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        interstitialAdListener = listener;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public AdViewController getAdViewController() {
        return adViewController;
    }

    public void load() {
        // Only logs the request; MoPub fetches an ad from its servers.
        Log.d("MoPub", "interstitial load adUnit=" + adUnitId + " keywords=" + keywords);
        final MoPubErrorCode error = nextError;
        nextError = null;
        final AdResponse response = error == null ? nextResponse : null;
        nextResponse = error == null ? null : nextResponse;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (interstitialAdListener == null) {
                    return;
                }
                adViewController.setAdResponse(response);
                ready = error == null;
                if (ready) {
                    interstitialAdListener.onInterstitialLoaded(MoPubInterstitial.this);
                } else {
                    interstitialAdListener.onInterstitialFailed(MoPubInterstitial.this, error);
                }
            }
        });
    }

    public boolean show() {
        if (!ready) {
            return false;
        }
        ready = false;
        AdResponse response = adViewController.getAdResponse();
        final ImpressionData impressionData = response != null ? response.getImpressionData() : null;
        // Shown and dismissed come in one task with no click or close by a user, unlike MoPub,
        // where dismissal waits until the ad is closed.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (interstitialAdListener != null) {
                    interstitialAdListener.onInterstitialShown(MoPubInterstitial.this);
                    ImpressionsEmitter.send(adUnitId, impressionData);
                }
                if (interstitialAdListener != null) {
                    interstitialAdListener.onInterstitialDismissed(MoPubInterstitial.this);
                }
            }
        });
        return true;
    }

    public void destroy() {
        interstitialAdListener = null;
        ready = false;
    }
}
