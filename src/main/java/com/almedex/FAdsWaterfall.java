/*
 * Measures how long ad loads take and reports each duration as an analytics event. A set* call
 * stamps the current time into a shared static holder for a format (banner, interstitial or
 * rewarded, request or waterfall). A later calculate* call turns the elapsed time into seconds
 * plus parameters and passes them to the registered listener. A calculate* call before its
 * matching set* sends nothing. Every state is static, so all callers share one timer per format,
 * except rewarded requests, which are kept per line item.
 */
package com.almedex;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class FAdsWaterfall {
    /**
     * Start time, network class and line item of the latest banner request; null until the first
     * setBannerTimeRequest, then overwritten in place by each later call.
     */
    private static AdUnitParam bannerTimeRequest;
    private static AdUnitParam interstitialTimeRequest;
    /**
     * Keyed by line item so several rewarded requests can be timed at once; a repeated line item
     * replaces its earlier start.
     */
    private static Map<String, AdUnitParam> rewardedTimeRequest = new HashMap<>();
    /**
     * Waterfall holders carry only a start time, so their className and lineItem stay null.
     */
    private static AdUnitParam bannerTimeWaterfall;
    private static AdUnitParam interstitialTimeWaterfall;
    private static AdUnitParam rewardedTimeWaterfall;
    private static HashMap<String, String> params = new HashMap<>();
    /**
     * While null, events and log lines are dropped, although elapsed times are still computed.
     */
    private static FAdsEventSender eventListener;

    public static void setEventListener(FAdsEventSender listener) {
        eventListener = listener;
    }

    private static void sendEvent(AdFormat adFormat, String eventName, HashMap<String, String> params, float time) {
        if (eventListener != null)
            eventListener.sendEvent(adFormat, eventName, params, time);
    }

    private static void writeLog(AdFormat adFormat, String text) {
        if (eventListener != null)
            eventListener.writeLog(adFormat, text);
    }

    /**
     * Calling this again before calculateBannerTimeRequest restarts the clock, so only the most
     * recent request is measured.
     */
    public static void setBannerTimeRequest(String lineItem, String className) {
        if (bannerTimeRequest == null)
            bannerTimeRequest = new AdUnitParam(className, System.currentTimeMillis(), lineItem);
        else
            bannerTimeRequest.set(className, System.currentTimeMillis(), lineItem);
    }

    /**
     * The start time is not cleared, so a second call reports the time elapsed from the same
     * start.
     */
    public static void calculateBannerTimeRequest(Context context, boolean isSuccess, String networkError) {
        if (bannerTimeRequest != null)
            sendFAdsEvent(context, AdFormat.BANNER, "ad_banner_longrequest", bannerTimeRequest, networkError, isSuccess, true);

    }

    public static void setInterstitialTimeRequest(String lineItem, String className) {
        if (interstitialTimeRequest == null)
            interstitialTimeRequest = new AdUnitParam(className, System.currentTimeMillis(), lineItem);
        else
            interstitialTimeRequest.set(className, System.currentTimeMillis(), lineItem);
    }

    public static void calculateInterstitialTimeRequest(Context context, boolean isSuccess, String networkError) {
        if (interstitialTimeRequest != null)
            sendFAdsEvent(context, AdFormat.INTERSTITIAL, "ad_interstitial_longrequest", interstitialTimeRequest, networkError, isSuccess, true);
    }

    public static void setRewardedTimeRequest(String lineItem, String className) {
        rewardedTimeRequest.put(lineItem, new AdUnitParam(className, System.currentTimeMillis(), lineItem));
    }

    /**
     * key must equal the lineItem given to setRewardedTimeRequest; an unknown key sends nothing.
     */
    public static void calculateRewardedTimeRequest(Context context, String key, boolean isSuccess, String networkError) {
        if (!rewardedTimeRequest.containsKey(key))
            return;
        // The entry stays in the map after reporting and is removed only by
        // calculateRewardedTimeWaterfall.
        sendFAdsEvent(context, AdFormat.REWARDED_VIDEO, "ad_rewarded_longrequest", rewardedTimeRequest.get(key), networkError, isSuccess, true);
    }

    public static void setBannerTimeWaterfall() {
        if (bannerTimeWaterfall == null)
            bannerTimeWaterfall = new AdUnitParam(System.currentTimeMillis());
        else
            bannerTimeWaterfall.set(System.currentTimeMillis());
    }

    public static void calculateBannerTimeWaterfall(Context context, boolean isSuccess, String networkError) {
        if (bannerTimeWaterfall != null)
            sendFAdsEvent(context, AdFormat.BANNER, "ad_banner_longwaterfall", bannerTimeWaterfall, networkError, isSuccess, false);
    }

    public static void setInterstitialTimeWaterfall() {
        if (interstitialTimeWaterfall == null)
            interstitialTimeWaterfall = new AdUnitParam(System.currentTimeMillis());
        else
            interstitialTimeWaterfall.set(System.currentTimeMillis());
    }

    public static void calculateInterstitialTimeWaterfall(Context context, boolean isSuccess, String networkError) {
        if (interstitialTimeWaterfall != null)
            sendFAdsEvent(context, AdFormat.INTERSTITIAL, "ad_interstitial_longwaterfall", interstitialTimeWaterfall, networkError, isSuccess, false);
    }

    public static void setRewardedTimeWaterfall() {
        if (rewardedTimeWaterfall == null)
            rewardedTimeWaterfall = new AdUnitParam(System.currentTimeMillis());
        else
            rewardedTimeWaterfall.set(System.currentTimeMillis());
    }

    public static void calculateRewardedTimeWaterfall(Context context, boolean isSuccess, String networkError) {
        // The rewarded waterfall timer itself is not reset here.
        if (rewardedTimeWaterfall != null)
            sendFAdsEvent(context, AdFormat.REWARDED_VIDEO, "ad_rewarded_longwaterfall", rewardedTimeWaterfall, networkError, isSuccess, false);
        // Ending the rewarded waterfall discards every pending rewarded request start, so
        // calculateRewardedTimeRequest for those line items sends nothing until they are set
        // again.
        if (rewardedTimeRequest!=null)
            rewardedTimeRequest.clear();
    }

    /**
     * needLog is true only for request events, which add network and lineitem; waterfall holders
     * have neither.
     */
    private static void sendFAdsEvent(Context context, AdFormat adFormat, String eventName, AdUnitParam adUnitParam, String networkError, boolean isSuccess, boolean needLog) {
        // Example: a start at 1000 ms and a current time of 3500 ms give 2500 / 1000 = 2.5
        // seconds, sent as the string "2.5" and as the float time.
        float time1s = ((float) (System.currentTimeMillis() - adUnitParam.timeRequest)) / 1000;
        HashMap<String, String> params = new HashMap<>();
        params.put("time_1s", "" + time1s);
        params.put("success", isSuccess ? "1" : "0");
        if (needLog) {
            params.put("network", adUnitParam.className);
            params.put("lineitem", adUnitParam.lineItem);
        }
        // A null or empty error string leaves out the reason key.
        if (!TextUtils.isEmpty(networkError)) {
            params.put("reason", networkError);
        }
        // Without a context the connection key is omitted rather than looked up.
        if (context != null)
            params.put("connection", FAdsConnectivity.getConnectionName(context, false));

        // The log line is written before the event goes to the listener.
        writeLog(adFormat, eventName + ": " + params.toString());
        sendEvent(adFormat, eventName, params, time1s);
    }

    /**
     * Implemented by the host to forward events to its analytics and logging; time1s equals the
     * time_1s parameter as a float.
     */
    public interface FAdsEventSender {
        void sendEvent(AdFormat adFormat, String eventName, HashMap<String, String> params, float time1s);

        void writeLog(AdFormat adFormat, String text);
    }

    /**
     * Mutable so each timer can be restarted without allocating a new object.
     */
    static class AdUnitParam {
        long timeRequest;
        String className;
        String lineItem;

        AdUnitParam(String className, long timeRequest, String lineItem) {
            this.timeRequest = timeRequest;
            this.className = className;
            this.lineItem = lineItem;
        }

        /**
         * Used for waterfall timing, so className and lineItem stay null.
         */
        AdUnitParam(long timeRequest) {
            this.timeRequest = timeRequest;
        }

        void set(String className, long timeRequest, String lineItem) {
            this.timeRequest = timeRequest;
            this.className = className;
            this.lineItem = lineItem;
        }

        void set(long timeRequest) {
            this.timeRequest = timeRequest;
        }
    }

}
