/*
 * Wraps a MoPub interstitial with an optional Amazon bid step, automatic reloading and analytics
 * events. setActive(true), called from the constructor, posts loadInterstitial on the main looper
 * after one second. loadInterstitial requests an Amazon bid when a slot UUID and app key are set,
 * turns the bid into MoPub keywords, and internalLoad then calls load(). The object is its own ad
 * listener: a loaded ad sets interstitialLoaded and resets the retry delay, a failure schedules
 * another load after requestDelay.getDelay(), and a dismissal reloads after one second. The flags
 * interstitialLoaded and isInterstitialStartLoad gate new requests, and every event is built in
 * the single shared map field.
 */
package com.almedex.fads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.amazon.device.ads.MRAIDPolicy;
import com.almedex.FAdsConnectivity;
import com.almedex.FAdsLineItemParser;
import com.almedex.FAdsWaterfall;
import com.mopub.mobileads.AdViewController;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.network.AdResponse;
import com.mopub.network.ImpressionData;

import java.util.HashMap;

import org.json.JSONObject;

class Interstitial extends MoPubInterstitial implements MoPubInterstitial.InterstitialAdListener {

    private boolean interstitialLoaded;        // flag: ad loaded
    /**
     * Set when loadInterstitial starts a request and cleared by the loaded, failed, shown and
     * dismissed callbacks. While it is set, further loadInterstitial calls only write a log line.
     */
    private boolean isInterstitialStartLoad;   // flag: loading process

    private long timeStampInterstitial;       // last timestamp show/close interstitial
    private String adUnit;

    /**
     * One instance is reused for every event: it is cleared and refilled before each writeLogs and
     * FAdsEvent call, and that same object is passed to both.
     */
    private HashMap<String, String> map = new HashMap<>();

    private String network = "";
    private String lineItem = "";
    private Activity activity;
    private FAdsRequestDelay requestDelay;

    private FAdsListener listener;
    private Handler handler;
    private FAds.FAdsParams fAdsParams;

    /**
     * Start time of the current Amazon request in milliseconds. calculateTime uses it to report
     * how long the bid took.
     */
    private long timeAmazonLoad = 0;
    /**
     * Set after the first AdRegistration setup, so that setup runs once per instance.
     */
    private boolean isAmazonLoad = false;
    /**
     * Time of the last Amazon request. amazonLoad skips the bid when fewer than
     * fAdsParams.amazonDelay ms have passed since then.
     */
    private long prevLoadTime;
    /**
     * Lets only the first load result of this instance, success or failure, be stored through
     * FAdsLogger.
     */
    private boolean firstAnswer = true;

    /**
     * When false, loadInterstitial returns at once, and the failure and dismissal callbacks
     * schedule no reload.
     */
    private boolean active;

    @Nullable private String placement = null;
    @Nullable private String analyticsTag = null;

    /**
     * Because active starts false, setActive(true) here always schedules the first load one second
     * later on the main looper. The request delay helper gets 15000 ms and the configured
     * interstitialRequestDelay; onInterstitialFailed reads its getDelay(), and
     * onInterstitialLoaded resets it.
     */
    public Interstitial(@NonNull Activity activity, @NonNull FAds.FAdsParams fAdsParams, FAdsListener listener) {
        super(activity, fAdsParams.adUnitInterstitial);
        this.fAdsParams = fAdsParams;
        this.requestDelay = new FAdsRequestDelay(15000L, this.fAdsParams.interstitialRequestDelay);
        this.adUnit = fAdsParams.adUnitInterstitial;
        this.activity = activity;
        this.listener = listener;
        this.handler = new Handler(Looper.getMainLooper());
        setInterstitialAdListener(this);
        setActive(true);
    }

    public void setPlacement(@Nullable String placement) {
        this.placement = placement;
    }

    public void setAnalyticsTag(@Nullable String analyticsTag) {
        this.analyticsTag = analyticsTag;
    }

    @Nullable
    public String getPlacement() {
        return placement;
    }

    @Nullable
    public String getAnalyticsTag() {
        return analyticsTag;
    }

