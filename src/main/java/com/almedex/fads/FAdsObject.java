package com.almedex.fads;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.almedex.FAdsConnectivity;

/**
 * Static facade over one FAds object; every public method resolves that object through
 * getFAdsInstance() at call time instead of caching it.
 */
public class FAdsObject {
    public static final String MODULE_VERSION = "1.9.2.7";
    public static final String MOPUB_VERSION = "5.14.0";
    /**
     * F-Ads module data is embedded in a wrapper class which overwrites old data with new one if class instance has been destroyed.
     * In this case encapsulation should be less strict because instance and f_ads may be overwritten anytime.
     */
    private FAds f_ads;
    /**
     * Not synchronized: two threads reaching getFAdsInstance() at once can each build a
     * FAdsObject, and the last assignment wins.
     */
    private static FAdsObject instance = null;

    /**
     * Lazily creates the wrapper and replaces it once its FAds reports destroyed, so every static
     * call reaches a live FAds. Listener, log and CCPA flags set on a destroyed instance are not
     * carried over to the new one and must be set again.
     */
    protected static FAds getFAdsInstance() {
        if (instance == null) {
            instance = new FAdsObject();
        } else if (instance.f_ads.destroyed) {
            // Clearing the reference first means the old FAds is no longer reachable from here
            // even if construction of the new wrapper throws.
            instance = null;
            instance = new FAdsObject();
        }
        return instance.f_ads;
    }

    private FAdsObject() {
        this.f_ads = new FAds();
    }

    /**
     * use setListener(FAdsListener listener) before init() call
     */
    public static void setListener(FAdsListener listener) {
        // Applied synchronously, so it takes effect before any UI-thread work queued afterwards.
        getFAdsInstance().setListener(listener);
    }

    /**
     * use setLog before init() call for enable Logs
     */
    public static void setLog(boolean setLog) {
        getFAdsInstance().setLog(setLog);
    }

    /**
     * @return whether Logs are enabled
     */
    public static boolean isLog() {
        return getFAdsInstance().isLogEnabled();
    }

    /**
     * Sets whether the user has opted out of the sale of their personal information.
     *
     * @param optedOut Whether the user has opted out of the sale of their personal information.
     */
    public static void setCCPAOptOut(boolean optedOut) {
        getFAdsInstance().setCCPAOptOut(optedOut);
    }

    /**
     * has to set this before SDK initialisation to avoid any data leak
     * sets CCPA data restricted flag.
     */
    public static void setCCPARestricted(boolean isRestricted) {
        // Synchronous, so it is already in place when a later initializeConfig() call runs.
        getFAdsInstance().setCCPAApply(isRestricted);
    }

    /**
     * use this method if F-Ads Module will get configuration in manual mode.
     *
     * @param activity         Context instance
     * @param testDeviceHashID Test device hash
     */
    public static void initializeConfig(Activity activity,
                                        @Nullable String testDeviceHashID,
                                        @Nullable String manualConfig) {
        // Runs directly on the caller's thread, not posted through the handler like the show and
        // enable methods.
        getFAdsInstance().initializeConfig(activity, manualConfig, null);
    }

    /**
     * method show BannerView for F-Ads Module
     *
     * @param activity  Context instance
     * @param eventName Name of event which called BannerView
     * @param gameLevel game level
     */
    public static void bannerShow(@NonNull final Activity activity,
                                  @Nullable final String eventName,
                                  @Nullable final String gameLevel) {
        // getFAdsInstance() is called twice: once for the handler now and again inside run(). If
        // the instance is replaced in between, the work runs on the new FAds while being posted
        // through the old one's handler.
        FAdsUtils.runOnUiThread(getFAdsInstance().getHandler(), new Runnable() {
            @Override
            public void run() {
                // Resolved inside run() so the posted work targets whichever FAds is current when
                // it executes, not when it was queued.
                getFAdsInstance().bannerShow(activity, eventName, gameLevel);
            }
        });
    }

