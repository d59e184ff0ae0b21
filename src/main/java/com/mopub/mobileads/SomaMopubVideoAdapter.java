/*
 * Connects a rewarded interstitial SDK to the BaseAd lifecycle. load initializes the SDK from the
 * numeric publisherId extra, finds adSpaceId by case-insensitive key, optionally builds request
 * params from per-adSpaceId mediation settings, and fires an asynchronous loadAd. One reused inner
 * listener keeps the ad that the SDK hands back and forwards each SDK event to the load or
 * interaction listener. show presents that stored ad, which exists only between onAdLoaded and the
 * lifecycle onDestroy.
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

public class SomaMopubVideoAdapter extends BaseAd {

    /**
     * Log tag for every MoPubLog call here, also sent as the mediation network name.
     */
    private static final String ADAPTER_NAME = "SomaMopubVideoAdapter";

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

        // The null test covers both "never loaded" and "destroyed". isAvailableForPresentation
        // covers an ad that loaded but can no longer be shown. Either failure is logged and sent
        // to the interaction listener.
        if (rewardedInterstitialAd != null && rewardedInterstitialAd.isAvailableForPresentation()) {
            // Gives no immediate result; onAdStarted or onAdError reports the outcome.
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
    protected void load(@NonNull final Context context, @NonNull final AdData adData) {

        try {
            // The exact key "publisherId" is required here. Long.parseLong rejects null or text
            // such as "abc" with NumberFormatException, and normalizes "007" to "7". The
            // Application cast throws if the application context is not one. Each case is caught
            // below.
            SmaatoSdk.init((Application) context.getApplicationContext(), String.valueOf(Long.parseLong(adData.getExtras().get("publisherId"))));
            eventListener = eventListener == null ? new RewardedInterstitialEventListener() : eventListener;

            // Extract "adSpaceId" from the MoPub dashboard in a case insensitive way
            final Map<String, String> extras = adData.getExtras();
            // A case-insensitive map lets "AdSpaceID" match "adSpaceId". When keys collide by
            // case, the later entry in iteration order overwrites the earlier value.
            final TreeMap<String, String> treeMap = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            treeMap.putAll(extras);
            adSpaceId = treeMap.get("adSpaceId");
            // Catches both an absent key and an empty value, and returns before the SDK is asked
            // for anything.
            if (TextUtils.isEmpty(adSpaceId)) {
                MoPubLog.log(adSpaceId, CUSTOM, ADAPTER_NAME,
                        "AdSpaceId can not be extracted. Please check your configuration on MoPub dashboard.");
                if (mLoadListener != null) {
                    mLoadListener.onAdLoadFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
                }
                return;
            }

            // Mediation settings are keyed by adSpaceId. If none exist, loadAd is called with null
            // params.
            SomaRewardedVideoMediationSettings mediationSettings = MoPubRewardedVideoManager.getInstanceMediationSettings(
                    SomaRewardedVideoMediationSettings.class, adSpaceId);
            AdRequestParams adRequestParams = null;
            if (mediationSettings != null) {
                AdRequestParams.Builder builder = AdRequestParams.builder();
                // A non-String value under the key is skipped, but the params object is still
                // built.
                Object uniqueId = mediationSettings.get(SomaRewardedVideoMediationSettings.UNIQUE_ID_KEY);
                if (uniqueId instanceof String) {
                    builder.setUBUniqueId((String) uniqueId);
                }
                adRequestParams = builder.build();
            }

            // Static configuration, applied on every load before the request.
            RewardedInterstitial.setMediationNetworkName(ADAPTER_NAME);
            RewardedInterstitial.setMediationNetworkSDKVersion("5.9.1");
            RewardedInterstitial.setMediationAdapterVersion("5.9.1");
            // The result is delivered asynchronously to eventListener.
            RewardedInterstitial.loadAd(adSpaceId, eventListener, adRequestParams);

            MoPubLog.log(adSpaceId, LOAD_ATTEMPTED, ADAPTER_NAME);

        } catch (Exception e) {
            // Failures here are logged and fail the load; adSpaceId may be stale from a prior
            // load.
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
        // Never null; "" stands for "no adSpaceId yet".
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
     * Inner class reading the outer fields, so logs use the adSpaceId of the most recent load.
     */
    private class RewardedInterstitialEventListener implements EventListener {

        @Override
        public final void onAdLoaded(@NonNull RewardedInterstitialAd rewardedInterstitialAd) {
            MoPubLog.log(adSpaceId, LOAD_SUCCESS, ADAPTER_NAME);
            // Kept before mLoadListener is told, so an immediate show() can present it.
            SomaMopubVideoAdapter.this.rewardedInterstitialAd = rewardedInterstitialAd;
            if (mLoadListener != null) {
                mLoadListener.onAdLoaded();
            }
        }

        @Override
        public final void onAdFailedToLoad(@NonNull RewardedRequestError rewardedRequestError) {
            // Only the log sees the SDK's error; the listener gets INTERNAL_ERROR.
            MoPubLog.log(adSpaceId, LOAD_FAILED, ADAPTER_NAME, rewardedRequestError.getRewardedError().toString());
            if (mLoadListener != null) {
                mLoadListener.onAdLoadFailed(MoPubErrorCode.INTERNAL_ERROR);
            }
        }

        @Override
        public final void onAdError(@NonNull RewardedInterstitialAd rewardedInterstitialAd, @NonNull RewardedError rewardedError) {
            // A runtime ad error goes to the interaction listener as INTERNAL_ERROR.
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
            if (mInteractionListener != null) {
                // One start event yields onAdShown followed by onAdImpression.
                mInteractionListener.onAdShown();
                mInteractionListener.onAdImpression();
            }
        }

        @Override
        public final void onAdReward(@NonNull RewardedInterstitialAd rewardedInterstitialAd) {
            MoPubLog.log(adSpaceId, SHOULD_REWARD, ADAPTER_NAME);
            if (mInteractionListener != null) {
                // No reward data arrives from the SDK, so the reward is a success with label ""
                // and amount 0.
                mInteractionListener.onAdComplete(MoPubReward.success("", 0));
            }
        }

        @Override
        public final void onAdTTLExpired(@NonNull RewardedInterstitialAd rewardedInterstitialAd) {
            MoPubLog.log(adSpaceId, EXPIRED, ADAPTER_NAME);
            if (mInteractionListener != null) {
                // The ad's time-to-live ran out, reported as an EXPIRED failure.
                mInteractionListener.onAdFailed(MoPubErrorCode.EXPIRED);
            }
        }
    }

    @NonNull
    private String getValidOrEmptyAdSpaceId() {
        return adSpaceId == null ? "" : adSpaceId;
    }
}
