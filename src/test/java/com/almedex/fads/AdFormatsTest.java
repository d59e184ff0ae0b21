/*
 * Exercises the three ad formats end to end through the static FAdsObject facade, using
 * HostAppTest's activity, recording listener and looper idling. Each test inits with a config,
 * enables a format and idles the main looper for simulated seconds so that loads, retries and
 * refresh timers fire. It then checks the events, params and views that the listener recorded.
 * MoPubInterstitial, MoPubView, MoPubRewardedVideoManager and DTBAdRequest here offer failNextLoad
 * or answerNextLoad, which set the outcome of the next load, so they are called before the load
 * they should steer.
 */
package com.almedex.fads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.almedex.FAdsWaterfall;
import com.amazon.device.ads.DTBAdRequest;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubRewardedVideoManager;
import com.mopub.mobileads.MoPubView;
import com.mopub.network.AdResponse;
import com.mopub.network.ImpressionData;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/**
 * Banner, interstitial and rewarded ads through the facade, with the stand-in SDKs answering.
 */
public class AdFormatsTest extends HostAppTest {

    @Test
    public void bannerShowReportsItsEventsAndPositionAndHideHidesIt() {
        init(config(""));
        FAdsObject.fadsEnableBanner(activity, true);
        FAdsObject.bannerShow(activity, "menu", "level_1");
        idle(0);
        // containsAll ignores order and repeats, so this only checks that each event arrived at
        // least once.
        assertTrue(listener.events.containsAll(List.of("ad_banner_request", "ad_banner_cached", "ad_banner_impression")));
        assertEquals("menu", listener.params.get("ad_banner_impression").get("placement"));
        // These are the dp width and height that FAdsBannerPosition handed to the recorder.
        assertEquals(320, listener.bannerWidth);
        assertEquals(50, listener.bannerHeight);
        // visibleBanners counts the visible children of the banner's parent, so exactly one of the
        // module's banner views shows here.
        assertEquals(1, visibleBanners());

        FAdsObject.bannerHide();
        idle(0);
        assertEquals(0, visibleBanners());
    }

    @Test
    public void preCachedBannerSwapsAfterTheShowTimeOnlyWhileShown() {
        init(config(""));
        FAdsObject.fadsEnableBanner(activity, true);
        FAdsObject.bannerShow(activity, null, null);
        idle(0);
        assertEquals(1, listener.count("ad_banner_impression"));
        String firstId = listener.params.get("ad_banner_impression").get("id");

        // Sixteen more seconds let the pre-cached banner replace the shown one, so a second
        // impression with a new id arrives while one banner view stays visible.
        idle(16);
        assertEquals(2, listener.count("ad_banner_impression"));
        assertNotEquals(firstId, listener.params.get("ad_banner_impression").get("id"));
        assertEquals(1, visibleBanners());

        FAdsObject.bannerHide();
        // Once hidden, 32 seconds pass with no third impression, so the swap happens only while
        // the banner is shown.
        idle(32);
        assertEquals(2, listener.count("ad_banner_impression"));
    }

    @Test
    public void interstitialIsReadyShowsAndIsThenHeldBackByTheDelay() {
        init(config(",\"log\":1,\"delay_interstitial_interstitial\":60"));
        FAdsObject.fadsEnableInterstitial(activity, true);
        idle(2);
        assertEquals(FadsCommonKeys.READY_STATE_LOADED, FAdsObject.interstitialReadyStatus());

        FAdsObject.interstitialShow("level_end", "level_1");
        idle(2);
        assertTrue(listener.events.containsAll(List.of("ad_interstitial_show", "ad_interstitial_impression", "ad_interstitial_close")));
        assertEquals("level_end", listener.params.get("ad_interstitial_impression").get("placement"));
        // With log set to 1, the module's messages reach Robolectric's captured log under this
        // tag; this one is expected when the loaded interstitial has no impression data.
        assertTrue(ShadowLog.getLogsForTag("MoPub[F]").stream()
                .anyMatch(item -> item.msg.equals("imp list2: impression data not available for adUnitId= interstitial-unit")));
        // The delay_interstitial_interstitial value of 60 holds the next show back, so right after
        // a show the status is SKIP_BY_DELAY rather than LOADED.
        assertEquals(FadsCommonKeys.READY_STATE_SKIP_BY_DELAY, FAdsObject.interstitialReadyStatus());
    }

