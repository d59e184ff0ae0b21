/*
 * Adapts a rewarded interstitial SDK to the BaseAd contract. load reads publisherId and a
 * case-insensitive adSpaceId from the ad data extras, initializes the SDK and starts an
 * asynchronous RewardedInterstitial.loadAd. One inner event listener, reused across loads, stores
 * the loaded ad and turns each SDK callback into a call on mLoadListener or mInteractionListener,
 * so show can only succeed after onAdLoaded has run. The lifecycle listener clears the stored ad
 * on activity destroy. adSpaceId tags every log line and is returned as the network id.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mopub.common.BaseLifecycleListener;
import com.mopub.common.LifecycleListener;
import com.mopub.common.MoPubReward;
import com.mopub.common.logging.MoPubLog;
import com.smaato.sdk.core.SmaatoSdk;
import com.smaato.sdk.core.repository.AdRequestParams;
import com.smaato.sdk.rewarded.EventListener;
import com.smaato.sdk.rewarded.RewardedError;
import com.smaato.sdk.rewarded.RewardedInterstitial;
import com.smaato.sdk.rewarded.RewardedInterstitialAd;
import com.smaato.sdk.rewarded.RewardedRequestError;

import java.util.Map;
import java.util.TreeMap;

import static com.mopub.common.logging.MoPubLog.AdapterLogEvent.CLICKED;
import static com.mopub.common.logging.MoPubLog.AdapterLogEvent.CUSTOM;
import static com.mopub.common.logging.MoPubLog.AdapterLogEvent.EXPIRED;
import static com.mopub.common.logging.MoPubLog.AdapterLogEvent.LOAD_ATTEMPTED;
import static com.mopub.common.logging.MoPubLog.AdapterLogEvent.LOAD_FAILED;
import static com.mopub.common.logging.MoPubLog.AdapterLogEvent.LOAD_SUCCESS;
import static com.mopub.common.logging.MoPubLog.AdapterLogEvent.SHOULD_REWARD;
import static com.mopub.common.logging.MoPubLog.AdapterLogEvent.SHOW_ATTEMPTED;
import static com.mopub.common.logging.MoPubLog.AdapterLogEvent.SHOW_FAILED;
import static com.mopub.common.logging.MoPubLog.AdapterLogEvent.SHOW_SUCCESS;

public class SomaMopubRewardedVideoAdapter extends BaseAd {

    /**
     * Serves both as the log tag and as the mediation network name handed to RewardedInterstitial
     * before each load.
     */
    private static final String ADAPTER_NAME = "SomaMopubRewardedVideoAdapter";

    @NonNull
    private final BaseLifecycleListener lifecycleListener = new BaseLifecycleListener() {
        @Override
        public final void onDestroy(@NonNull Activity activity) {
            rewardedInterstitialAd = null;
        }
    };

    @Nullable
    private String adSpaceId;
    @Nullable
    private RewardedInterstitialAd rewardedInterstitialAd;
    @Nullable
    private RewardedInterstitialEventListener eventListener;

    private boolean hasVideoAvailable() {
        return rewardedInterstitialAd != null && rewardedInterstitialAd.isAvailableForPresentation();
    }

    @Override
    protected void show() {

        MoPubLog.log(adSpaceId, SHOW_ATTEMPTED, ADAPTER_NAME);

        // Both checks are needed: the field is only set by onAdLoaded, and a loaded ad can stop
        // being presentable. A failure is logged and reported to the interaction listener.
        if (rewardedInterstitialAd != null && rewardedInterstitialAd.isAvailableForPresentation()) {
            // showAd returns nothing. Success arrives later through onAdStarted and failures
            // through onAdError.
            rewardedInterstitialAd.showAd();
        } else {
            MoPubLog.log(adSpaceId, SHOW_FAILED, ADAPTER_NAME);
            if (mInteractionListener != null) {
                mInteractionListener.onAdFailed(MoPubErrorCode.INTERNAL_ERROR);
            }
        }
    }

    @Nullable
    @Override
    protected LifecycleListener getLifecycleListener() {
        return lifecycleListener;
    }

    @Override
    protected void load(@NonNull final Context context, @NonNull final AdData adData) throws Exception {

        try {
            // publisherId is looked up by its exact key, unlike adSpaceId. Long.parseLong throws
            // NumberFormatException for a missing (null) or non-numeric value, and round-tripping
            // strips leading zeros: "0042" becomes "42". A context whose application object is not
            // an Application throws ClassCastException. Both exceptions land in the catch block.
            SmaatoSdk.init((Application) context.getApplicationContext(), String.valueOf(Long.parseLong(adData.getExtras().get("publisherId"))));
            eventListener = eventListener == null ? new RewardedInterstitialEventListener() : eventListener;

            // Extract "adSpaceId" from the MoPub dashboard in a case insensitive way
            final Map<String, String> extras = adData.getExtras();
            // CASE_INSENSITIVE_ORDER makes "adSpaceId", "ADSPACEID" and "adspaceid" all match the
            // lookup. If the extras hold two such keys, the value put last in the extras'
            // iteration order wins.
            final TreeMap<String, String> treeMap = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            treeMap.putAll(extras);
            adSpaceId = treeMap.get("adSpaceId");
            // isEmpty covers both a missing key (null) and an "" value. The load fails before any
            // SDK request is made.
            if (TextUtils.isEmpty(adSpaceId)) {
                MoPubLog.log(adSpaceId, CUSTOM, ADAPTER_NAME,
                        "AdSpaceId can not be extracted. Please check your configuration on MoPub dashboard.");
                if (mLoadListener != null) {
                    mLoadListener.onAdLoadFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
                }
                return;
            }

            // Settings are looked up per adSpaceId. With none registered, adRequestParams stays
            // null and loadAd receives null params.
            SomaRewardedVideoMediationSettings mediationSettings = MoPubRewardedVideoManager.getInstanceMediationSettings(
                    SomaRewardedVideoMediationSettings.class, adSpaceId);
            AdRequestParams adRequestParams = null;
            if (mediationSettings != null) {
                AdRequestParams.Builder builder = AdRequestParams.builder();
                // Only a String value is forwarded. Any other type is ignored, yet params are
                // still built from an otherwise empty builder.
                Object uniqueId = mediationSettings.get(SomaRewardedVideoMediationSettings.UNIQUE_ID_KEY);
                if (uniqueId instanceof String) {
                    builder.setUBUniqueId((String) uniqueId);
                }
                adRequestParams = builder.build();
            }

            // These setters are called on the class, not on an instance, and run before every
            // loadAd.
            RewardedInterstitial.setMediationNetworkName(ADAPTER_NAME);
            RewardedInterstitial.setMediationNetworkSDKVersion("5.9.1");
            RewardedInterstitial.setMediationAdapterVersion("5.9.1");
            // Asynchronous: the outcome comes back through onAdLoaded or onAdFailedToLoad on
            // eventListener.
            RewardedInterstitial.loadAd(adSpaceId, eventListener, adRequestParams);

            MoPubLog.log(adSpaceId, LOAD_ATTEMPTED, ADAPTER_NAME);

        } catch (Exception e) {
            // Any exception, including a bad publisherId, ends here and fails the load; adSpaceId
            // may still hold the previous load's value.
            MoPubLog.log(adSpaceId, LOAD_FAILED, ADAPTER_NAME,
                    e.getLocalizedMessage(),
                    "AdSpaceId can not be extracted. Please check your configuration on MoPub dashboard.");
            if (mLoadListener != null) {
                mLoadListener.onAdLoadFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            }
        }
    }

    @Override
    protected void onInvalidate() {
        // do nothing
    }

    @NonNull
    @Override
    protected String getAdNetworkId() {
        // Returns "" rather than null when no adSpaceId has been read.
        return getValidOrEmptyAdSpaceId();
    }

    protected boolean checkAndInitializeSdk(@NonNull Activity launcherActivity, @NonNull Map<String, Object> localExtras, @NonNull Map<String, String> serverExtras) {
        return true;
    }

    @Override
    protected boolean checkAndInitializeSdk(@NonNull Activity launcherActivity, @NonNull AdData adData) throws Exception {
        return false;
    }

    /**
     * Non-static, so each callback reads the outer adSpaceId and listener fields as they are at
     * callback time.
     */
    private class RewardedInterstitialEventListener implements EventListener {

        @Override
        public final void onAdLoaded(@NonNull RewardedInterstitialAd rewardedInterstitialAd) {
            MoPubLog.log(adSpaceId, LOAD_SUCCESS, ADAPTER_NAME);
            // The ad is stored before the listener is notified, so a show() triggered from
            // onAdLoaded finds it.
            SomaMopubRewardedVideoAdapter.this.rewardedInterstitialAd = rewardedInterstitialAd;
            if (mLoadListener != null) {
                mLoadListener.onAdLoaded();
            }
        }

        @Override
        public final void onAdFailedToLoad(@NonNull RewardedRequestError rewardedRequestError) {
            // The SDK error detail goes only to the log; the load listener always gets
            // INTERNAL_ERROR.
            MoPubLog.log(adSpaceId, LOAD_FAILED, ADAPTER_NAME, rewardedRequestError.getRewardedError().toString());
            if (mLoadListener != null) {
                mLoadListener.onAdLoadFailed(MoPubErrorCode.INTERNAL_ERROR);
            }
        }

        @Override
        public final void onAdError(@NonNull RewardedInterstitialAd rewardedInterstitialAd, @NonNull RewardedError rewardedError) {
            // Errors reported after loading go to the interaction listener, not the load listener.
            MoPubLog.log(adSpaceId, CUSTOM, ADAPTER_NAME, "Smaato rewarded video ad error. Error: " + rewardedError);
            if (mInteractionListener != null) {
                mInteractionListener.onAdFailed(MoPubErrorCode.INTERNAL_ERROR);
            }
        }

        @Override
        public final void onAdClosed(@NonNull RewardedInterstitialAd rewardedInterstitialAd) {
            MoPubLog.log(adSpaceId, CUSTOM, ADAPTER_NAME, "Smaato rewarded video ad closed.");
            if (mInteractionListener != null) {
                mInteractionListener.onAdDismissed();
            }
        }

        @Override
        public final void onAdClicked(@NonNull RewardedInterstitialAd rewardedInterstitialAd) {
            MoPubLog.log(adSpaceId, CLICKED, ADAPTER_NAME);
            if (mInteractionListener != null) {
                mInteractionListener.onAdClicked();
            }
        }

        @Override
        public final void onAdStarted(@NonNull RewardedInterstitialAd rewardedInterstitialAd) {
            MoPubLog.log(adSpaceId, SHOW_SUCCESS, ADAPTER_NAME);
            // The start of playback is reported as both shown and an impression, in that order.
            if (mInteractionListener != null) {
                mInteractionListener.onAdShown();
                mInteractionListener.onAdImpression();
            }
        }

        @Override
        public final void onAdReward(@NonNull RewardedInterstitialAd rewardedInterstitialAd) {
            MoPubLog.log(adSpaceId, SHOULD_REWARD, ADAPTER_NAME);
            if (mInteractionListener != null) {
                // The callback carries no reward details, so a success with an empty label and
                // amount 0 is passed on.
                mInteractionListener.onAdComplete(MoPubReward.success("", 0));
            }
        }

        @Override
        public final void onAdTTLExpired(@NonNull RewardedInterstitialAd rewardedInterstitialAd) {
            MoPubLog.log(adSpaceId, EXPIRED, ADAPTER_NAME);
            // Expiry of the loaded ad is reported as an EXPIRED failure on the interaction
            // listener.
            if (mInteractionListener != null) {
                mInteractionListener.onAdFailed(MoPubErrorCode.EXPIRED);
            }
        }
    }

    @NonNull
    private String getValidOrEmptyAdSpaceId() {
        // For example, before any load this gives "" instead of null.
        return adSpaceId == null ? "" : adSpaceId;
    }
}
