/*
 * Loads and shows a single MoPub rewarded video ad unit, and turns each MoPub rewarded callback
 * into an FAdsEvent. Each event carries a map with the connection, network and ad unit, plus the
 * creative id, revenue, placement and tag where they apply. The constructor registers this object
 * as MoPub's rewarded listener. loadRewarded sends a request only while active, when no video is
 * cached and no request is in flight. The callbacks clear the in-flight flag and post further
 * loads on the main-thread handler: a retry after a failure, a reload 3 s after a close, and one 1
 * s after reactivation.
 */
package com.almedex.fads;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.almedex.FAdsConnectivity;
import com.almedex.FAdsLineItemParser;
import com.almedex.FAdsWaterfall;
import com.mopub.common.MoPubReward;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideoManager;
import com.mopub.mobileads.MoPubRewardedVideos;
import com.mopub.network.AdResponse;
import com.mopub.network.ImpressionData;

import java.util.HashMap;
import java.util.Set;

class RewardedVideo implements MoPubRewardedVideoListener {

    private FAdsListener listener;
    /**
     * True until a video starts, and true again once it closes.
     */
    private boolean isRewardedClosed = true;
    private Activity activity;
    private String adUnitId;
    /**
     * Shared by all events; each event clears it first, so the map handed to the listener is
     * overwritten by the next event.
     */
    private HashMap<String, String> map = new HashMap<>();
    /**
     * Supplies the retry delay after a load failure and is reset after a successful load.
     */
    private FAdsRequestDelay requestDelay;
    private Handler handler;
    // After this time a pending load request is considered stale
    private static final long GAP = 120 * 1000;
    private long timeAfterRequest;
    /**
     * In-flight flag: set when a request is sent, and cleared by the load success, failure, start,
     * click, close and playback-error callbacks.
     */
    private boolean isRewardedStartLoad;
    /**
     * Reactivation schedules a reload only after the first request, so setActive alone never
     * starts loading.
     */
    private boolean loadCallAtLeastOneTime = false;
    /**
     * Only the outcome of the first load is stored in FAdsLogger, as "1" for success or "0" for
     * failure.
     */
    private boolean firstAnswer = true;
    /**
     * Filled from the last successful load's response and reported with later events; it keeps its
     * previous value if that response is null.
     */
    private String network = "";
    private String lineItem = "";
    @Nullable
    private String placement = null;
    @Nullable
    private String analyticsTag = null;
    private long timeStampRewarded;
    /**
     * Gate for loadRewarded, including calls posted earlier that run after it was turned off.
     */
    private boolean active;