    @Test
    public void rewardedIsReadyAndShowingItRewards() {
        init(config(""));
        FAdsObject.fadsEnableRewarded(activity, true);
        idle(0);
        assertEquals(FadsCommonKeys.READY_STATE_LOADED, FAdsObject.rewardedReadyStatus());

        FAdsObject.rewardedShow("bonus", "level_1");
        idle(0);
        assertTrue(listener.events.containsAll(List.of("ad_rewarded_impression", "ad_rewarded_shouldreward", "ad_rewarded_close")));
        assertEquals(1, listener.rewards);
    }

    @Test
    public void failedLoadIsRetriedAfterTheConfiguredDelays() {
        // Config delays of 2 and 4 seconds become the retry waits after the first and second
        // failures; idle takes seconds.
        init(config(",\"waterfalls_delays\":{\"interstitial_delay\":[2,4]}"));
        MoPubInterstitial.failNextLoad(MoPubErrorCode.NO_FILL);
        FAdsObject.fadsEnableInterstitial(activity, true);
        // The first load, set to fail, reports its failure within a second of the enable.
        idle(1);
        assertEquals(1, listener.count("ad_interstitial_failed"));

        MoPubInterstitial.failNextLoad(MoPubErrorCode.NO_FILL);
        // At 1.9 seconds only the first request has been counted; the next 0.1 seconds reach the
        // 2-second delay, and the retry fails as set.
        idle(1.9);
        assertEquals(1, listener.count("ad_interstitial_request"));
        idle(0.1);
        assertEquals(2, listener.count("ad_interstitial_failed"));
        // The second retry waits 4 seconds: none at 3.9, and at 4.0 the load, with no failure set,
        // gets cached.
        idle(3.9);
        assertEquals(2, listener.count("ad_interstitial_request"));
        idle(0.1);
        assertEquals(1, listener.count("ad_interstitial_cached"));
    }

    @Test
    public void waterfallTimingsOverTheirThresholdReachTheListener() throws Exception {
        // The two thresholds straddle the 20 ms sleep, 0.001 below it and 100 above it, so only
        // the interstitial timing is reported.
        init(config(",\"interstitial_delay_longwaterfall\":0.001,\"banner_delay_longwaterfall\":100"));
        FAdsWaterfall.setInterstitialTimeWaterfall();
        FAdsWaterfall.setBannerTimeWaterfall();
        Thread.sleep(20);
        FAdsWaterfall.calculateInterstitialTimeWaterfall(activity, false, "NO_FILL");
        FAdsWaterfall.calculateBannerTimeWaterfall(activity, true, null);
        // The reason passed into the interstitial calculation comes back in the reported params.
        assertEquals("NO_FILL", listener.params.get("ad_interstitial_longwaterfall").get("reason"));
        assertFalse(listener.events.contains("ad_banner_longwaterfall"));
    }

    @Test
    public void cachedCreativeIdIsReportedWithTheLoadedBanner() {
        // A creative id cached before init is expected on the first loaded banner's cached event,
        // and the cache is expected to be empty afterwards.
        FadsCache.putBannerResponseId("creative-7");
        init(config(""));
        FAdsObject.fadsEnableBanner(activity, true);
        idle(0);
        assertEquals("creative-7", listener.params.get("ad_banner_cached").get("creative_id"));
        assertEquals(null, FadsCache.getBannerResponseId());
    }

    @Test
    public void amazonBidsBecomeKeywordsOfTheMoPubRequests() {
        // amazonLimitRequest 0 with an app key and slot ids enables bid requests; with
        // amazonInterstitialIsStatic 0, the interstitial keywords are expected to carry amzn_vid
        // for the video slot.
        init("{\"android\":{\"amazonLimitRequest\":0,\"phone\":{" + UNITS + ",\"amazonAppKey\":\"app-key\","
                + "\"amazonBannerSlotUUID\":\"banner-slot\",\"amazonInterstitialSlotUUID\":\"video-slot\","
                + "\"amazonInterstitialIsStatic\":0}}}");
        FAdsObject.fadsEnableBanner(activity, true);
        FAdsObject.fadsEnableInterstitial(activity, true);
        idle(2);
        assertTrue(listener.events.contains("ad_banner_amazon_success"));
        // The bid results are checked in the MoPub requests' logged keywords, the banner getting
        // its slot id and the 320x50 size.
        assertTrue(mopubLog("banner loadAd").contains("keywords=amzn_b:banner-slot,amznslots:320x50"));
        assertTrue(mopubLog("interstitial load").contains("keywords=amzn_vid:video-slot"));

        // A restart and a cleared log make mopubLog find only the second run's messages;
        // failNextLoad makes the bid fail, so the banner is loaded with null keywords.
        restartModule();
        ShadowLog.clear();
        DTBAdRequest.failNextLoad();
        init("{\"android\":{\"amazonLimitRequest\":0,\"phone\":{" + UNITS + ",\"amazonAppKey\":\"app-key\","
                + "\"amazonBannerSlotUUID\":\"banner-slot\"}}}");
        FAdsObject.fadsEnableBanner(activity, true);
        idle(0);
        assertTrue(listener.events.contains("ad_banner_amazon_failed"));
        assertTrue(mopubLog("banner loadAd").contains("keywords=null"));
    }