    /**
     * Hide BannerView if Banner has been showed for F-Ads Module
     */
    public static void bannerHide() {
        FAdsUtils.runOnUiThread(getFAdsInstance().getHandler(), new Runnable() {
            @Override
            public void run() {
                getFAdsInstance().bannerHide();
            }
        });
    }

    /**
     * Change FAds Banner enable for show Banner
     *
     * @param activity Context instance
     * @param enable   flag and feature for Banner ads.
     */
    public static void fadsEnableBanner(final Activity activity, final boolean enable) {
        FAdsUtils.runOnUiThread(getFAdsInstance().getHandler(), new Runnable() {
            @Override
            public void run() {
                getFAdsInstance().fadsEnableBanner(activity, enable);
            }
        });
    }

    /**
     * Change FAds Interstitial enable for show Interstitial
     *
     * @param activity         Context instance
     * @param isInterstitialOn flag and feature for Interstitial ads.
     */
    public static void fadsEnableInterstitial(final Activity activity, final boolean isInterstitialOn) {
        FAdsUtils.runOnUiThread(getFAdsInstance().getHandler(), new Runnable() {
            @Override
            public void run() {
                getFAdsInstance().fadsEnableInterstitial(activity, isInterstitialOn);
            }
        });
    }

    /**
     * Change FAds Rewarded enable for show Rewarded
     *
     * @param activity             Context instance
     * @param isRewardedVideoIsOn flag and feature for Rewarded ads.
     */
    public static void fadsEnableRewarded(final Activity activity, final boolean isRewardedVideoIsOn) {
        FAdsUtils.runOnUiThread(getFAdsInstance().getHandler(), new Runnable() {
            @Override
            public void run() {
                getFAdsInstance().fadsEnableRewarded(activity, isRewardedVideoIsOn);
            }
        });
    }

    /**
     * @return Interstitial ad status, Calling it before showInterstitial() is absolutely necessary.
     * 0 - Interstitial ad isn't available,
     * 1 - Interstitial ad valid and ready for show,
     * 2 - Interstitial ad available but internet connection disable
     */
    public static int interstitialReadyStatus() {
        // Runs synchronously on the caller's thread, unlike the show methods, so the status can be
        // read just before queueing interstitialShow().
        return getFAdsInstance().isInterstitialReady();
    }

    /**
     * method can show an InterstitialAd in your App.
     *
     * @param eventName Name of event which called InterstitialView
     * @param gameLevel This is an integer or a string indicating current level in game. Helps in managing ad experience during gaming sessions.
     */
    public static void interstitialShow(@Nullable final String eventName,
                                        @Nullable final String gameLevel) {
        FAdsUtils.runOnUiThread(getFAdsInstance().getHandler(), new Runnable() {
            @Override
            public void run() {
                getFAdsInstance().interstitialShow(eventName, gameLevel);
            }
        });
    }

    /**
     * @return Rewarded ad status, Calling it before showRewarded() is absolutely necessary.
     * 0 - Rewarded ad isn't available,
     * 1 - Rewarded ad valid and ready for show,
     * 2 - Rewarded ad available but internet connection disable
     */
    public static int rewardedReadyStatus() {
        // Synchronous like interstitialReadyStatus(); read it before queueing rewardedShow().
        return getFAdsInstance().isRewardedReady();
    }

    /**
     * method can show an RewardedVideo in your App.
     */
    public static void rewardedShow(@Nullable final String eventName,
                                    @Nullable final String gameLevel) {
        FAdsUtils.runOnUiThread(getFAdsInstance().getHandler(), new Runnable() {
            @Override
            public void run() {
                getFAdsInstance().rewardedShow(eventName, gameLevel);
            }
        });
    }

    /**
     * @return boolean does need to show Consent Dialog for collecting user's data
     */
    public static boolean isNeedShowConsent() {
        return getFAdsInstance().isNeedShowConsent();
    }

