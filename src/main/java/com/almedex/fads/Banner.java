/*
 * Runs a MoPub banner view that is its own ad listener, optionally asks Amazon for a bid first and
 * passes the returned keywords into the MoPub request, and reports each stage as an analytics
 * event through FAdsListener. Control goes load, then amazonLoad and its callback if Amazon is
 * configured, then internalLoad, then onBannerLoaded or onBannerFailed, and a failure schedules
 * load again while the banner is active. One shared map is cleared and refilled for every event,
 * and a new UID per request ties the request event to the loaded, failed, click and impression
 * events that follow. Network, line item, refresh time and creative id come from the latest
 * response and are reused by the click and impression events.
 */
package com.almedex.fads;

import android.content.Context;
import android.text.TextUtils;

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
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;
import com.mopub.network.AdResponse;
import com.mopub.network.ImpressionData;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

class Banner extends MoPubView implements MoPubView.BannerAdListener {

    /**
     * Scratch map reused by every event and log call; each user clears it first, so its contents
     * belong only to the latest event.
     */
    private HashMap<String, String> map = new HashMap<>();
    private String network;
    private FAdsListener listener;
    /**
     * Replaced with a random UUID on every internalLoad.
     */
    protected String UID = "not load yet";
    private String lineItem;
    private boolean isLoaded;
    private boolean readyToSwap;
    @Nullable
    private String placement = null;
    @Nullable
    private String analyticsTag = null;
    @Nullable
    private String creativeId = null;
    private boolean active;
    private FAdsBannerSize bannerSize;
    /**
     * Wall-clock start of the current Amazon request, read by calculateTime.
     */
    private long timeAmazonLoad = 0;
    /**
     * Per instance: Amazon SDK registration runs on the first Amazon load of each Banner.
     */
    private boolean isAmazonLoad = false;
    /**
     * Cleared by the first loaded or failed callback, so FAdsLogger gets exactly one LOAD_BANNER
     * entry per instance.
     */
    private boolean firstAnswer = true;
    private MoPubAdSize adSize;
    // время (в милисекундах), когда баннер был загружен
    protected long lifeTime;
    protected Context context;
    protected boolean wasShown;
    private FAds.FAdsParams fAdsParams;
    private FAdsRequestDelay requestDelay;
    /**
     * Static, so the Amazon throttle in amazonLoad covers every Banner instance, not just this
     * one.
     */
    private static long prevLoadTime;
    //время, которое даем на загрузку плашки 
    private long timeForRequest = 5000L;
    //время, которое даем на показ баннера от первого до последнего
    private long timeForShow = 15000L;
    //время, значение которое пришло от борота, по умолчанию ставим 0
    private long refreshTimeServer = 0;

    /**
     * Shifts the default request time by how much the show time differs from the default. With
     * defaults 5000 + 15000 - 15000 = 5000; with a server refresh of 30000 it is 5000 + 30000 -
     * 15000 = 20000; with a refresh of 5000 it is 5000 + 5000 - 15000 = -5000, which falls back to
     * 5000.
     */
    protected long getTimeLoad() {
        //время для загрузки плашки = общее время показа + время для загрузки - ТАЙМ_ДЛЯ_ШОУ
        long result = timeForRequest + getTimeShow() - timeForShow;
        if (result < 0) {
            result = timeForRequest;
        }
        FAdsUtils.writeLogs("banner getTimeLoad: " + result);

        return result;
    }

    protected long getTimeShow() {
        //если время которое дал борот уместилось в диапазон от 5 до 120 сек, то
        //берем его, если нет - то все остается по умолчанию
        long result;
        // The server value wins only when the flag is on and it lies between 5000 and 120000 ms
        // inclusive; 4999 or 120001 fall back to timeForShow.
        if (fAdsParams.bannerShowTimeExt && refreshTimeServer >= 5000L && refreshTimeServer <= 120000L) {
            result = refreshTimeServer;
        } else {
            result = timeForShow;
        }
        FAdsUtils.writeLogs("banner getTimeShow: " + result);

        return result;
    }

    /**
     * Changes the defaults used by both getTimeLoad and getTimeShow; it does not touch a server
     * refresh value already parsed.
     */
    protected void setPrecacheDefault(long timeForRequest, long timeForShow) {
        this.timeForRequest = timeForRequest;
        this.timeForShow = timeForShow;
    }