    public RewardedVideo(@NonNull Activity activity, FAds.FAdsParams params, @NonNull FAdsListener fAdsListener) {
        adUnitId = params.adUnitRewarded;
        listener = fAdsListener;
        this.activity = activity;
        requestDelay = new FAdsRequestDelay(
                15000L,
                params.rewardedRequestDelay
        );
        handler = new Handler(activity.getMainLooper());
        // Registration goes through MoPub's static setter, so callbacks reach whichever instance
        // registered last.
        MoPubRewardedVideos.setRewardedVideoListener(this);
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

    protected void loadRewarded() {
        if (!active) return;
        // A request older than GAP that has had no callback is treated as lost, so a new one can
        // go out.
        if (isRewardedStartLoad && System.currentTimeMillis() - timeAfterRequest > GAP) {
            isRewardedStartLoad = false;
        }
        // Skips the request when MoPub already holds a video for the unit or a request is pending,
        // so repeated calls from retries and timers don't pile up requests.
        if (!MoPubRewardedVideos.hasRewardedVideo(adUnitId) && !isRewardedStartLoad) {
            timeAfterRequest = System.currentTimeMillis();
            loadCallAtLeastOneTime = true;
            isRewardedStartLoad = true;
            // Starts the waterfall timer that the load callbacks finish with
            // calculateRewardedTimeWaterfall.
            FAdsWaterfall.setRewardedTimeWaterfall();
            MoPubRewardedVideos.loadRewardedVideo(adUnitId);
            map.clear();
            map.put("connection", FAdsConnectivity.getConnectionName(activity, false));
            map.put("adUnit", adUnitId);
            FAdsUtils.writeLogs("rewarded request", map);
            if (listener != null) {
                listener.FAdsEvent("ad_rewarded_request", map, null);
            }
        }
    }

    protected Activity getCurrentActivity() {
        return activity;
    }

    /**
     * Sends ad_rewarded_show on every call, loaded or not; if nothing is loaded, it only starts a
     * load and no ad appears.
     */
    void showRewarded(@Nullable String placement, @Nullable String analyticsTag) {
        setPlacement(placement);
        setAnalyticsTag(analyticsTag);
        String revenue = null;
        // Impression revenue is read from the last MoPub ad response before the show is attempted;
        // the impression itself is sent when the ad starts.
        AdResponse response = MoPubRewardedVideoManager.getAdResponse();
        if (response != null) {
            ImpressionData data = response.getImpressionData();
            if (data != null) {
                // Called with a null listener here, whereas onRewardedVideoStarted passes the real
                // one.
                revenue = FAdsUtils.sendImpressionData(null, data, getAdUnitId());
            }
        }
        map.clear();
        map.put("connection", FAdsConnectivity.getConnectionName(activity, false));
        map.put("network", network);
        map.put("adUnit", adUnitId);
        if (!TextUtils.isEmpty(revenue)) {
            map.put("revenue", revenue);
        }
        // Uses the argument, which was also stored for the later impression and click events.
        map.put("placement", placement == null ? "" : placement);
        String creativeId = FadsCache.getRewardedResponseId();
        if (!TextUtils.isEmpty(creativeId)) {
            map.put("creative_id", creativeId);
        }
        FAdsUtils.writeLogs("rewarded show called", map);
        if (listener != null) {
            listener.FAdsEvent("ad_rewarded_show", map, null);
        }
        if (isRewardedLoaded()) {
            MoPubRewardedVideos.showRewardedVideo(adUnitId);
        } else {
            loadRewarded();
        }
    }

    String getAdUnitId() {
        return adUnitId;
    }

    void setAdUnitId(String unitId) {
        this.adUnitId = unitId;
    }

    boolean isRewardedLoaded() {
        return MoPubRewardedVideoManager.hasVideo(adUnitId);
    }

    long getTimeStampRewarded() {
        return timeStampRewarded;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * A reload is posted 1000 ms later only when active changes from false to true and a request
     * was made before. Turning it off cancels nothing, but loadRewarded checks active when the
     * posted task runs.
     */
    void setActive(boolean active) {
        if (this.active != active) {
            if (active) {
                this.active = true;
                if (loadCallAtLeastOneTime) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadRewarded();
                        }
                    }, 1000);
                }
            }
        }
        this.active = active;
    }

    boolean isRewardedClosed() {
        return isRewardedClosed;
    }

    @Override
    public void onRewardedVideoLoadSuccess(@NonNull String adUnitId) {
        // Network and line item are kept in fields, so later show, click and close events report
        // the network of this load.
        AdResponse response = MoPubRewardedVideoManager.getAdResponse();
        if( response != null) {
            network = FAdsLineItemParser.getNetworkName(response.getCustomEventClassName());
            lineItem = FAdsLineItemParser.parseLineItem(network, response.getServerExtras());
        }
        map.clear();
        map.put("connection", FAdsConnectivity.getConnectionName(activity, false));
        map.put("network", network);
        map.put("adUnit", adUnitId);
        String creativeId = FadsCache.getRewardedResponseId();
        if (!TextUtils.isEmpty(creativeId)) {
            map.put("creative_id", creativeId);
        }
        FAdsUtils.writeLogs("rewarded loaded (lineitem = " + lineItem + ")", map);
        if (listener != null) {
            // Unlike the other events, the cached and failed events pass FAdsService.FIREBASE as
            // the third argument.
            listener.FAdsEvent("ad_rewarded_cached", map, FAdsService.FIREBASE.toString());
        }
        FAdsWaterfall.calculateRewardedTimeWaterfall(activity, true, null);
        isRewardedStartLoad = false;
        if (firstAnswer) {
            firstAnswer = false;
            FAdsLogger.storeLog(FAdsState.LOAD_REWARDED, "1");
        }
        // Only a successful load resets the retry delay.
        requestDelay.resetDelay();
    }

    @Override
    public void onRewardedVideoLoadFailure(@NonNull String adUnitId, @NonNull MoPubErrorCode error) {
        FAdsWaterfall.calculateRewardedTimeWaterfall(activity, false, error.toString());
        map.clear();
        map.put("connection", FAdsConnectivity.getConnectionName(activity, false));
        map.put("error", error.toString());
        map.put("adUnit", adUnitId);
        String creativeId = FadsCache.getRewardedResponseId();
        if (!TextUtils.isEmpty(creativeId)) {
            map.put("creative_id", creativeId);
        }
        FAdsUtils.writeLogs("rewarded failed to load. error code = " + error.toString(), map);
        if (listener != null) {
            listener.FAdsEvent("ad_rewarded_failed", map, FAdsService.FIREBASE.toString());
        }
        // Retries only while active; a failure while inactive waits for setActive(true) to post a
        // reload.
        if (active) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadRewarded();
                }
            }, requestDelay.getDelay());
        }
        isRewardedStartLoad = false;
        if (firstAnswer) {
            firstAnswer = false;
            FAdsLogger.storeLog(FAdsState.LOAD_REWARDED, "0");
        }
    }

    /**
     * Marks the video open and reports the impression; this is where revenue is sent with the real
     * listener.
     */
    @Override
    public void onRewardedVideoStarted(@NonNull String adUnitId) {
        isRewardedClosed = false;
        timeStampRewarded = System.currentTimeMillis();
        String revenue = null;
        AdResponse response = MoPubRewardedVideoManager.getAdResponse();
        if (response != null){
            ImpressionData data = response.getImpressionData();
            if (data != null){
                revenue = FAdsUtils.sendImpressionData(listener, data, getAdUnitId());
            }
        }
        map.clear();
        map.put("connection", FAdsConnectivity.getConnectionName(activity, false));
        map.put("network", network);
        map.put("adUnit", adUnitId);
        if (!TextUtils.isEmpty(revenue)) {
            map.put("revenue", revenue);
        }
        map.put("placement", getPlacement() == null ? "" : getPlacement());
        map.put("tag", getAnalyticsTag() != null ? getAnalyticsTag() : "");
        String creativeId = FadsCache.getRewardedResponseId();
        if (!TextUtils.isEmpty(creativeId)) {
            map.put("creative_id", creativeId);
        }
        FAdsUtils.writeLogs("rewarded show", map);
        if (listener != null) {
            listener.FAdsEvent("ad_rewarded_impression", map, null);
        }
        isRewardedStartLoad = false;
    }

    @Override
    public void onRewardedVideoPlaybackError(@NonNull String adUnitId, @NonNull MoPubErrorCode error) {
        map.clear();
        map.put("connection", FAdsConnectivity.getConnectionName(activity, false));
        map.put("network", network);
        map.put("adUnit", adUnitId);
        String creativeId = FadsCache.getRewardedResponseId();
        if (!TextUtils.isEmpty(creativeId)) {
            map.put("creative_id", creativeId);
        }
        FAdsUtils.writeLogs("rewarded playback error", map);
        if (listener != null) {
            listener.FAdsEvent("ad_rewarded_failtoplay", map, null);
        }
        // Requests a replacement at once; the next line then clears the in-flight flag, including
        // a flag this call may have just set.
        loadRewarded();
        isRewardedStartLoad = false;
    }

    @Override
    public void onRewardedVideoClicked(@NonNull String adUnitId) {
        map.clear();
        map.put("connection", FAdsConnectivity.getConnectionName(activity, false));
        map.put("network", network);
        map.put("adUnit", adUnitId);
        map.put("placement", getPlacement() == null ? "" : getPlacement());
        map.put("tag", getAnalyticsTag() != null ? getAnalyticsTag() : "");
        String creativeId = FadsCache.getRewardedResponseId();
        if (!TextUtils.isEmpty(creativeId)) {
            map.put("creative_id", creativeId);
        }
        FAdsUtils.writeLogs("rewarded clicked", map);
        if (listener != null) {
            listener.FAdsEvent("ad_rewarded_click", map, null);
        }
        isRewardedStartLoad = false;
    }

    @Override
    public void onRewardedVideoClosed(@NonNull String adUnitId) {
        isRewardedClosed = true;
        timeStampRewarded = System.currentTimeMillis();
        map.clear();
        map.put("connection", FAdsConnectivity.getConnectionName(activity, false));
        map.put("network", network);
        map.put("adUnit", adUnitId);
        // The stored creative id is deleted on close, so the next ad's events carry only the id
        // set for it.
        FadsCache.deleteRewardedResponseId();
        FAdsUtils.writeLogs("rewarded closed", map);
        if (listener != null) {
            listener.FAdsEvent("ad_rewarded_close", map, null);
        }
        isRewardedStartLoad = false;
        // The next ad is requested 3000 ms after the close, and only if the object is still active
        // by then.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadRewarded();
            }
        }, 3000);
    }

    @Override
    public void onRewardedVideoCompleted(@NonNull Set<String> adUnitIds, @NonNull MoPubReward reward) {
        timeStampRewarded = System.currentTimeMillis();
        map.clear();
        map.put("connection", FAdsConnectivity.getConnectionName(activity, false));
        map.put("network", network);
        map.put("adUnit", getAdUnitId());
        FAdsUtils.writeLogs("rewarded completed", map);
        if (listener != null) {
            listener.FAdsEvent("ad_rewarded_shouldreward", map, null);
            listener.FAdsShouldReward();
        }
    }
}