    public static void showOguryConsent(final Activity activity) {
        FAdsUtils.runOnUiThread(getFAdsInstance().getHandler(), new Runnable() {
            @Override
            public void run() {
                getFAdsInstance().askOgury(activity);
            }
        });
    }

    public static void grantConsent(final Activity activity) {
        FAdsUtils.runOnUiThread(getFAdsInstance().getHandler(), new Runnable() {
            @Override
            public void run() {
                getFAdsInstance().grantConsent(activity);
            }
        });
    }

    /**
     * @return Returns the Optional Boolean reflecting whether the user is in a GDPR region.
     */
    @Nullable
    public static Boolean isGDPRApplicable() {
        return getFAdsInstance().isGDPRApplicable();
    }

    /**
     * @return boolean whether FAds module initialization was successful.
     */
    public static boolean isInit() {
        return getFAdsInstance().isInit();
    }

    //---------------------------------------------------------------------------------------------------------------------
    // OTHER METHODS
    //---------------------------------------------------------------------------------------------------------------------

    //check on Tablet
    public static boolean isTabletScreen(Context context) {
        int screenWidth = context.getResources().getConfiguration().smallestScreenWidthDp;
        // Threshold is in dp on the smallest side, so rotation does not change the result. For
        // example, a device with a 800 dp smallest width counts as a tablet, while a 600 dp one
        // does not.
        return screenWidth >= 728;
    }

    //Set flag for Tablet
    public static void setTablet(boolean isTablet) {
        // Only stores the flag; it is independent of isTabletScreen(), so callers decide which
        // value to pass.
        getFAdsInstance().setTablet(isTablet);
    }

    //Retrieve a name representing current connection details.
    public static String getConnectionName(Context context) {
        // Any exception from the connectivity lookup is reduced to "unknown", so callers always
        // get a non-null name when FAdsConnectivity itself returns one.
        try {
            return FAdsConnectivity.getConnectionName(context, false);
        } catch (Exception err) {
            return "unknown";
        }
    }

    /**
     * Check status of event.
     * Flag and feature for Interstitial full screen ads.
     * Flag and feature for Banner ads.
     * Flag and feature for Rewarded ads.
     * Filter every user from sending event.
     *
     * @param eventName Name of event which called AdsView
     * @param serviceName Name of the analytics service the event would go to, matched against the services_deny lists of filter_events.
     * @return boolean does need to send Event for logging with parameters <param>eventName</param>, <param>serviceName</param>
     */
    public static boolean shouldLogEvent(final String eventName, final String serviceName) {
        // Before init the filter is skipped and true is returned, so every event is logged rather
        // than dropped; the forced log line marks that case.
        if (isInit()) {
            return FAdsEventProcced.filterEvent(eventName, serviceName);
        }
        FAdsUtils.writeLogsForce("Initialize FAds first");
        return true;
    }

    public static int dpToPx(Activity activity, int dp) {
        return FAdsUtils.dpToPx(activity, dp);
    }

    /**
     * @return biggest available banner size
     */
    @Nullable
    public static FAdsBannerSize getBannerMaxSize() {
        return getFAdsInstance().getBannerMaxSize();
    }

    /**
     * Delegates to the current FAds; after a destroyed instance is replaced, the returned text
     * comes from the new instance only.
     */
    public static String getLogStackTrace() {
        return getFAdsInstance().getLogStackTrace();
    }

    /**
     * Clear all cache from current context
     */
    public static boolean clearCache(Context context) {
        return FAdsUtils.clearCache(context);
    }

    /**
     * @param isPreInitializationNetworksEnable enable this param for turn Off/On pre init networks during Init
     */
    public static void preInitializationNetworks(final boolean isPreInitializationNetworksEnable) {
        // Queued like the other UI calls, so it must be called before initialization is queued for
        // the setting to apply during init.
        FAdsUtils.runOnUiThread(getFAdsInstance().getHandler(), new Runnable() {
            @Override
            public void run() {
                getFAdsInstance().preInitializationNetworks(isPreInitializationNetworksEnable);
            }
        });
    }
}