    protected Banner(Context context, FAds.FAdsParams fAdsParams, FAdsListener listener) {
        super(context);
        this.context = context;
        this.fAdsParams = fAdsParams;
        this.requestDelay = new FAdsRequestDelay(5000L, this.fAdsParams.bannerRequestDelay);
        this.bannerSize = fAdsParams.fAdsBannerSize;
        this.listener = listener;

        // Listener is set before any load, so every callback lands in this object.
        setBannerAdListener(this);
        // Marks the banner active so that failure retries are allowed.
        setActive(true);
        // Extras are read, changed and written back, so entries already present are kept.
        Map<String, Object> localExtras = getLocalExtras();
        // Only a height of exactly 90 dp selects the large size (mytarget_adsize 2). Any other
        // height, or no size at all, gets 0 and HEIGHT_50.
        if (this.bannerSize != null && this.bannerSize.getBannerHeightDp() == 90) {
            localExtras.put("mytarget_adsize", 2);
            adSize = MoPubAdSize.HEIGHT_90;
        } else {
            localExtras.put("mytarget_adsize", 0);
            adSize = MoPubAdSize.HEIGHT_50;
        }
        setAdSize(adSize);
        setLocalExtras(localExtras);
    }

    public void load() {
        setActive(true);
        // Both the Amazon slot UUID and the app key must be non-empty for the Amazon path.
        // Otherwise keywords are cleared so none are left from an earlier Amazon answer, and MoPub
        // is requested directly.
        if (!fAdsParams.amazonBannerSlotUUID.isEmpty() && !fAdsParams.amazonAppKey.isEmpty()) {
            try {
                // SDK setup runs once per instance; later loads go straight to amazonLoad.
                if (!isAmazonLoad) {
                    AdRegistration.getInstance(fAdsParams.amazonAppKey, context);
                    AdRegistration.enableLogging(fAdsParams.amazonTest);
                    AdRegistration.enableTesting(fAdsParams.amazonTest);
                    AdRegistration.useGeoLocation(true);
                    AdRegistration.setMRAIDPolicy(MRAIDPolicy.MOPUB);
                    isAmazonLoad = true;
                }
                amazonLoad();
            } catch (Exception ignored) {
            }
        } else {
            setKeywords(null);
            internalLoad();
        }
    }

    /**
     * Calculate time since the amazon request started, send event with time
     *
     * @param isLoaded TRUE - amazon request succeeded | FALSE - amazon request failed
     */
    private void calculateTime(boolean isLoaded) {
        // Elapsed time in seconds as a float, e.g. 1234 ms becomes 1.234.
        float time = (System.currentTimeMillis() - timeAmazonLoad) / 1000f;
        map.clear();
        map.put("connection", FAdsConnectivity.getConnectionName(context, false));
        map.put("time_1s", "" + time);
        if (listener != null) {
            if (isLoaded) {
                // Success events go to the listener with no service argument, while failures name
                // the Firebase service.
                listener.FAdsEvent("ad_banner_amazon_success", map, null);
            } else {
                listener.FAdsEvent("ad_banner_amazon_failed", map,
                        FAdsService.FIREBASE.toString());
            }
        }
    }

    private void amazonLoad() {
        // Throttle shared across instances: if the last Amazon request began less than amazonDelay
        // ms ago, this load skips Amazon and requests MoPub without keywords.
        if ((System.currentTimeMillis() - prevLoadTime) < fAdsParams.amazonDelay) {
            FAdsUtils.writeLogs("banner amazon loading skipped by timing. ", null);
            setKeywords(null);
            internalLoad();
            return;
        }
        prevLoadTime = System.currentTimeMillis();

        FAdsUtils.writeLogs("banner amazon requested", null);
        timeAmazonLoad = System.currentTimeMillis();
        JSONObject amazonPrivacyDescriptor = new JSONObject();
        try {
            // The privacy value has three cases: CCPA applies with opt-out, CCPA applies without
            // opt-out, and CCPA does not apply.
            if (fAdsParams.ccpaApply) {
                if (fAdsParams.ccpaOptOut) {
                    amazonPrivacyDescriptor.put("aps_privacy", "1YY");
                } else {
                    amazonPrivacyDescriptor.put("aps_privacy", "1YN");
                }
            } else {
                amazonPrivacyDescriptor.put("aps_privacy", "1--");
            }
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }

        DTBAdSize dtbAdSize = new DTBAdSize(bannerSize.getBannerWidthDp(), bannerSize.getBannerHeightDp(), fAdsParams.amazonBannerSlotUUID);
        dtbAdSize.setPubSettings(amazonPrivacyDescriptor);
        DTBAdRequest adRequest = new DTBAdRequest();
        adRequest.setSizes(dtbAdSize);
        adRequest.loadAd(new DTBAdCallback() {
            @Override
            public void onFailure(AdError adError) {
                // calculateTime runs first because it fills map, which the log call below then
                // sends.
                calculateTime(false);
                if (adError != null) {
                    FAdsUtils.writeLogs("banner amazon request failed: " + adError.getMessage(), map);
                } else {
                    FAdsUtils.writeLogs("banner amazon request failed", map);
                }
                // Both callbacks end in internalLoad, so every Amazon answer, good or bad, is
                // followed by a MoPub request.
                setKeywords(null);
                internalLoad();
            }

            @Override
            public void onSuccess(DTBAdResponse adResponse) {
                calculateTime(true);
                if (adResponse != null) {
                    String keywords = adResponse.getMoPubKeywords();
                    FAdsUtils.writeLogs("banner amazon request success. Keywords: " + keywords, map);
                    // Amazon's MoPub keywords are attached to the view before internalLoad, so
                    // they go out with that MoPub request.
                    setKeywords(keywords);
                } else {
                    FAdsUtils.writeLogs("banner amazon request success but without keywords", map);
                    setKeywords(null);
                }
                internalLoad();
            }
        });
    }

