/*
 * Checks both Smaato adapters the way the mediation SDK drives them. Each adapter is created by
 * class name and given listeners that append every callback to calls as a string, and the main
 * looper is idled so posted callbacks run. Each test loops over both adapters and clears calls
 * first, so one expected list holds for each.
 */
package com.mopub.mobileads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.mopub.common.MoPubReward;
import com.smaato.sdk.rewarded.RewardedInterstitial;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Both Smaato adapters, loaded by class name as the mediation SDK loads them.
 */
@RunWith(RobolectricTestRunner.class)
public class SomaAdaptersTest {
    /**
     * Names must stay fully qualified, since adapter() looks them up with Class.forName and needs
     * a no-argument constructor.
     */
    private static final String[] ADAPTERS = {
            "com.mopub.mobileads.SomaMopubRewardedVideoAdapter", "com.mopub.mobileads.SomaMopubVideoAdapter"};

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> calls = new ArrayList<>();

    private BaseAd adapter(String className) throws Exception {
        BaseAd ad = (BaseAd) Class.forName(className).getDeclaredConstructor().newInstance();
        // Load failures and interaction failures write the same "failed CODE" entry, so expected
        // lists don't tell which listener reported.
        ad.mLoadListener = new AdLifecycleListener.LoadListener() {
            public void onAdLoaded() { calls.add("loaded"); }
            public void onAdLoadFailed(MoPubErrorCode errorCode) { calls.add("failed " + errorCode); }
        };
        ad.mInteractionListener = new AdLifecycleListener.InteractionListener() {
            public void onAdFailed(MoPubErrorCode errorCode) { calls.add("failed " + errorCode); }
            public void onAdShown() { calls.add("shown"); }
            public void onAdClicked() { calls.add("clicked"); }
            public void onAdImpression() { calls.add("impression"); }
            public void onAdDismissed() { calls.add("dismissed"); }
            public void onAdComplete(MoPubReward reward) { calls.add("complete"); }
        };
        return ad;
    }

    /**
     * The key is a parameter so tests can put the ad space id under a key the adapters don't read.
     */
    private static AdData extras(String publisherId, String adSpaceKey, String adSpaceId) {
        Map<String, String> extras = new HashMap<>();
        extras.put("publisherId", publisherId);
        extras.put(adSpaceKey, adSpaceId);
        return new AdData(extras);
    }

    /**
     * Callbacks posted to the main looper reach calls only once this runs.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void adaptersLoadFromExtrasAndRelayTheShow() throws Exception {
        for (String className : ADAPTERS) {
            calls.clear();
            BaseAd ad = adapter(className);
            // The lowercase adspaceid key and the publisher id 0100 are expected to be accepted as
            // they are.
            ad.load(context, extras("0100", "adspaceid", "space-1"));
            idle();
            assertEquals("space-1", ad.getAdNetworkId());
            ad.show();
            idle();
            // A second show of an ad already shown is expected to add only failed INTERNAL_ERROR.
            ad.show();
            idle();
            assertEquals(List.of("loaded", "shown", "impression", "complete", "dismissed", "failed INTERNAL_ERROR"), calls);
        }
    }

    @Test
    public void adaptersReportConfigurationAndLoadErrors() throws Exception {
        for (String className : ADAPTERS) {
            calls.clear();
            BaseAd ad = adapter(className);
            // A missing adSpaceId key and then a publisher id that is not a number should each
            // give a configuration error; a failing load and the show after it give
            // INTERNAL_ERROR.
            ad.load(context, extras("100", "placement", "space-1"));
            ad.load(context, extras("not-a-number", "adSpaceId", "space-1"));
            RewardedInterstitial.failNextLoad();
            ad.load(context, extras("100", "adSpaceId", "space-1"));
            idle();
            ad.show();
            idle();
            assertEquals(List.of("failed ADAPTER_CONFIGURATION_ERROR", "failed ADAPTER_CONFIGURATION_ERROR", "failed INTERNAL_ERROR",
                    "failed INTERNAL_ERROR"), calls);
        }
    }

    @Test
    public void uniqueIdComesFromTheMediationSettingsOfTheAdSpace() throws Exception {
        SomaRewardedVideoMediationSettings settings = new SomaRewardedVideoMediationSettings();
        settings.put("SMA_UB_UNIQUE_ID", "user-1");
        // Settings are registered under space-2 only; each adapter is expected to look them up by
        // its own ad space id and log the unique id under the Smaato tag.
        MoPubRewardedVideos.loadRewardedVideo("space-2", settings);
        for (String className : ADAPTERS) {
            ShadowLog.clear();
            adapter(className).load(context, extras("100", "adSpaceId", "space-2"));
            assertTrue(ShadowLog.getLogsForTag("Smaato").stream()
                    .anyMatch(item -> item.msg.equals("loadAd adSpaceId=space-2 ubUniqueId=user-1")));
        }
    }
}
