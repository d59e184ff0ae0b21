// Stand-in for the MoPub SDK (an ad service, not rebuilt here): only what this project calls.
package com.mopub.mobileads;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.mopub.common.MediationSettings;
import com.mopub.common.MoPubReward;
import com.mopub.network.AdResponse;
import com.mopub.network.ImpressionsEmitter;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * One listener for all rewarded ad units. A load answers on the main looper: loaded, or failed
 * once after a test's own failNextLoad. A loaded ad stays available until it is shown.
 */
public class MoPubRewardedVideoManager {
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static final Set<String> loadedAdUnits = new HashSet<>();
    private static final Map<String, MediationSettings[]> instanceMediationSettings = new HashMap<>();
    private static MoPubRewardedVideoListener listener;
    private static MoPubErrorCode nextError;

    public static void failNextLoad(MoPubErrorCode errorCode) {
        nextError = errorCode;
    }

    static void setListener(MoPubRewardedVideoListener rewardedVideoListener) {
        listener = rewardedVideoListener;
    }

    public static AdResponse getAdResponse() {
        return null;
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
        handler.post(new Runnable() {
            @Override
            public void run() {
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
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                listener.onRewardedVideoStarted(adUnitId);
                ImpressionsEmitter.send(adUnitId, null);
                listener.onRewardedVideoCompleted(Collections.singleton(adUnitId), MoPubReward.success("", 0));
                listener.onRewardedVideoClosed(adUnitId);
            }
        });
    }
}