    private void internalLoad() {
        // Starts the waterfall timer that calculateBannerTimeWaterfall closes in the loaded or
        // failed callback.
        FAdsWaterfall.setBannerTimeWaterfall();
        loadAd(adSize);
        // The flags and UID are reset after loadAd is called, so the request event below carries
        // the new UID.
        wasShown = false;
        isLoaded = false;
        UID = UUID.randomUUID().toString();
        map.clear();
        map.put("id", UID);
        map.put("connection", FAdsConnectivity.getConnectionName(context, false));
        map.put("adUnit", getAdUnitId());
        FAdsUtils.writeLogs("banner requested", map);
        if (listener != null) {
            listener.FAdsEvent("ad_banner_request", map, null);
        }
    }

    /**
     * Reads the latest MoPub response. If there is no controller or response, network, lineItem
     * and refreshTimeServer keep their earlier values.
     */
    private void checkParams() {
        if (getAdViewController() != null) {
            AdResponse adResponse = getAdViewController().getAdResponse();
            if (adResponse != null) {
                network = FAdsLineItemParser.getNetworkName(adResponse.getCustomEventClassName());
                lineItem = FAdsLineItemParser.parseLineItem(network, adResponse.getServerExtras());
                if (fAdsParams.bannerShowTimeExt) {
                    refreshTimeServer = FAdsUtils.parseRefreshTime(adResponse.getServerExtras());
                } else {
                    refreshTimeServer = 0;
                }
            }
        }
    }

    @Override
    public void onBannerLoaded(MoPubView banner) {
        checkParams();
        map.clear();
        map.put("network", network);
        map.put("id", UID);
        map.put("connection", FAdsConnectivity.getConnectionName(context, false));
        map.put("adUnit", banner.getAdUnitId());
        // The cached response id is deleted once read, so a later load cannot pick up the same id.
        // creativeId is kept on the instance for the click and impression events.
        creativeId = FadsCache.getBannerResponseId();
        if (!TextUtils.isEmpty(creativeId)) {
            map.put("creative_id", creativeId);
            FadsCache.deleteBannerResponseId(creativeId);
            banner.setTag(null);
        }

        FAdsUtils.writeLogs("banner loaded (lineitem = " + lineItem + ")", map);
        if (listener != null) {
            listener.FAdsEvent("ad_banner_cached", map, FAdsService.FIREBASE.toString());
        }

        FAdsWaterfall.calculateBannerTimeWaterfall(context, true, null);
        lifeTime = System.currentTimeMillis();
        isLoaded = true;
        // Hook with an empty body here; it runs after isLoaded and lifeTime are set.
        onLoad();

        if (firstAnswer) {
            firstAnswer = false;
            FAdsLogger.storeLog(FAdsState.LOAD_BANNER, "1");
        }

        //обнулим время
        requestDelay.resetDelay();
    }

    @Override
    public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
        checkParams();
        map.clear();
        map.put("id", UID);
        map.put("connection", FAdsConnectivity.getConnectionName(context, false));
        map.put("error", errorCode.toString());
        map.put("adUnit", banner.getAdUnitId());
        FAdsUtils.writeLogs("banner failed to load.", map);
        if (listener != null) {
            listener.FAdsEvent("ad_banner_failed", map, FAdsService.FIREBASE.toString());
        }