    @Test
    public void bannerResponseGivesTheNetworkAndTheServersShowTime() {
        // With banner_time_show_ext on, the response's fads_refresh_time of 6 sets how long the
        // banner shows, so a second impression arrives six seconds later.
        init(config(",\"banner_time_show_ext\":1"));
        FAdsObject.fadsEnableBanner(activity, true);
        idle(0);
        MoPubView.answerNextLoad(new AdResponse("com.example.SomeAdapter", Map.of("fads_lineitem", "line-1", "fads_refresh_time", "6"), null));
        FAdsObject.bannerShow(activity, null, null);
        idle(0);
        // The network name is the adapter class's simple name: com.example.SomeAdapter becomes
        // SomeAdapter.
        assertEquals("SomeAdapter", listener.params.get("ad_banner_cached").get("network"));
        assertEquals(1, listener.count("ad_banner_impression"));
        idle(6);
        assertEquals(2, listener.count("ad_banner_impression"));
    }

    @Test
    public void shownAdsReportTheRevenueOfTheirImpressionDataOrAnAdsError() throws Exception {
        init(config(""));
        MoPubInterstitial.answerNextLoad(new AdResponse("com.example.SomeAdapter", Map.of(), new ImpressionData(new JSONObject(
                "{\"publisher_revenue\":0.001,\"adgroup_name\":\"group-1\",\"adunit_format\":\"Full Screen\"}"))));
        FAdsObject.fadsEnableInterstitial(activity, true);
        idle(2);
        FAdsObject.interstitialShow("level_end", "level_1");
        idle(2);
        // publisher_revenue 0.001 in the impression data comes back as the string "0.001" in the
        // show event.
        assertEquals("0.001", listener.params.get("ad_interstitial_show").get("revenue"));
        assertTrue(listener.impressions.get(0).contains("group-1"));
        // The impression event's name is expected to follow from adunit_format, "Full Screen"
        // giving ad_imp_fullscreen_impression.
        assertEquals("group-1", listener.params.get("ad_imp_fullscreen_impression").get("adgroup_name"));
        assertFalse(listener.events.contains(FadsEvent.KEY_EVENT_ADS_ERROR));
        // One from the shown ad, one from the impression listener.
        assertEquals(2, listener.impressions.size());

        FAdsObject.fadsEnableBanner(activity, true);
        idle(0);
        // Empty impression data on the banner makes the module report the ads error event, sent
        // only to FIREBASE.
        MoPubView.answerNextLoad(new AdResponse("com.example.SomeAdapter", Map.of(), new ImpressionData(new JSONObject("{}"))));
        FAdsObject.bannerShow(activity, null, null);
        idle(0);
        assertEquals(FadsEvent.VALUE_CHILD_EVENT_ERROR, listener.params.get(FadsEvent.KEY_EVENT_ADS_ERROR).get(FadsEvent.KEY_CHILD_EVENT_ERROR));
        assertEquals("FIREBASE", listener.services.get(FadsEvent.KEY_EVENT_ADS_ERROR));

        MoPubRewardedVideoManager.answerNextLoad(new AdResponse("com.example.SomeAdapter", Map.of(), new ImpressionData(new JSONObject(
                "{\"adgroup_name\":\"group-2\",\"adunit_format\":\"Rewarded Video\"}"))));
        FAdsObject.fadsEnableRewarded(activity, true);
        idle(0);
        FAdsObject.rewardedShow("bonus", "level_1");
        idle(0);
        assertEquals("group-2", listener.params.get("ad_imp_rewardedvideo_impression").get("adgroup_name"));
        // The impressions list keeps growing across all three formats within this test.
        assertEquals(5, listener.impressions.size());
    }

    /**
     * Returns the first MoPub-tagged message that starts with the given text, or "" so that a
     * contains check fails instead of throwing.
     */
    private static String mopubLog(String start) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MoPub")) {
            if (item.msg.startsWith(start)) {
                return item.msg;
            }
        }
        return "";
    }
}