    /**
     * Single entry point for loading: setActive, the retry after a failure and the reload after a
     * dismissal all land here. Without Amazon settings, keywords are cleared so that keywords from
     * an earlier Amazon bid are not sent with the MoPub request.
     */
    protected void loadInterstitial() {

        if (!active) {
            return;
        }

        if (!isInterstitialStartLoad) {
            isInterstitialStartLoad = true;

            if (!fAdsParams.amazonInterstitialSlotUUID.isEmpty() && !fAdsParams.amazonAppKey.isEmpty()) {
                try {
                    // AdRegistration is set up only on the first Amazon load of this instance, and
                    // the amazonTest setting drives both logging and testing.
                    if (!isAmazonLoad) {
                        AdRegistration.getInstance(fAdsParams.amazonAppKey, activity);
                        AdRegistration.enableLogging(fAdsParams.amazonTest);
                        AdRegistration.enableTesting(fAdsParams.amazonTest);
                        AdRegistration.useGeoLocation(true);
                        AdRegistration.setMRAIDPolicy(MRAIDPolicy.MOPUB);
                        isAmazonLoad = true;
                    }
                    amazonLoad();
                } catch (Exception ignore) {
                }
            } else {
                setKeywords(null);
                internalLoad();
            }
        } else {
            FAdsUtils.writeLogs("interstitial loading in process", map);
        }
    }

    /**
     * Reports the bid duration in seconds; for example, a bid returning 2500 ms after
     * timeAmazonLoad gives time_1s "2.5". Success and failure use different event names, and only
     * the failure passes FAdsService.FIREBASE as the third argument.
     */
    private void calculateTime(boolean success) {
        float time = (System.currentTimeMillis() - timeAmazonLoad) / 1000.0f;

        map.clear();
        map.put("connection", FAdsConnectivity.getConnectionName(activity, false));
        map.put("time_1s", "" + time);

        if (listener != null) {
            if (success) {
                listener.FAdsEvent("ad_interstitial_amazon_success", map, null);
            } else {
                listener.FAdsEvent("ad_interstitial_amazon_failed", map, FAdsService.FIREBASE.toString());
            }
        }
    }

    private void amazonLoad() {
        // Throttles Amazon bids. If the last bid was 10000 ms ago and amazonDelay is 30000, the
        // MoPub load goes ahead with keywords cleared, and prevLoadTime keeps its old value.
        if ((System.currentTimeMillis() - prevLoadTime) < fAdsParams.amazonDelay) {
            FAdsUtils.writeLogs("interstitial amazon loading skipped by timing.", null);
            setKeywords(null);
            internalLoad();
        } else {
            prevLoadTime = System.currentTimeMillis();
            FAdsUtils.writeLogs("interstitial amazon requested", null);

            timeAmazonLoad = System.currentTimeMillis();
            JSONObject pubSettings = new JSONObject();
            try {
                // Gives "1YY" when CCPA applies and the user opted out, "1YN" when it applies
                // without an opt-out, and "1--" when it does not apply.
                if (fAdsParams.ccpaApply) {
                    if (fAdsParams.ccpaOptOut) {
                        pubSettings.put("aps_privacy", "1YY");
                    } else {
                        pubSettings.put("aps_privacy", "1YN");
                    }
                } else {
                    pubSettings.put("aps_privacy", "1--");
                }
            } catch (Exception e) {
                System.out.println(e.getMessage());
            }

            DTBAdSize dtbAdSize;
            // Static slots ask for an interstitial size; otherwise a video size with fixed
            // dimensions is requested for the same slot UUID.
            if (fAdsParams.amazonIsStatic) {
                dtbAdSize = new DTBAdSize.DTBInterstitialAdSize(fAdsParams.amazonInterstitialSlotUUID);
            } else {
                dtbAdSize = new DTBAdSize.DTBVideo(480, 320, fAdsParams.amazonInterstitialSlotUUID);
            }

            dtbAdSize.setPubSettings(pubSettings);

            final DTBAdRequest adRequest = new DTBAdRequest();
            adRequest.setSizes(dtbAdSize);

            // Both callbacks end in internalLoad, so a failed Amazon bid still leads to a MoPub
            // request, only with keywords cleared.
            adRequest.loadAd(new DTBAdCallback() {
                @Override
                public void onFailure(AdError adError) {
                    calculateTime(false);
                    if (adError != null) {
                        FAdsUtils.writeLogs("interstitial amazon request failed: " + adError.getMessage(), map);
                    } else {
                        FAdsUtils.writeLogs("interstitial amazon request failed", map);
                    }
                    setKeywords(null);
                    internalLoad();
                }

                @Override
                public void onSuccess(DTBAdResponse dtbAdResponse) {
                    calculateTime(true);
                    if (dtbAdResponse != null) {
                        String keywords = dtbAdResponse.getMoPubKeywords();

                        // For video slots, every occurrence of amzn_b in the keyword string is
                        // rewritten to amzn_vid before the keywords are set.
                        if (!fAdsParams.amazonIsStatic) {
                            keywords = keywords.replace("amzn_b", "amzn_vid");
                        }

                        FAdsUtils.writeLogs("interstitial amazon request success. Keywords: " + keywords, map);
                        setKeywords(keywords);
                    } else {
                        FAdsUtils.writeLogs("interstitial amazon request success but without keywords", map);
                    }
                    internalLoad();
                }
            });
        }
    }

