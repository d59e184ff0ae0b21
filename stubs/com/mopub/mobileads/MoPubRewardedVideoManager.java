// Stand-in for the MoPub SDK (an ad service, not rebuilt here): only what this project calls.
package com.mopub.mobileads;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.mopub.common.MediationSettings;
import com.mopub.common.MoPubReward;
import com.mopub.network.AdResponse;
import com.mopub.network.ImpressionData;
import com.mopub.network.ImpressionsEmitter;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * One listener for all rewarded ad units. A load answers on the main looper: loaded, or failed
 * once after a test's own failNextLoad. The next successful load comes with the response of a
 * test's own answerNextLoad; other loads come with none. A loaded ad stays available until it is
 * shown; its show sends the impression data of the last load's response.
 */
public class MoPubRewardedVideoManager {
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static final Set<String> loadedAdUnits = new HashSet<>();
    private static final Map<String, MediationSettings[]> instanceMediationSettings = new HashMap<>();
    private static MoPubRewardedVideoListener listener;
    private static MoPubErrorCode nextError;
    private static AdResponse nextResponse;
    private static AdResponse adResponse;

    public static void failNextLoad(MoPubErrorCode errorCode) {
        nextError = errorCode;
    }

    public static void answerNextLoad(AdResponse response) {
        nextResponse = response;
    }

    static void setListener(MoPubRewardedVideoListener rewardedVideoListener) {
        listener = rewardedVideoListener;
    }

    public static AdResponse getAdResponse() {
        return adResponse;
    }

    public static boolean hasVideo(String adUnitId) {
        return loadedAdUnits.contains(adUnitId);
    }

    public static <T extends MediationSettings> T getInstanceMediationSettings(Class<T> clazz, String adUnitId) {
        MediationSettings[] settings = instanceMediationSettings.get(adUnitId);
        if (settings != null) {
            for (MediationSettings setting : settings) {
                if (clazz.isInstance(setting)) {
                    return clazz.cast(setting);
                }
            }
        }
        return null;
    }

    static void loadVideo(final String adUnitId, MediationSettings... mediationSettings) {
        Log.d("MoPub", "rewarded load adUnit=" + adUnitId);
        instanceMediationSettings.put(adUnitId, mediationSettings);
        final MoPubErrorCode error = nextError;
        nextError = null;
        final AdResponse response = error == null ? nextResponse : null;
        nextResponse = error == null ? null : nextResponse;
        handler.post(new Runnable() {
            @Override
            public void run() {
                adResponse = response;
                if (error == null) {
                    loadedAdUnits.add(adUnitId);
                }
                if (listener == null) {
                    return;
                }
                if (error == null) {
                    listener.onRewardedVideoLoadSuccess(adUnitId);
                } else {
                    listener.onRewardedVideoLoadFailure(adUnitId, error);
                }
            }
        });
    }

    static void showVideo(final String adUnitId) {
        if (!loadedAdUnits.remove(adUnitId)) {
            return;
        }
        final ImpressionData impressionData = adResponse != null ? adResponse.getImpressionData() : null;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                // Start, completion and close all come at once with no playback; MoPub waits for
                // playback and for the user to close the ad.
                listener.onRewardedVideoStarted(adUnitId);
                ImpressionsEmitter.send(adUnitId, impressionData);
                // The reward here is always an empty label with amount 0; MoPub passes the reward
                // set for the ad unit.
                listener.onRewardedVideoCompleted(Collections.singleton(adUnitId), MoPubReward.success("", 0));
                listener.onRewardedVideoClosed(adUnitId);
            }
        });
    }
}