        FAdsWaterfall.calculateBannerTimeWaterfall(context, false, errorCode.toString());

        // Active is checked when the retry is scheduled and again when it runs. setActive(false)
        // also clears the handler queue, so a pending retry is dropped.
        if (isActive()) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isActive()) {
                        load();
                    }
                }
            }, requestDelay.getDelay());
        }

        if (firstAnswer) {
            firstAnswer = false;
            FAdsLogger.storeLog(FAdsState.LOAD_BANNER, "0");
        }
    }

    @Override
    public void onBannerClicked(MoPubView banner) {
        map.clear();
        map.put("id", UID);
        map.put("connection", FAdsConnectivity.getConnectionName(context, false));
        map.put("network", network);
        map.put("adUnit", banner.getAdUnitId());
        // Null placement and tag are sent as empty strings.
        map.put("placement", getPlacement() == null ? "" : getPlacement());
        map.put("tag", getAnalyticsTag() != null ? getAnalyticsTag() : "");
        if (!TextUtils.isEmpty(creativeId)) {
            map.put("creative_id", creativeId);
        }
        FAdsUtils.writeLogs("banner clicked", map);
        if (listener != null) {
            listener.FAdsEvent("ad_banner_click", map, null);
        }
    }

    @Override
    public void onBannerExpanded(MoPubView banner) {
        FAdsUtils.writeLogs("banner " + UID + " expanded");
    }

    @Override
    public void onBannerCollapsed(MoPubView banner) {
        FAdsUtils.writeLogs("banner " + UID + " collapsed");
    }

    /**
     * isLoaded is set by onBannerLoaded, cleared by internalLoad, and can also be set from
     * outside.
     */
    boolean isLoaded() {
        return isLoaded;
    }

    void setLoaded(boolean loaded) {
        isLoaded = loaded;
    }

    boolean isReadyToSwap() {
        return readyToSwap;
    }

    void setReadyToSwap(boolean readyToSwap) {
        this.readyToSwap = readyToSwap;
    }

    void setListener(FAdsListener listener) {
        this.listener = listener;
    }

    void onLoad() {
    }

    /**
     * Sends the impression event. Revenue is added only when the response has impression data and
     * sendImpressionData returns a non-empty value.
     */
    void onBannerSwapped() {
        String revenue = null;
        if (getAdViewController() != null && getAdViewController().getAdResponse() != null) {
            AdResponse adResponse = getAdViewController().getAdResponse();
            ImpressionData impressionData = adResponse.getImpressionData();
            if (impressionData != null) {
                revenue = FAdsUtils.sendImpressionData(listener, impressionData, getAdUnitId());
            }
        }
        map.clear();
        map.put("network", network);
        if (!TextUtils.isEmpty(revenue)) map.put("revenue", revenue);
        map.put("id", UID);
        map.put("connection", FAdsConnectivity.getConnectionName(context, false));
        map.put("adUnit", getAdUnitId());
        map.put("width", "" + getAdWidth());
        map.put("height", "" + getAdHeight());
        map.put("placement", getPlacement() == null ? "" : getPlacement());
        map.put("tag", getAnalyticsTag() != null ? getAnalyticsTag() : "");
        if (!TextUtils.isEmpty(creativeId)) {
            map.put("creative_id", creativeId);
        }

        if (listener != null) {
            listener.FAdsEvent("ad_banner_impression", map, null);
        }
    }

    public void setPlacement(@Nullable String placementName) {
        this.placement = placementName;
    }

    public void setAnalyticsTag(@Nullable String tag) {
        analyticsTag = tag;
    }

    @Nullable
    public String getPlacement() {
        return placement;
    }

    @Nullable
    public String getAnalyticsTag() {
        return analyticsTag;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Deactivating removes every pending callback and message on the view's handler, including
     * scheduled retries. Any exception here, for example when the view has no handler yet, is
     * ignored.
     */
    public void setActive(boolean active) {
        this.active = active;
        if (!active) {
            try {
                getHandler().removeCallbacksAndMessages(null);
            } catch (Exception ignore) {
            }
        }
    }

    public int getBannerWidthPx() {
        // With no size configured, width falls back to MATCH_PARENT and height to WRAP_CONTENT.
        return bannerSize != null ? bannerSize.getBannerWidthPx() : LayoutParams.MATCH_PARENT;
    }

    public int getBannerHeightPx() {
        return bannerSize != null ? bannerSize.getBannerHeightPx() : LayoutParams.WRAP_CONTENT;
    }
}