    /**
     * Requests nothing when an ad is already cached. In that case isInterstitialStartLoad stays
     * true until onInterstitialShown or onInterstitialDismissed clears it, so later
     * loadInterstitial calls are only logged.
     */
    private void internalLoad() {
        if (isLoad()) {
            return;
        } else {
            FAdsWaterfall.setInterstitialTimeWaterfall();
            load();
            map.clear();
            map.put("connection", FAdsConnectivity.getConnectionName(activity, false));
            map.put("adUnit", adUnit);
            FAdsUtils.writeLogs("interstitial load called", map);
            if (listener != null) {
                listener.FAdsEvent("ad_interstitial_request", map, null);
            }
        }
    }

    @Override
    public boolean show() {
        String revenue = null;

        // Only the revenue is read here; the impression is sent by onInterstitialShown.
        AdViewController adViewController = getAdViewController();
        if (adViewController != null && adViewController.getAdResponse() != null) {
            ImpressionData impressionData = adViewController.getAdResponse().getImpressionData();
            if (impressionData != null) {
                revenue = FAdsUtils.sendImpressionData(null, impressionData, adUnit);
            }
        }

        map.clear();
        map.put("connection", FAdsConnectivity.getConnectionName(activity, false));
        map.put("network", network);
        map.put("adUnit", adUnit);
        if (!TextUtils.isEmpty(revenue)) {
            map.put("revenue", revenue);
        }
        map.put("placement", getPlacement() == null ? "" : getPlacement());
        map.put("tag", getAnalyticsTag() != null ? getAnalyticsTag() : "");
        // The cached response id is deleted in onInterstitialDismissed, so creative_id is only
        // added between a load and the close of that ad.
        String creativeId = FadsCache.getIntertsitialResponseId();
        if (!TextUtils.isEmpty(creativeId)) {
            map.put("creative_id", creativeId);
        }
        FAdsUtils.writeLogs("interstitial show called", map);
        if (listener != null) {
            listener.FAdsEvent("ad_interstitial_show", map, null);
        }
        interstitialLoaded = false;
        return super.show();
    }

    protected Activity getCurrentActivity() {
        return activity;
    }

    @Override
    public void destroy() {
        // active is cleared first, so loads already posted to the handler return at once when they
        // run.
        setActive(false);
        super.destroy();
    }

    void setListener(FAdsListener listener) {
        this.listener = listener;
    }

    long getTimeStampInterstitial() {
        return timeStampInterstitial;
    }

    String getAdUnit() {
        return adUnit;
    }

    boolean isLoad() {
        return interstitialLoaded;
    }

