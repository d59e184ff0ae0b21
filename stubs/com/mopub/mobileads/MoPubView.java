// Stand-in for the MoPub SDK (an ad service, not rebuilt here): only what this project calls.
package com.mopub.mobileads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.FrameLayout;

import com.mopub.network.AdResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * A banner view whose loadAd answers on the main looper: loaded, or failed once after a test's
 * own failNextLoad. The next successful load comes with the response of a test's own
 * answerNextLoad; other loads come with none.
 */
public class MoPubView extends FrameLayout {
    public enum MoPubAdSize { HEIGHT_50, HEIGHT_90 }

    public interface BannerAdListener {
        void onBannerLoaded(MoPubView banner);

        void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

        void onBannerClicked(MoPubView banner);

        void onBannerExpanded(MoPubView banner);

        void onBannerCollapsed(MoPubView banner);
    }

    private static MoPubErrorCode nextError;
    private static AdResponse nextResponse;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final AdViewController adViewController = new AdViewController();
    private BannerAdListener bannerAdListener;
    private Map<String, Object> localExtras = new HashMap<>();
    private String adUnitId;
    private String keywords;

    public MoPubView(Context context) {
        super(context);
    }

    public static void failNextLoad(MoPubErrorCode errorCode) {
        nextError = errorCode;
    }

    public static void answerNextLoad(AdResponse response) {
        nextResponse = response;
    }

    public void setBannerAdListener(BannerAdListener listener) {
        bannerAdListener = listener;
    }

    public Map<String, Object> getLocalExtras() {
        return new HashMap<>(localExtras);
    }

    public void setLocalExtras(Map<String, Object> localExtras) {
        this.localExtras = new HashMap<>(localExtras);
    }

    public void setAdSize(MoPubAdSize adSize) {
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    /**
     * Ignored in this stub, so the banner never refreshes on its own; in the MoPub SDK this turns
     * the banner's automatic refresh on or off.
     */
    public void setAutorefreshEnabled(boolean enabled) {
    }

    public AdViewController getAdViewController() {
        return adViewController;
    }

    public int getAdWidth() {
        return 0;
    }

    public int getAdHeight() {
        return 0;
    }

    public void loadAd(MoPubAdSize adSize) {
        Log.d("MoPub", "banner loadAd adUnit=" + adUnitId + " size=" + adSize + " keywords=" + keywords + " extras=" + localExtras);
        final MoPubErrorCode error = nextError;
        nextError = null;
        final AdResponse response = error == null ? nextResponse : null;
        nextResponse = error == null ? null : nextResponse;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (bannerAdListener == null) {
                    return;
                }
                adViewController.setAdResponse(response);
                if (error != null) {
                    bannerAdListener.onBannerFailed(MoPubView.this, error);
                } else {
                    bannerAdListener.onBannerLoaded(MoPubView.this);
                }
            }
        });
    }

    /**
     * Only drops the listener in this stub, so a callback still queued from loadAd returns without
     * calling anyone; the MoPub SDK's destroy also tears down the banner's views and controller.
     */
    public void destroy() {
        bannerAdListener = null;
    }
}