    void setActive(boolean active) {
        // Only a change from false to true schedules a load, so repeated setActive(true) calls do
        // not queue several loads. Setting false removes nothing from the handler; posted
        // runnables simply find active false when they run.
        if (this.active != active && active) {
            this.active = true;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadInterstitial();
                }
            }, 1000);
        }
        this.active = active;
    }

    /**
     * Takes the network name from the adapter class name of the last MoPub response and the line
     * item from its server extras. Without a response, the previous values, which start as "", are
     * kept.
     */
    private void checkParams() {
        AdViewController adViewController = getAdViewController();
        if (adViewController != null) {
            AdResponse adResponse = adViewController.getAdResponse();
            if (adResponse != null) {
                network = FAdsLineItemParser.getNetworkName(adResponse.getBaseAdClassName());
                lineItem = FAdsLineItemParser.parseLineItem(network, adResponse.getServerExtras());
            }
        }
    }

    @Override
    public void onInterstitialLoaded(MoPubInterstitial interstitial) {
        checkParams();
        map.clear();
        map.put("connection", FAdsConnectivity.getConnectionName(activity, false));
        map.put("network", network);
        map.put("adUnit", adUnit);
        String creativeId = FadsCache.getIntertsitialResponseId();
        if (!TextUtils.isEmpty(creativeId)) {
            map.put("creative_id", creativeId);
        }
        FAdsUtils.writeLogs("interstitial loaded (lineitem = " + lineItem + ")", map);
        if (listener != null) {
            listener.FAdsEvent("ad_interstitial_cached", map, FAdsService.FIREBASE.toString());
        }
        FAdsWaterfall.calculateInterstitialTimeWaterfall(activity, true, null);

        interstitialLoaded = true;
        isInterstitialStartLoad = false;
        // Stores "1" for a first result that is a success; onInterstitialFailed stores "0" for a
        // first failure. After either, no more results are stored.
        if (firstAnswer) {
            firstAnswer = false;
            FAdsLogger.storeLog(FAdsState.LOAD_INTERSTITIAL, "1");
        }
        requestDelay.resetDelay();
    }

    @Override
    public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
        checkParams();
        map.clear();
        map.put("connection", FAdsConnectivity.getConnectionName(activity, false));
        map.put("error", errorCode.toString());
        map.put("adUnit", adUnit);
        String creativeId = FadsCache.getIntertsitialResponseId();
        if (!TextUtils.isEmpty(creativeId)) {
            map.put("creative_id", creativeId);
        }
        FAdsUtils.writeLogs("interstitial failed to load", map);
        if (listener != null) {
            listener.FAdsEvent("ad_interstitial_failed", map, FAdsService.FIREBASE.toString());
        }
        FAdsWaterfall.calculateInterstitialTimeWaterfall(activity, false, errorCode.toString());
        interstitialLoaded = false;
        isInterstitialStartLoad = false;

        // The retry waits requestDelay.getDelay() ms and happens only while the object is active.
        if (active) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadInterstitial();
                }
            }, requestDelay.getDelay());
        }
        if (firstAnswer) {
            firstAnswer = false;
            FAdsLogger.storeLog(FAdsState.LOAD_INTERSTITIAL, "0");
        }
    }

    @Override
    public void onInterstitialShown(MoPubInterstitial interstitial) {
        String revenue = null;

        AdViewController adViewController = getAdViewController();
        if (adViewController != null && adViewController.getAdResponse() != null) {
            ImpressionData impressionData = adViewController.getAdResponse().getImpressionData();
            if (impressionData != null) {
                revenue = FAdsUtils.sendImpressionData(listener, impressionData, adUnit);
            }
        }

        map.clear();
        map.put("connection", FAdsConnectivity.getConnectionName(activity, false));
        map.put("network", network);
        map.put("adUnit", adUnit);
        if (!TextUtils.isEmpty(revenue)) {
            map.put("revenue", revenue);
        }
        map.put("placement", getPlacement() == null ? "" : getPlacement());
        map.put("tag", getAnalyticsTag() != null ? getAnalyticsTag() : "");
        String creativeId = FadsCache.getIntertsitialResponseId();
        if (!TextUtils.isEmpty(creativeId)) {
            map.put("creative_id", creativeId);
        }
        FAdsUtils.writeLogs("interstitial shown", map);
        if (listener != null) {
            listener.FAdsEvent("ad_interstitial_impression", map, null);
        }
        this.timeStampInterstitial = System.currentTimeMillis();
        interstitialLoaded = false;
        isInterstitialStartLoad = false;
    }

    @Override
    public void onInterstitialClicked(MoPubInterstitial interstitial) {
        map.clear();
        map.put("connection", FAdsConnectivity.getConnectionName(activity, false));
        map.put("network", network);
        map.put("adUnit", adUnit);
        map.put("placement", getPlacement() == null ? "" : getPlacement());
        map.put("tag", getAnalyticsTag() != null ? getAnalyticsTag() : "");
        String creativeId = FadsCache.getIntertsitialResponseId();
        if (!TextUtils.isEmpty(creativeId)) {
            map.put("creative_id", creativeId);
        }
        FAdsUtils.writeLogs("interstitial clicked", map);
        if (listener != null) {
            listener.FAdsEvent("ad_interstitial_click", map, null);
        }
    }

    @Override
    public void onInterstitialDismissed(MoPubInterstitial interstitial) {
        this.timeStampInterstitial = System.currentTimeMillis();
        map.clear();
        map.put("connection", FAdsConnectivity.getConnectionName(activity, false));
        map.put("network", network);
        map.put("adUnit", adUnit);
        FadsCache.deleteIntertsitialResponseId();
        FAdsUtils.writeLogs("interstitial closed", map);
        if (listener != null) {
            listener.FAdsEvent("ad_interstitial_close", map, null);
        }
        interstitialLoaded = false;
        isInterstitialStartLoad = false;
        if (active) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadInterstitial();
                }
            }, 1000L);
        }
    }
}
