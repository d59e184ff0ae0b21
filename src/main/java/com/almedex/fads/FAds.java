/*
 * Coordinates a MoPub-mediated ad stack: it parses a config, starts MoPub (optionally after
 * pre-initializing other networks), then, once consent allows, configures the third-party networks
 * and creates the banner, interstitial and rewarded wrappers. Control runs initializeConfig,
 * initialize, moPubInitializeSdk, onInitComplete on the main thread, then initAllInternalThings.
 * The consent calls grantConsent and denyConsent lead back into the same setup through
 * consentChanged. Shared state is the FAdsParams object, the consent flags and the three ad
 * wrappers, whose current activity also decides which lifecycle events are forwarded. setListener
 * has to come before initialization, since onInitComplete stops when no listener is set.
 */
package com.almedex.fads;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.MRAIDPolicy;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.almedex.AdFormat;
import com.almedex.FAdsConnectivity;
import com.almedex.FAdsWaterfall;
import com.facebook.ads.AdSettings;
import com.fyber.inneractive.sdk.external.InneractiveAdManager;
import com.fyber.mediation.mopub.FyberAdapterConfiguration;
import com.hyprmx.android.sdk.core.HyprMX;
import com.hyprmx.android.sdk.utility.HyprMXLog;
import com.ironsource.mediationsdk.logger.IronSourceLoggerManager;
import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.common.logging.MoPubLog;
import com.mopub.common.privacy.ConsentData;
import com.mopub.common.privacy.ConsentStatus;
import com.mopub.common.privacy.PersonalInfoManager;
import com.mopub.mobileads.GooglePlayServicesAdapterConfiguration;
import com.mopub.network.ImpressionData;
import com.mopub.network.ImpressionListener;
import com.mopub.network.ImpressionsEmitter;
import com.my.target.common.MyTargetPrivacy;
import com.ogury.cm.OguryChoiceManager;
import com.ogury.cm.OguryConsentListener;
import com.ogury.core.OguryError;
import com.ogury.sdk.Ogury;
import com.ogury.sdk.OguryConfiguration;
import com.unity3d.ads.UnityAds;
import com.verizon.ads.VASAds;
import com.yandex.mobile.ads.MobileAds;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class FAds {

    /**
     * Container placed over the activity's content that holds the banner. initBanner creates it
     * lazily, addFrameLayout and removeFrameLayout move it between activities, and it is set to
     * null on destroy or banner unsubscribe.
     */
    private FrameLayout frameLayout;
    private PreCachedBanner banner;
    private Interstitial mInterstitial;
    private FAdsListener listener;
    /**
     * Main-looper handler created on the first getHandler call; it posts MoPub's init callback and
     * the post-config initialize onto the UI thread.
     */
    private Handler handler;
    /**
     * Registered once by registerLifecycleListener and unregistered in onDestroy; the non-null
     * check there keeps a repeated init from registering duplicate callbacks.
     */
    private Application.ActivityLifecycleCallbacks lifecycleCallback;
    private RewardedVideo rewardedVideo;

    //settings
    private Boolean tablet;
    /**
     * Master switch. When false, initAllInternalThings stops before any network setup and onResume
     * skips reactivating the wrappers. It is also passed to setActive on the interstitial and
     * rewarded wrappers.
     */
    private boolean active = true;

    /**
     * Set by grantConsent when it is called before MoPub's PersonalInfoManager exists;
     * onInitComplete then grants MoPub consent as soon as the manager is available.
     */
    private boolean isNeedInitConsent = false;
    /**
     * Fetched in onInitComplete and null before that. Most consent checks read a null manager as
     * "consent still needed" or "GDPR unknown".
     */
    private PersonalInfoManager mPersonalInfoManager;
    /**
     * Links taken from MoPub's consent data and passed to the listener's FAdsMoPubInitialized;
     * they stay empty strings if no consent data was available.
     */
    private String vendorsUrl = "";
    private String privacyUrl = "";

    /**
     * Placement and analytics tag used when initAllInternalThings shows a pending banner.
     * bannerShow's own parameters of the same names shadow these fields and don't assign them.
     */
    @Nullable
    protected String placement;
    @Nullable
    protected String tag;

    /**
     * bannerEnabled, interstitialEnabled and rewardedEnabled are toggled by the fadsEnable
     * methods. isNeedShowBanner records the caller's latest show or hide request, so a banner
     * asked for before init is shown later by initAllInternalThings.
     */
    protected boolean bannerEnabled = false;
    protected boolean isNeedShowBanner = false;
    protected boolean interstitialEnabled = false;
    protected boolean rewardedEnabled = false;
    /**
     * When true, initialize first runs FadsInitializedNetworks with the configured networks and
     * timeout, and starts MoPub only from its completion callback.
     */
    protected boolean isPreInitializationNetworksEnable = false;

    /**
     * Becomes true in initAllInternalThings after network setup. It guards the crash report in
     * onInitComplete and keeps grantConsent from repeating the full setup.
     */
    protected boolean wasInit;

    /**
     * Set to true at the end of onDestroy, after the wrappers, the layout and the listeners have
     * been released.
     */
    protected boolean destroyed;

    /**
     * Parsed configuration, filled by FAdsUtils.initParams in initializeConfig and handed to each
     * ad wrapper at construction. The setters in this class update its fields in place.
     */
    private FAdsParams fAdsParams = new FAdsParams();
    /**
     * Cached consent state: true if the stored CONSENT_GRANTED flag is set or MoPub reports
     * EXPLICIT_YES. It lets a DNT status count as consented in isNeedShowConsent.
     */
    private boolean consentGranted = false;

    /**
     * Built in onInitComplete and registered with FAdsWaterfall; it forwards only slow request and
     * waterfall timings to the listener.
     */
    private FAdsWaterfall.FAdsEventSender eventSender;

    /**
     * Non-null while registered with ImpressionsEmitter. registerImpressionListener uses it to
     * avoid adding a second listener, and onDestroy removes it.
     */
    private ImpressionListener mImpressionListener;

    /**
     * Stores the listener and pushes it to an existing interstitial and banner. Wrappers created
     * later receive it through their constructors, and the rewarded wrapper keeps the listener it
     * was built with.
     */
    protected void setListener(FAdsListener listener) {
        this.listener = listener;
        if (this.mInterstitial != null) {
            mInterstitial.setListener(listener);
        }
        if (this.banner != null) {
            banner.setListener(listener);
        }
    }

    /**
     * Only records the flag. It takes effect on the next initialize (Google rdp and the data
     * processing options) and in the privacy string built by initAllInternalThings and
     * consentChanged.
     */
    protected void setCCPAOptOut(boolean optOut) {
        this.fAdsParams.ccpaOptOut = optOut;
    }

    /**
     * CCPA applicability is sticky: a true value is persisted under "ccpa_apply", and a stored
     * true keeps ccpaApply true even if false is passed later. Example: setCCPAApply(true) then
     * setCCPAApply(false) still leaves ccpaApply true. With no current activity nothing is read or
     * stored, and only the argument counts.
     */
    protected void setCCPAApply(boolean apply) {
        boolean prevApply = false;
        final Activity currentActivity = getCurrentActivity();
        if(currentActivity != null) {
            prevApply = FAdsUtils.readBool(currentActivity, "ccpa_apply");
            if (apply) {
                FAdsUtils.storeBool(currentActivity, "ccpa_apply", true);
            }
        }
        fAdsParams.ccpaApply = apply || prevApply;
    }

    /**
     * Logging can only be switched on: the OR keeps an earlier true, so setLog(false) after
     * setLog(true) leaves logs enabled. Every network's log level is then reapplied.
     */
    protected void setLog(boolean log) {
        fAdsParams.log = log || fAdsParams.log;

        setLogInternal();
    }

    /**
     * Applies fAdsParams.log to each SDK's logger. The AppLovin setting is skipped when no ad
     * wrapper has an activity yet.
     */
    private void setLogInternal() {
        if (fAdsParams.log) {
            MoPubLog.setLogLevel(MoPubLog.LogLevel.INFO);
            UnityAds.setDebugMode(true);
            IronSourceLoggerManager.getLogger().setDebugLevel(0);
            HyprMXLog.enableDebugLogs(true);
            InneractiveAdManager.setLogLevel(0);
            if (getCurrentActivity() != null) {
                AppLovinSdk.getInstance(getCurrentActivity()).getSettings().setVerboseLogging(true);
            }
        } else {
            MoPubLog.setLogLevel(MoPubLog.LogLevel.NONE);
            UnityAds.setDebugMode(false);
            IronSourceLoggerManager.getLogger().setDebugLevel(4);
            HyprMXLog.enableDebugLogs(false);
            InneractiveAdManager.setLogLevel(7);
            if (getCurrentActivity() != null) {
                AppLovinSdk.getInstance(getCurrentActivity()).getSettings().setVerboseLogging(false);
            }
        }
    }

    /**
     * Builds the MoPub SdkConfiguration and runs the network steps that precede MoPub. Each step
     * sits in its own try, so one failing SDK doesn't stop MoPub from starting.
     */
    private void initialize(final Activity activity) {
        FAdsUtils.writeLogs("FAds Module version: " + FAdsObject.MODULE_VERSION);
        FAdsUtils.writeLogs("MoPub version: " + FAdsObject.MOPUB_VERSION);
        FAdsUtils.writeLogs("Try to initialize with adUnits:\nbanner: "
                + fAdsParams.adUnitBanner + "\ninterstitial: "
                + fAdsParams.adUnitInterstitial + "\nrewarded: "
                + fAdsParams.adUnitRewarded);

        // MoPub needs one ad unit to initialize, and the first non-empty one of banner,
        // interstitial and rewarded is used. Example: banner "" and interstitial "X" gives "X". If
        // all three are empty, an empty string is passed and the case is only logged.
        String adUnit = "";
        if (!fAdsParams.adUnitBanner.isEmpty()) {
            adUnit = fAdsParams.adUnitBanner;
            FAdsUtils.writeLogs("adUnit for banner was selected as init adUnit");
        } else if (!fAdsParams.adUnitInterstitial.isEmpty()) {
            adUnit = fAdsParams.adUnitInterstitial;
            FAdsUtils.writeLogs("adUnit for interstitial was selected as init adUnit");
        } else if (!fAdsParams.adUnitRewarded.isEmpty()) {
            adUnit = fAdsParams.adUnitRewarded;
            FAdsUtils.writeLogs("adUnit for rewarded was selected as init adUnit");
        } else {
            FAdsUtils.writeLogs("All adUnits are empty!!! ");
            FAdsLogger.storeLog(FAdsState.INITIALIZATION_MOPUB, "all_empty_adunit");
        }

        // MoPub's log level follows the module's log flag at the time initialize runs.
        final SdkConfiguration.Builder sdkConfigurationBuilder = new SdkConfiguration.Builder(adUnit)
                .withLogLevel(isLogEnabled() ? MoPubLog.LogLevel.INFO : MoPubLog.LogLevel.NONE)
                .withLegitimateInterestAllowed(true);


        // The Fyber adapter is added and configured with the app id only when an id is configured.
        if (!fAdsParams.inneractiveAppId.isEmpty()) {
            Map<String, String> configurations = new HashMap<>();
            configurations.put("appID", fAdsParams.inneractiveAppId);
            sdkConfigurationBuilder
                    .withAdditionalNetwork(FyberAdapterConfiguration.class.getName())
                    .withMediatedNetworkConfiguration(FyberAdapterConfiguration.class.getName(), configurations);
        }

        // With CCPA opt-out, the Google adapter gets rdp=1 and the same flag is persisted as
        // gad_rdp. Otherwise the stored key is removed, so an opt-out from an earlier session
        // doesn't linger.
        if(fAdsParams.ccpaOptOut) {
            Map<String, String> configurations = new HashMap<>();
            configurations.put("rdp", "1");
            sdkConfigurationBuilder
                    .withMediatedNetworkConfiguration(GooglePlayServicesAdapterConfiguration.class.getName(), configurations);

            FAdsUtils.storeCommonInt(activity, "gad_rdp", 1);
        } else {
            FAdsUtils.removeCommonKey(activity, "gad_rdp");
        }

        // The Facebook data processing options follow the same opt-out flag; an empty array clears
        // them.
        try {
            if (fAdsParams.ccpaOptOut) {
                AdSettings.setDataProcessingOptions(new String[]{"LDU"}, 1, 1000);
            } else {
                AdSettings.setDataProcessingOptions(new String[]{});
            }
        } catch (Exception d) {
            FAdsUtils.writeLogs("AdSettings setDataProcessingOptions error " + d.getLocalizedMessage());
        }

        try {
            AppLovinSdk.initializeSdk(activity);
        } catch (Exception ax) {
            FAdsUtils.writeLogs("AppLovinSdk initializeSdk error " + ax.getLocalizedMessage());
        }

        try {
            setLogInternal();
        } catch (Exception sl) {
            FAdsUtils.writeLogs("setLogInternal error " + sl.getLocalizedMessage());
        }

        // Both branches end in moPubInitializeSdk. The callback ignores isSuccess, so MoPub still
        // starts after a failed or timed-out pre-initialization.
        if (isPreInitializationNetworksEnable) {
            FadsInitializedNetworks.initializedNetworks(activity,
                    fAdsParams.initializationNetworks,
                    fAdsParams.initTimeOutNetworksInitialization,
                    new Function() {
                        @Override
                        public void invoke(boolean isSuccess) {
                            moPubInitializeSdk(activity, sdkConfigurationBuilder);
                        }
                    });
        } else { // moPub initialization
            moPubInitializeSdk(activity, sdkConfigurationBuilder);
        }
    }

    /**
     * If MoPub throws synchronously, onInitComplete runs right away, so the consent and setup flow
     * continues without MoPub's callback. The error reaches the listener as a "mopub_error_"
     * event.
     */
    private void moPubInitializeSdk(final Activity activity, final SdkConfiguration.Builder sdkConfigurationBuilder) {
        try {
            MoPub.initializeSdk(activity, sdkConfigurationBuilder.build(), sdkInitializationListener(activity));
        } catch (Exception ex) {
            if (listener != null) {
                listener.FAdsEvent("mopub_error_" + ex.getMessage(), null, null);
            }
            this.onInitComplete(activity);
            FAdsLogger.storeLog(FAdsState.INITIALIZATION_MOPUB, "mp_er_" + ex.getMessage());
        }
    }

    /**
     * Routes MoPub's completion callback through the main-looper handler, so onInitComplete and
     * the view work it triggers run on the UI thread.
     */
    private SdkInitializationListener sdkInitializationListener(final Activity activity) {
        return new SdkInitializationListener() {
            @Override
            public void onInitializationFinished() {
                FAdsUtils.runOnUiThread(getHandler(), new Runnable() {
                    @Override
                    public void run() {
                        onInitComplete(activity);
                    }
                });
            }
        };
    }

    /**
     * Runs once MoPub has finished or failed initializing. It reads the consent links, applies a
     * pending grant, reports initialization to the listener, then completes setup through
     * initAllInternalThings or waits for consent. It runs again when initAllInternalThings
     * restarts initialization because MoPub wasn't initialized.
     */
    private void onInitComplete(Activity activity) {
        mPersonalInfoManager = MoPub.getPersonalInformationManager();
        if (mPersonalInfoManager != null) {
            ConsentData consentData = mPersonalInfoManager.getConsentData();
            if (consentData != null) {
                vendorsUrl = consentData.getCurrentVendorListLink();
                privacyUrl = consentData.getCurrentPrivacyPolicyLink();
            }
        }

        // A grantConsent call that arrived before the manager existed is applied here.
        if (isNeedInitConsent) {
            grantMoPubConsent();
        }

        // The banner is attempted here, before the listener checks, so it runs even when the rest
        // of setup stops; initBanner still refuses while consent is needed.
        lazyInitializationBanner(activity);

        if (listener == null) {
            FAdsUtils.writeLogs("FAds initilization error: listener is null. Use setListener before initialization");
            FAdsLogger.storeLog(FAdsState.INITIALIZATION_MOPUB, "mp_er_listener");
            return;
        }

        // FAdsMoPubInitialized returns the host activity. A null return stops setup here, so
        // nothing after this point runs for this init.
        if (listener.FAdsMoPubInitialized(privacyUrl, vendorsUrl) == null) {
            FAdsUtils.writeLogs("FAds initilization error: parentActivity is null");
            if (listener != null) {
                listener.FAdsEvent("fads_error_activity_null", null, null);
            }
            FAdsLogger.storeLog(FAdsState.INITIALIZATION_MOPUB, "mp_er_activty");
            return;
        }

        FAdsLogger.storeLog(FAdsState.INITIALIZATION_MOPUB, "1");

        FAdsUtils.writeLogs("FAds initilized");
        FAdsUtils.writeLogs("Vendors link: " + vendorsUrl);
        FAdsUtils.writeLogs("Privacy link: " + privacyUrl);
        FAdsUtils.writeLogs("GDPR applicable: " + isGDPRApplicable());
        FAdsUtils.writeLogs("Consent status: " + currentConsentStatus());
        FAdsUtils.writeLogs("Should show consent dialog: " + shouldShowConsentDialog());

        // The persisted flag wins. Only when it is false is MoPub's status consulted, and only
        // EXPLICIT_YES counts as granted.
        consentGranted = FAdsUtils.readBool(activity, FAdsUtils.CONSENT_GRANTED);

        if (!consentGranted && mPersonalInfoManager != null) {
            consentGranted = mPersonalInfoManager.getPersonalInfoConsentStatus() == ConsentStatus.EXPLICIT_YES;
        }

        FAdsUtils.writeLogs("Need show consent dialog: " + isNeedShowConsent());
        FAdsUtils.writeLogs("Is consent granted: " + consentGranted);

        // For each ad format, an event is forwarded only if its threshold is above zero and the
        // measured time exceeds it. Example: interstitialLongRequest = 2 and a "request" key with
        // time 3.5 is sent, while time 1.5 or a threshold of 0 drops it. A key containing both
        // "request" and "waterfall" is checked against both thresholds and can be sent twice.
        eventSender = new FAdsWaterfall.FAdsEventSender() {
            @Override
            public void sendEvent(AdFormat format, String key, @Nullable HashMap<String, String> params, float time) {

                // Formats other than these three fall through the switch and produce no event.
                switch (format) {
                    case INTERSTITIAL:
                        if (key.contains("request")) {
                            if ((fAdsParams.interstitialLongRequest > 0) &&
                                    (time > fAdsParams.interstitialLongRequest)) {
                                if (listener != null) {
                                    listener.FAdsEvent(key, params, null);
                                    FAdsUtils.writeLogs("request interstitial timings:\n" + key, params);
                                }

                            }
                        }

                        if (key.contains("waterfall")) {
                            if ((fAdsParams.interstitialLongWaterfall > 0) &&
                                    (time > fAdsParams.interstitialLongWaterfall)) {
                                if (listener != null) {
                                    listener.FAdsEvent(key, params, null);
                                    FAdsUtils.writeLogs("waterfall interstitial timings:\n" + key, params);
                                }

                            }
                        }

                        break;
                    case BANNER:
                        if (key.contains("request")) {
                            if ((fAdsParams.bannerLongRequest > 0) &&
                                    (time > fAdsParams.bannerLongRequest)) {
                                if (listener != null) {
                                    listener.FAdsEvent(key, params, null);
                                    FAdsUtils.writeLogs("request banner timings:\n" + key, params);
                                }

                            }
                        }

                        if (key.contains("waterfall")) {
                            if ((fAdsParams.bannerLongWaterfall > 0) &&
                                    (time > fAdsParams.bannerLongWaterfall)) {
                                if (listener != null) {
                                    listener.FAdsEvent(key, params, null);
                                    FAdsUtils.writeLogs("waterfall banner timings:\n" + key, params);
                                }

                            }
                        }

                        break;
                    case REWARDED_VIDEO:
                        if (key.contains("request")) {
                            if ((fAdsParams.rewardedLongRequest > 0) &&
                                    (time > fAdsParams.rewardedLongRequest)) {
                                if (listener != null) {
                                    listener.FAdsEvent(key, params, null);
                                    FAdsUtils.writeLogs("request rewarded timings:\n" + key, params);
                                }

                            }
                        }

                        if (key.contains("waterfall")) {
                            if ((fAdsParams.rewardedLongWaterfall > 0) &&
                                    (time > fAdsParams.rewardedLongWaterfall)) {
                                if (listener != null) {
                                    listener.FAdsEvent(key, params, null);
                                    FAdsUtils.writeLogs("waterfall rewarded timings:\n" + key, params);
                                }

                            }
                        }

                        break;
                }

            }

            @Override
            public void writeLog(AdFormat format, String message) {
                FAdsUtils.writeLogs("waterfalls " + format.toString() + ": " + message);
            }
        };

        FAdsWaterfall.setEventListener(eventSender);
        registerImpressionListener();

        // gdprApplied stays 1 unless MoPub explicitly says GDPR doesn't apply, so a null (unknown)
        // answer counts as applicable. It feeds the IAB key stored below.
        int gdprApplied = 1;
        if (isGDPRApplicable() != null &&
                !isGDPRApplicable()) {
            gdprApplied = 0;
        }

        // Lifecycle tracking starts only after MoPub init completes, and registerLifecycleListener
        // ignores repeat calls.
        registerLifecycleListener(activity);

        // A false result from initPersistenceStorage is read as the previous session not ending
        // cleanly; it is reported only before the first full init in this instance.
        if (!FAdsUtils.initPersistenceStorage(activity)) {
            if (!wasInit && (listener != null)) {
                FAdsUtils.writeLogs("App wasn't closed correctly...");
                listener.FAdsEvent("app_user_crash", null, null);
            }
        }

        FAdsUtils.storeCommonString(activity, "IABConsent_SubjectToGDPR", gdprApplied == 0 ? "0" : "1");

        // While consent is still needed, setup pauses here. grantConsent later calls
        // initAllInternalThings to resume it.
        if (isCanInit()) {
            initAllInternalThings(activity);
        } else {
            FAdsUtils.writeLogs("waiting for granting consent...");
            FAdsLogger.storeLog(FAdsState.WAITING_CONSENT, "waiting");
        }
    }

    /**
     * Registers a single impression listener; repeat calls return early while mImpressionListener
     * is set.
     */
    private void registerImpressionListener() {
        if (mImpressionListener != null) {
            return;
        }

        mImpressionListener = new ImpressionListener() {
            @Override
            public void onImpression(@NotNull String adUnitId, @NotNull ImpressionData impressionData) {
                // Revenue is formatted with at least one integer digit and exactly six decimals;
                // for example 0.00125 becomes "0.001250".
                NumberFormat impressionDataFormat = new DecimalFormat("#0.000000");

                if (impressionData == null) {
                    FAdsUtils.writeLogs("imp list2: impression data not available for adUnitId= " + adUnitId);
                } else {
                    String json;
                    // If the indented form with indent 2 throws, the compact form is used instead.
                    try {
                        json = impressionData.getJsonRepresentation().toString(2);
                    } catch (Exception ei) {
                        json = impressionData.getJsonRepresentation().toString();
                    }

                    FAdsUtils.writeLogs("imp list2: impression data adUnitId= " + adUnitId + ":\n" + json);
                    if (listener != null) {
                        listener.onImpressionCallbackReceived(json);

                        HashMap<String, String> params = new HashMap<>();
                        params.put("adgroup_name", impressionData.getAdGroupName());
                        if (impressionData.getPublisherRevenue() != null) {
                            params.put("publisher_revenue", impressionDataFormat.format(impressionData.getPublisherRevenue()));
                        }

                        // The event key is built from the ad unit format, lower-cased with all
                        // whitespace removed. Example: "Rewarded Video" gives
                        // "ad_imp_rewardedvideo_impression".
                        String eKey = "ad_imp_" + impressionData.getAdUnitFormat().toLowerCase().replaceAll("\\s", "") + "_impression";
                        listener.FAdsEvent(eKey, params, null);
                    }

                }
            }
        };
        ImpressionsEmitter.addListener(mImpressionListener);

    }

    /**
     * Setup may proceed only when isNeedShowConsent reports that no consent is needed. That also
     * requires MoPub to be initialized and the manager to be present.
     */
    private boolean isCanInit() {
        return !isNeedShowConsent();
    }

    /**
     * Completes setup after MoPub init and consent. It configures Ogury, Amazon, Fyber and privacy
     * data, marks wasInit, and creates the enabled ad units last, after the network and privacy
     * setup.
     */
    private void initAllInternalThings(Activity activity) {
        if (!active) {
            FAdsUtils.writeLogs("FAds disabled");
            FAdsLogger.storeLog(FAdsState.INITIALIZATION_THIRDPARTY, "fads_disabled");
            return;
        }

        // If MoPub isn't initialized, initialization is restarted instead; its completion leads
        // back here through onInitComplete.
        if (!MoPub.isSdkInitialized()) {
            initialize(activity);
            return;
        }

        if (activity == null) {
            FAdsUtils.writeLogs("FAds inititlaization error: activity is null");
            FAdsLogger.storeLog(FAdsState.INITIALIZATION_THIRDPARTY, "activity_null");
            return;
        }

        // Merges the persisted "ccpa_apply" flag, so a CCPA setting from an earlier session
        // applies even if setCCPAApply wasn't called in this one.
        fAdsParams.ccpaApply = fAdsParams.ccpaApply || FAdsUtils.readBool(activity, "ccpa_apply");

        // Ogury is optional at runtime. NoClassDefFoundError and any other Throwable are caught,
        // so a missing library only produces a log line.
        if (!fAdsParams.oguryAppId.isEmpty()) {
            try {
                final OguryConfiguration oguryConfiguration = new OguryConfiguration.Builder(activity, fAdsParams.oguryAppId).build();
                Ogury.start(oguryConfiguration);

                if(OguryChoiceManager.ccpaApplies()) {
                    FAdsUtils.writeLogs("ogury consent granted ");
                } else {
                    FAdsUtils.writeLogs("ogury consent didnt grant ");
                }
            }catch (NoClassDefFoundError io) {
                FAdsUtils.writeLogs("FAds inititlaization Ogury error: " + io.getLocalizedMessage());
            } catch (Throwable t) {
                FAdsUtils.writeLogs("FAds inititlaization Ogury error: " + t.getLocalizedMessage());
            }
        }

        // Amazon is set up only with an app key. Its logging follows the module's log flag, and
        // its testing mode follows amazonTest.
        if (!fAdsParams.amazonAppKey.isEmpty()) {
            try {
                AdRegistration.getInstance(fAdsParams.amazonAppKey, activity);
                AdRegistration.enableLogging(isLogEnabled());
                AdRegistration.enableTesting(fAdsParams.amazonTest);
                AdRegistration.useGeoLocation(true);
                AdRegistration.setMRAIDPolicy(MRAIDPolicy.MOPUB);
            } catch (Exception i) {
                FAdsUtils.writeLogs("FAds inititlaization AMAZON error: " + i.getLocalizedMessage());
            }
        }

        try {
            if (!fAdsParams.inneractiveAppId.isEmpty()) {
                InneractiveAdManager.initialize(activity, fAdsParams.inneractiveAppId);
            }
        } catch (Exception p) {
        }

        try {
            // The privacy block runs when GDPR applies or is unknown (null). An explicit false
            // skips it, including the stored US privacy string.
            if (isGDPRApplicable() == null || isGDPRApplicable()) {

                // Example: ccpaApply true and ccpaOptOut false gives "1YNN", and ccpaOptOut true
                // gives "1YYN". With neither flag set the string stays "1---". consentChanged
                // builds the string by the same rule.
                String uSPrivacyString = "1---";
                if(fAdsParams.ccpaApply || fAdsParams.ccpaOptOut) {
                    uSPrivacyString = "1Y"+(fAdsParams.ccpaOptOut ? "Y" : "N")+"N";
                }

                FAdsUtils.storeCommonString(activity, "IABUSPrivacy_String", uSPrivacyString);

                InneractiveAdManager.setGdprConsentString("1");
                AdRegistration.setCMPFlavor(AdRegistration.CMPFlavor.MOPUB_CMP);

                try {
                    Map<String, String> ccpaMap = new HashMap<>();
                    ccpaMap.put("us_privacy", uSPrivacyString);

                    Map<String, Object> privacyData = new HashMap<>();
                    privacyData.put("ccpa", ccpaMap);

                    VASAds.setPrivacyData(privacyData);
                } catch (Exception tr) {
                }

                try {
                    if (mPersonalInfoManager != null) {
                        // The Yandex consent mirrors MoPub's answer on whether personal
                        // information can be collected.
                        Boolean canCollect = mPersonalInfoManager.canCollectPersonalInformation();
                        MobileAds.setUserConsent(canCollect);
                    }
                } catch (NoClassDefFoundError ye) {
                    FAdsUtils.writeLogs("Yandex init error: " + ye.getLocalizedMessage());
                } catch (Throwable t) {
                    FAdsUtils.writeLogs("Yandex init error: " + t.getLocalizedMessage());
                }
            }

        } catch (Exception k) {
        }

        FAdsLogger.storeLog(FAdsState.INITIALIZATION_THIRDPARTY, "1");

        // Marked before the ad units are created. From here on, grantConsent skips this method and
        // relies on consentChanged to refresh them.
        wasInit = true;

        // Opt-out is pushed to every network as a denial. denyConsent does nothing if no ad
        // wrapper has an activity.
        if(fAdsParams.ccpaOptOut) {
            denyConsent();
        }

        if (activity == null) {
            return;
        }

        // A banner requested before initialization is shown now, with the stored placement and
        // tag.
        if (isNeedShowBanner) {
            bannerShow(activity, placement, tag);
        }

        if (interstitialEnabled) {
            initInterstitial(activity);
        }

        // Rewarded video is both created and asked to load.
        if (rewardedEnabled) {
            initRewarded(activity);
            rewardedNeed();
        }
    }

    /**
     * Takes the activity from the ad wrappers in the order banner, interstitial, rewarded, and
     * returns null when none exists or none has an activity. Lifecycle forwarding, denyConsent,
     * setCCPAApply and the AppLovin log setting all depend on this choice.
     */
    private Activity getCurrentActivity() {
        if ((banner != null) && (banner.getCurrentActivity() != null)) {
            return banner.getCurrentActivity();
        } else if ((mInterstitial != null) && (mInterstitial.getCurrentActivity() != null)) {
            return mInterstitial.getCurrentActivity();
        } else if ((rewardedVideo != null) && (rewardedVideo.getCurrentActivity() != null)) {
            return rewardedVideo.getCurrentActivity();
        }

        return null;
    }

    /**
     * Hooks the Application's activity callbacks. It forwards resume, pause and stop of the
     * current ad activity and tears everything down when all tracked activities are gone.
     */
    private void registerLifecycleListener(final Activity activity) {
        if (activity == null) {
            return;
        }
        if (lifecycleCallback != null) {
            return;
        }
        lifecycleCallback = new Application.ActivityLifecycleCallbacks() {

            // Starts at 1 to count the activity that registers the callback, whose
            // onActivityCreated has already passed. Example: A registers (1), B is created (2), B
            // is destroyed (1), and destroying A (0) triggers onDestroy.
            private int countOfActivity = 1;

            @Override
            public void onActivityCreated(Activity act, Bundle bundle) {
                countOfActivity++;
                FAdsUtils.writeLogs("activity created: " + act.getClass().getName());
                // Only the activity the ad wrappers currently use gets network monitoring and
                // resume, pause and stop handling; other activities are only logged.
                if (act.equals(getCurrentActivity())) {
                    FAdsNetworkManager.registerNetworkManager(act);
                }
            }

            @Override
            public void onActivityStarted(Activity act) {
                FAdsUtils.writeLogs("activity started: " + act.getClass().getName());
            }

            @Override
            public void onActivityResumed(Activity act) {
                FAdsUtils.writeLogs("activity resumed: " + act.getClass().getName());
                if (act.equals(getCurrentActivity())) {
                    onResume(act);
                }
            }

            @Override
            public void onActivityPaused(Activity act) {
                FAdsUtils.writeLogs("activity paused: " + act.getClass().getName());
                if (act.equals(getCurrentActivity())) {
                    onPause();
                }
            }

            @Override
            public void onActivityStopped(Activity act) {
                FAdsUtils.writeLogs("activity stopped: " + act.getClass().getName());
                if (act.equals(getCurrentActivity())) {
                    onStop();
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity act, Bundle bundle) {

            }

            @Override
            public void onActivityDestroyed(Activity act) {
                countOfActivity--;
                FAdsUtils.writeLogs("activity destroyed: " + act.getClass().getName());
                FAdsUtils.writeLogs("activity count: " + countOfActivity);

                // Teardown happens when the count reaches zero, and the last destroyed activity is
                // passed to unregister and onDestroy.
                if (countOfActivity <= 0) {
                    FAdsNetworkManager.unregisterNetworkManager(act);
                    onDestroy(act);
                }
            }
        };

        activity.getApplication().registerActivityLifecycleCallbacks(lifecycleCallback);
    }

    /**
     * fadsParams is the raw config string and fAdsParams the parsed object. A null or empty string
     * falls back to the config cached by an earlier call. A parsed config not marked init stops
     * here; otherwise a config supplied by the caller is cached and initialize is posted to the UI
     * thread.
     */
    protected void initializeConfig(final Activity activity, String fadsParams, String forceNetworksPref) {

        boolean useDefaultConfig = false;
        if ((fadsParams == null) || fadsParams.isEmpty()) {
            useDefaultConfig = true;
        }

        if (useDefaultConfig) {
            fadsParams = FAdsUtils.readFromFile(activity);
        }

        // Screen type is detected only if setTablet wasn't called, so an explicit value wins and
        // drives the banner size below.
        if (tablet == null) {
            setTablet(FAdsObject.isTabletScreen(activity));
        }

        FAdsUtils.clearConsentValues(activity);

        FAdsUtils.getDensity(activity);

        FAdsUtils.initParams(fAdsParams, fadsParams, forceNetworksPref);

        initBannerMaxSize(activity);

        if (fAdsParams == null) {
            FAdsUtils.writeLogsForce("Default config file not found");
            FAdsLogger.storeLog(FAdsState.INITIALIZATION_CONFIG, "defconf_not_found");
            return;
        }

        if (!fAdsParams.isInit()) {
            FAdsUtils.writeLogsForce("Default config file corrupted");
            FAdsLogger.storeLog(FAdsState.INITIALIZATION_CONFIG, "defconf_corrupted");
            return;
        }

        // Only a config passed in by the caller is written back; a config read from the cache
        // isn't rewritten.
        if (!useDefaultConfig) {
            FAdsUtils.writeToFile(activity, fadsParams, forceNetworksPref);
        }

        // Records whether the cached config or the caller's config was used.
        FAdsLogger.storeLog(FAdsState.INITIALIZATION_CONFIG, useDefaultConfig ? "cache" : "remote");

        FAdsUtils.runOnUiThread(getHandler(), new Runnable() {
            @Override
            public void run() {
                initialize(activity);
            }
        });
    }

    /**
     * Sets 728x90 on tablets and 320x50 otherwise. With the screen type unknown the size is left
     * as it was, which is null on a fresh FAdsParams.
     */
    private void initBannerMaxSize(Activity activity) {
        if (tablet == null) {
            return;
        }
        if (tablet) {
            fAdsParams.fAdsBannerSize = new FAdsBannerSize(activity, 728, 90);
        } else {
            fAdsParams.fAdsBannerSize = new FAdsBannerSize(activity, 320, 50);
        }
    }

    /**
     * Creates the banner on the first call and refreshes its settings on later ones. Checks run in
     * order: MoPub init, ad unit, consent. In both cases the container is reattached to this
     * activity, and a load is requested only if the banner allows it.
     */
    private void initBanner(final Activity activity) {

        if (!MoPub.isSdkInitialized()) {
            FAdsUtils.writeLogs("banner can't be init. module didn't init");
            FAdsLogger.storeLog(FAdsState.INITIALIZATION_BANNER, "fads_not_init");
            return;
        }

        if (fAdsParams.adUnitBanner.isEmpty()) {
            FAdsUtils.writeLogs("banner can't be init. adUnit is empty");
            FAdsLogger.storeLog(FAdsState.INITIALIZATION_BANNER, "no_adunit");
            return;
        }

        if (!isCanInit()) {
            FAdsUtils.writeLogs("banner can't be init. consent isn't granted");
            FAdsLogger.storeLog(FAdsState.INITIALIZATION_BANNER, "no_consent");
            return;
        }

        FAdsUtils.writeLogs("banner init called");

        // An existing container is detached from its old parent, so that addFrameLayout can place
        // it on the given activity.
        if (frameLayout == null) {
            FAdsUtils.writeLogs("create layout");
            frameLayout = new FrameLayout(activity);
        } else {
            removeFrameLayout();
        }

        addFrameLayout(activity);

        if (banner == null) {
            FAdsUtils.writeLogs("create banner");
            // The container is emptied before the first banner is built into it.
            frameLayout.removeAllViews();
            banner = new PreCachedBanner(activity, frameLayout, fAdsParams, listener);
            banner.setActive(bannerEnabled);
            banner.loadBannerIfAllowed();
        } else {
            banner.setActive(bannerEnabled);
            banner.setAdUnitId(fAdsParams.adUnitBanner);
            banner.setPrecacheDelays(fAdsParams.bannerDelayLoad, fAdsParams.bannerShowTime);
            banner.loadBannerIfAllowed();
        }
        FAdsLogger.storeLog(FAdsState.INITIALIZATION_BANNER, "1");
    }

    /**
     * isNeedShowBanner is set before any check, so a show asked for too early is replayed by
     * initAllInternalThings.
     */
    protected void bannerShow(final Activity activity, final @Nullable String placement, final @Nullable String tag) {
        this.isNeedShowBanner = true;

        if (!MoPub.isSdkInitialized()) {
            FAdsUtils.writeLogs("banner can't be added. module didn't init");
            FAdsLogger.storeLog(FAdsState.SHOW_BANNER, "fads_not_init");
            return;
        }

        if (!bannerEnabled && !isNeedShowBanner) {
            FAdsUtils.writeLogs("banner can't be added. module disabled");
            FAdsLogger.storeLog(FAdsState.SHOW_BANNER, "fads_disabled");
            return;
        }

        if (fAdsParams.adUnitBanner.isEmpty()) {
            FAdsUtils.writeLogs("banner can't be added. adUnit is empty");
            FAdsLogger.storeLog(FAdsState.SHOW_BANNER, "no_adunit");
            return;
        }

        FAdsUtils.writeLogs("banner show called");

        // Without a listener nothing is shown, and only the failure state is logged.
        if (listener != null) {
            bannerShowInternal(activity);

            if (banner != null) {

                banner.setPlacement(placement);
                banner.setAnalyticsTag(tag);

                // Height comes from the configured maximum size, and width is replaced by the
                // loaded ad's width when that is positive. Example: a phone size of 320x50 and an
                // ad 300 wide reports 300x50 to the listener.
                int h = fAdsParams.fAdsBannerSize.getBannerHeightDp();
                int w = fAdsParams.fAdsBannerSize.getBannerWidthDp();

                if (banner.getCurrentBanner().getAdWidth() > 0) {
                    w = banner.getCurrentBanner().getAdWidth();
                }
                listener.FAdsBannerPosition(banner.getCurrentBanner(), w, h);
                FAdsLogger.storeLog(FAdsState.SHOW_BANNER, "1");
            }

        } else {
            FAdsLogger.storeLog(FAdsState.SHOW_BANNER, "acitity_null");
        }
    }

    /**
     * Clears the pending-show flag even before init, so a later initAllInternalThings won't show
     * the banner.
     */
    protected void bannerHide() {
        this.isNeedShowBanner = false;

        if (!MoPub.isSdkInitialized()) {
            return;
        }

        FAdsUtils.writeLogs("banner hide called");
        bannerHideInternal();
    }

    /**
     * Makes sure the banner and container exist and sit on the given activity, then shows and
     * resumes the banner. If the banner was last used on another activity, the container is moved
     * to this one.
     */
    private void bannerShowInternal(final Activity activity) {

        if ((banner == null) || (frameLayout == null)) {
            initBanner(activity);
        }

        if (frameLayout != null) {
            if ((frameLayout.getParent() == null)) {
                addFrameLayout(activity);
            }
        }

        if (banner != null) {
            if ((banner.getCurrentActivity() != null) && (!banner.getCurrentActivity().equals(activity))) {
                removeFrameLayout();
                addFrameLayout(activity);
            }

            banner.setCurrentActivity(activity);
            banner.setAdUnitId(fAdsParams.adUnitBanner);

            banner.setVisibility(View.VISIBLE);
            banner.onResume();
        }

    }

    /**
     * INVISIBLE keeps the banner in the layout and loaded; it only stops being drawn.
     */
    private void bannerHideInternal() {
        if (banner != null) {
            banner.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Arguments are seconds and are stored as milliseconds. A show time of 5 s or less forces the
     * load delay to 15 s; otherwise a load delay of 0.1 s or less becomes 5 s. Example: (0, 3)
     * stores 15000 and 3000, (0, 20) stores 5000 and 20000, and (2, 20) stores 2000 and 20000.
     */
    protected void setPrecacheDelays(float delayBeforeLoad, float delayBeforeShow) {
        if (delayBeforeShow <= 5) {
            delayBeforeLoad = 15;
        } else if (delayBeforeLoad <= 0.1) {
            delayBeforeLoad = 5;
        }

        fAdsParams.bannerDelayLoad = (long) (delayBeforeLoad * 1000);
        fAdsParams.bannerShowTime = (long) (delayBeforeShow * 1000);

        if (banner != null) {
            banner.setPrecacheDelays(fAdsParams.bannerDelayLoad, fAdsParams.bannerShowTime);
        }
    }

    /**
     * Enabling acts only on a false-to-true change, so repeated enables don't rebuild the banner.
     * Disabling always tears it down, even when it was already disabled.
     */
    protected void fadsEnableBanner(Activity activity, boolean isEnable) {
        if ((!bannerEnabled) && (isEnable)) {
            bannerEnabled = isEnable;
            initBanner(activity);
        } else if (!isEnable) {
            bannerEnabled = isEnable;
            unsubscribeBanner();
        }
    }

    protected void fadsEnableInterstitial(Activity activity, boolean isEnable) {
        if ((!interstitialEnabled) && (isEnable)) {
            interstitialEnabled = isEnable;
            initInterstitial(activity);
        } else if (!isEnable) {
            interstitialEnabled = isEnable;
            unsubscribeInterstitial();
        }
    }

    /**
     * Enabling rewarded also requests the first load.
     */
    protected void fadsEnableRewarded(Activity activity, boolean isEnable) {
        if ((!rewardedEnabled) && (isEnable)) {
            rewardedEnabled = isEnable;
            initRewarded(activity);
            rewardedNeed();
        } else if (!isEnable) {
            rewardedEnabled = isEnable;
            unsubscribeRewarded();
        }
    }

    /**
     * Converts seconds to milliseconds, so 1.5 becomes 1500. These are the minimum gaps
     * isInterstitialReady enforces after an interstitial or a rewarded ad.
     */
    protected void setInterstitialDelays(float interstitialDelaySec, float rewardedDelaySec) {
        fAdsParams.delayInterstitial = (long) (interstitialDelaySec * 1000);
        fAdsParams.delayRewarded = (long) (rewardedDelaySec * 1000);
    }

    /**
     * An interstitial with the same ad unit is reused. One with a different ad unit is destroyed
     * before the init and ad unit checks, so if a later check fails there is no interstitial at
     * all.
     */
    private void initInterstitial(final Activity activity) {

        if (!isCanInit()) {
            FAdsUtils.writeLogs("interstitial can't be init. consent isn't granted");
            FAdsLogger.storeLog(FAdsState.INITIALIZATION_INTERSTITIAL, "no_consent");
            return;
        }

        if ((mInterstitial != null) && mInterstitial.getAdUnit().equals(fAdsParams.adUnitInterstitial)) {
            FAdsUtils.writeLogs("interstitial already initialized");
            mInterstitial.setActive(active);
            FAdsLogger.storeLog(FAdsState.INITIALIZATION_INTERSTITIAL, "int_already_init");
            return;
        }

        if (mInterstitial != null) {
            mInterstitial.setActive(false);
            mInterstitial.destroy();
            mInterstitial = null;
        }

        if (!MoPub.isSdkInitialized()) {
            FAdsUtils.writeLogs("interstitial can't be init. module didn't init");
            FAdsLogger.storeLog(FAdsState.INITIALIZATION_INTERSTITIAL, "fads_not_init");
            return;
        }

        if (fAdsParams.adUnitInterstitial.isEmpty()) {
            FAdsUtils.writeLogs("interstitial can't be init. adUnit is empty");
            FAdsLogger.storeLog(FAdsState.INITIALIZATION_INTERSTITIAL, "no_adunit");
            return;
        }

        FAdsUtils.writeLogs("interstitial init called");

        mInterstitial = new Interstitial(activity, fAdsParams, listener);
        FAdsLogger.storeLog(FAdsState.INITIALIZATION_INTERSTITIAL, "1");
    }

    /**
     * Returns a FadsCommonKeys ready state. It checks in order: MoPub init, wrapper present,
     * enabled, ad unit, loaded, interstitial delay, rewarded still open, rewarded delay, and the
     * first failing check decides the result. Example: delayInterstitial 1000 with the last
     * interstitial 400 ms ago gives READY_STATE_SKIP_BY_DELAY.
     */
    protected int isInterstitialReady() {

        long time = System.currentTimeMillis();
        HashMap<String, String> metrics = new HashMap<>();

        if (!MoPub.isSdkInitialized()) {
            FAdsUtils.writeLogs("interstitial can't be shown. module didn't init");
            FAdsLogger.storeLog(FAdsState.SHOW_INTERSTITIAL, "fads_not_init");
            return FadsCommonKeys.READY_STATE_NOT_ENABLED;
        }

        if (mInterstitial == null) {
            FAdsUtils.writeLogs("interstitial can't be shown. interstitial didn't initialize");

            if ((frameLayout != null) && (frameLayout.getContext() != null)) {
                metrics.put("connection", FAdsConnectivity.getConnectionName(frameLayout.getContext(), false));
            }
            FAdsLogger.storeLog(FAdsState.SHOW_INTERSTITIAL, "int_not_init");
            return FadsCommonKeys.READY_STATE_NOT_ENABLED;
        }

        if (!interstitialEnabled) {
            FAdsUtils.writeLogs("interstitial can't be shown. module disabled");
            FAdsLogger.storeLog(FAdsState.SHOW_INTERSTITIAL, "fads_disabled");
            return FadsCommonKeys.READY_STATE_NOT_ENABLED;
        }

        if (fAdsParams.adUnitInterstitial.isEmpty()) {
            FAdsUtils.writeLogs("interstitial can't be show. adUnit is empty");
            FAdsLogger.storeLog(FAdsState.SHOW_INTERSTITIAL, "no_adunit");
            return FadsCommonKeys.READY_STATE_NOT_ENABLED;
        }

        // An ad that hasn't loaded yet returns NOT_CACHED before any delay is considered.
        if (!mInterstitial.isLoad()) {

            if ((frameLayout != null) && (frameLayout.getContext() != null)) {
                metrics.put("connection", FAdsConnectivity.getConnectionName(frameLayout.getContext(), false));
            }
            FAdsLogger.storeLog(FAdsState.SHOW_INTERSTITIAL, "needed");
            return FadsCommonKeys.READY_STATE_NOT_CACHED;
        }

        if ((time - mInterstitial.getTimeStampInterstitial()) < fAdsParams.delayInterstitial) {
            metrics.put("time", "" + ((time - mInterstitial.getTimeStampInterstitial()) / 1000));
            FAdsUtils.writeLogs("interstitial skip by inter delay", metrics);
            FAdsLogger.storeLog(FAdsState.SHOW_INTERSTITIAL, "int_skip_int");
            return FadsCommonKeys.READY_STATE_SKIP_BY_DELAY;
        }

        // While a rewarded ad hasn't closed, interstitials are blocked regardless of the delays.
        if ((rewardedVideo != null) && (!rewardedVideo.isRewardedClosed())) {
            metrics.put("time", "" + ((time - rewardedVideo.getTimeStampRewarded()) / 1000));
            FAdsUtils.writeLogs("interstitial skip by rewarded delay", metrics);
            FAdsLogger.storeLog(FAdsState.SHOW_INTERSTITIAL, "int_skip_rwrd");
            return FadsCommonKeys.READY_STATE_SKIP_BY_REWARDED_DELAY;
        }

        // After the rewarded ad closes, interstitials wait delayRewarded ms from the rewarded
        // timestamp.
        if ((rewardedVideo != null) && (((time - rewardedVideo.getTimeStampRewarded()) < fAdsParams.delayRewarded))) {
            metrics.put("time", "" + ((time - rewardedVideo.getTimeStampRewarded()) / 1000));
            FAdsUtils.writeLogs("interstitial skip by rewarded delay", metrics);
            FAdsLogger.storeLog(FAdsState.SHOW_INTERSTITIAL, "int_skip_rwrd");
            return FadsCommonKeys.READY_STATE_SKIP_BY_REWARDED_DELAY;
        }

        if (mInterstitial.isLoad()) {
            FAdsUtils.writeLogs("interstitial show called");
            FAdsLogger.storeLog(FAdsState.SHOW_INTERSTITIAL, "1");
            return FadsCommonKeys.READY_STATE_LOADED;
        }

        return FadsCommonKeys.READY_STATE_NOT_CACHED;
    }

    /**
     * Shows only a loaded interstitial. The delay and rewarded checks live in isInterstitialReady
     * and aren't repeated here.
     */
    protected void interstitialShow(@Nullable String placement, @Nullable String tag) {
        if ((mInterstitial != null) && mInterstitial.isLoad()) {
            mInterstitial.setPlacement(placement);
            mInterstitial.setAnalyticsTag(tag);
            mInterstitial.show();
            FAdsLogger.storeLog(FAdsState.SHOW_INTERSTITIAL, "1");
        } else {
            FAdsLogger.storeLog(FAdsState.SHOW_INTERSTITIAL, "0");
        }
    }

    /**
     * Reuses an existing rewarded wrapper and only updates its ad unit, or builds a new one.
     * Either way, its active state follows the module switch.
     */
    private void initRewarded(Activity activity) {

        if (!MoPub.isSdkInitialized()) {
            FAdsUtils.writeLogs("rewarded can't be init. module didn't init");
            FAdsLogger.storeLog(FAdsState.INITIALIZATION_REWARDED, "fads_not_init");
            return;
        }

        if (fAdsParams.adUnitRewarded.isEmpty()) {
            FAdsUtils.writeLogs("rewarded can't be init. adUnit is empty");
            FAdsLogger.storeLog(FAdsState.INITIALIZATION_REWARDED, "no_adunit");
            return;
        }

        if (!isCanInit()) {
            FAdsUtils.writeLogs("rewarded can't be init. consent isn't granted");
            FAdsLogger.storeLog(FAdsState.INITIALIZATION_REWARDED, "no_consent");
            return;
        }

        if (rewardedVideo != null) {
            rewardedVideo.setAdUnitId(fAdsParams.adUnitRewarded);
        } else {
            FAdsUtils.writeLogs("rewarded init called");
            rewardedVideo = new RewardedVideo(activity, fAdsParams, listener);
        }
        rewardedVideo.setActive(active);
        FAdsLogger.storeLog(FAdsState.INITIALIZATION_REWARDED, "1");

    }

    /**
     * Loads only while rewarded is enabled and a wrapper exists; it is called after each
     * initRewarded.
     */
    private void rewardedNeed() {
        if (rewardedEnabled) {
            if (rewardedVideo == null) {
                return;
            }
            FAdsUtils.writeLogs("rewarded load called");
            rewardedVideo.loadRewarded();
        }
    }

    /**
     * Returns a FadsCommonKeys ready state. Unlike the later checks, an uninitialized MoPub yields
     * READY_STATE_NOT_CACHED rather than READY_STATE_NOT_ENABLED.
     */
    protected int isRewardedReady() {
        if (!MoPub.isSdkInitialized()) {
            FAdsUtils.writeLogs("rewarded can't be shown. module didn't init");
            FAdsLogger.storeLog(FAdsState.SHOW_REWARDED, "fads_not_init");
            return FadsCommonKeys.READY_STATE_NOT_CACHED;
        }

        if (rewardedVideo == null) {
            HashMap<String, String> metrics = new HashMap<>();
            if ((frameLayout != null) && (frameLayout.getContext() != null)) {
                metrics.put("connection", FAdsConnectivity.getConnectionName(frameLayout.getContext(), false));
            }
            FAdsLogger.storeLog(FAdsState.SHOW_REWARDED, "need");
            FAdsLogger.storeLog(FAdsState.SHOW_REWARDED, "rwrd_not_init");
            return FadsCommonKeys.READY_STATE_NOT_ENABLED;
        }

        if (!rewardedEnabled) {
            FAdsUtils.writeLogs("rewarded can't be shown. module disabled");
            FAdsLogger.storeLog(FAdsState.SHOW_REWARDED, "fads_disabled");
            return FadsCommonKeys.READY_STATE_NOT_ENABLED;
        }

        if (fAdsParams.adUnitRewarded.isEmpty()) {
            FAdsUtils.writeLogs("rewarded can't be shown. adUnit is empty");
            FAdsLogger.storeLog(FAdsState.SHOW_REWARDED, "no_adunit");
            return FadsCommonKeys.READY_STATE_NOT_ENABLED;
        }

        if (!rewardedVideo.isRewardedLoaded()) {
            FAdsLogger.storeLog(FAdsState.SHOW_REWARDED, "1");
            return FadsCommonKeys.READY_STATE_NOT_CACHED;
        }

        if (rewardedVideo.isRewardedLoaded()) {
            FAdsLogger.storeLog(FAdsState.SHOW_REWARDED, "1");
            return FadsCommonKeys.READY_STATE_LOADED;
        }

        return FadsCommonKeys.READY_STATE_NOT_ENABLED;
    }

    /**
     * Shows only a loaded rewarded ad and logs "1" or "0" to match.
     */
    protected void rewardedShow(@Nullable String placement, @Nullable String tag) {
        if ((rewardedVideo != null) && rewardedVideo.isRewardedLoaded()) {
            rewardedVideo.showRewarded(placement, tag);
            FAdsLogger.storeLog(FAdsState.SHOW_REWARDED, "1");
        } else {
            FAdsLogger.storeLog(FAdsState.SHOW_REWARDED, "0");
        }
    }

    /**
     * Consent is needed when MoPub isn't initialized or the manager is missing. Otherwise it is
     * needed if MoPub says to show the dialog, if the status is EXPLICIT_NO, or if GDPR applies or
     * is unknown and the status is UNKNOWN or DNT without a cached grant. Example: DNT with
     * consentGranted true gives false, as does UNKNOWN with GDPR explicitly not applying.
     */
    protected boolean isNeedShowConsent() {
        if (!MoPub.isSdkInitialized()) {
            FAdsUtils.writeLogs("module didn't init");
            return true;
        }

        if (mPersonalInfoManager != null) {
            boolean shouldShowConsent = mPersonalInfoManager.shouldShowConsentDialog();
            Boolean isApplicableGDPR = mPersonalInfoManager.gdprApplies();
            ConsentStatus consentStatus = mPersonalInfoManager.getPersonalInfoConsentStatus();

            if (shouldShowConsent ||
                    (consentStatus == ConsentStatus.EXPLICIT_NO) ||
                    ((consentStatus == ConsentStatus.UNKNOWN) || ((consentStatus == ConsentStatus.DNT) && !consentGranted)) &&
                            (isApplicableGDPR == null || isApplicableGDPR)) {
                return true;
            }
            return false;
        }

        return true;
    }

    /**
     * With no manager yet, this reports that the dialog should be shown.
     */
    private boolean shouldShowConsentDialog() {
        return mPersonalInfoManager != null ? mPersonalInfoManager.shouldShowConsentDialog() : true;
    }

    /**
     * Shows Ogury's consent prompt. Results and errors are only logged, and a missing Ogury
     * library is caught.
     */
    protected void askOgury(Activity activity) {
        try {
            OguryChoiceManager.ask(activity,
                    new OguryConsentListener() {
                        @Override
                        public void onComplete(OguryChoiceManager.Answer answer) {
                            FAdsUtils.writeLogs("Ogury: ConsentManager onComplete");
                        }

                        @Override
                        public void onError(OguryError oguryError) {
                            FAdsUtils.writeLogs("Ogury: ConsentManager onError: " + oguryError);
                        }
                    }
            );
        } catch (NoClassDefFoundError no) {
            FAdsUtils.writeLogs("Ogury: ConsentManager askOgury onError: " + no.getLocalizedMessage());
        } catch (Throwable tr) {
            FAdsUtils.writeLogs("Ogury: ConsentManager askOgury onError: " + tr.getLocalizedMessage());
        }
    }

    /**
     * Consent is applied once MoPub's initialization completed, and the setup that waited for it
     * runs; before that only a flag is kept and onInitComplete grants MoPub consent later.
     */
    protected void grantConsent(Activity activity) {
        // Without the manager, only isNeedInitConsent is set. onInitComplete later grants MoPub
        // consent, but the stored flag and the per-network consents below aren't written on that
        // path.
        if (mPersonalInfoManager != null) {
            isNeedInitConsent = false;
            FAdsUtils.writeLogs("Consent granted");

            grantMoPubConsent();
            consentGranted = true;
            FAdsUtils.storeBool(activity, FAdsUtils.CONSENT_GRANTED, true);
            consentChanged(activity, true);
            // Before the first full setup, this call completes it. After that, consentChanged has
            // already re-created the enabled ad units.
            if (!wasInit) {
                initAllInternalThings(activity);
            }
        } else {
            isNeedInitConsent = true;
            FAdsUtils.writeLogs("Consent can't be init. consent isn't granted, only the flag has been stored");
        }
    }

    /**
     * Needs an activity from an ad wrapper; with none, no network is told. Only network settings
     * change, while the stored CONSENT_GRANTED flag, consentGranted and MoPub consent are left as
     * they are.
     */
    protected void denyConsent() {
        final Activity currentActivity = getCurrentActivity();
        if(currentActivity == null) {
            return;
        }

        consentChanged(currentActivity,false);
    }

    /**
     * Pushes one consent value to each network, each in its own try, so a failing or missing SDK
     * doesn't stop the rest. It then re-initializes the enabled ad units.
     */
    private void consentChanged(Activity activity, boolean consent) {
        try {
            if (consent) {
                HyprMX.INSTANCE.setConsentStatus(com.hyprmx.android.sdk.consent.ConsentStatus.CONSENT_GIVEN);
            } else {
                HyprMX.INSTANCE.setConsentStatus(com.hyprmx.android.sdk.consent.ConsentStatus.CONSENT_DECLINED);
            }
        } catch (Exception hyp) {
        }

        try {
            MyTargetPrivacy.setUserConsent(consent);
        } catch (Exception my) {
        }

        try {
            if(!fAdsParams.inneractiveAppId.isEmpty()) {
                InneractiveAdManager.setGdprConsent(consent);
            }
        } catch (Exception in) {
        }

        try {
            AppLovinPrivacySettings.setHasUserConsent(consent, activity);
        } catch (Exception ax) {
        }

        // privacyData is rebuilt on each call, so a denial adds collectionMode "DoNotCollect" and
        // a grant leaves the key out. The US privacy string follows the same rule as in
        // initAllInternalThings.
        try {
            String uSPrivacyString = "1---";
            if(fAdsParams.ccpaApply || fAdsParams.ccpaOptOut) {
                uSPrivacyString = "1Y"+(fAdsParams.ccpaOptOut ? "Y" : "N")+"N";
            }

            Map<String, String> gdprMap = new HashMap<>();
            gdprMap.put("iab", "1");
            Map<String, Object> consentMap = new HashMap<>();
            consentMap.put("consentMap", gdprMap);

            Map<String, String> ccpaMap = new HashMap<>();
            ccpaMap.put("us_privacy", uSPrivacyString);

            Map<String, Object> privacyData = new HashMap<>();
            if(!consent) {
                privacyData.put("collectionMode", "DoNotCollect");
            } else {
                if(privacyData.containsKey("collectionMode")) {
                    privacyData.remove("collectionMode");
                }
            }

            privacyData.put("gdpr", consentMap);
            privacyData.put("ccpa", ccpaMap);

            VASAds.setPrivacyData(privacyData);
        } catch (Exception tr) {
        }

        try {
            if (consent) {
                AdRegistration.setConsentStatus(AdRegistration.ConsentStatus.EXPLICIT_YES);
            } else {
                AdRegistration.setConsentStatus(AdRegistration.ConsentStatus.EXPLICIT_NO);
            }
        } catch (Exception am) {
        }

        try {
            MobileAds.setUserConsent(consent);
        } catch (NoClassDefFoundError no) {
            FAdsUtils.writeLogs("Yandex setUserConsent error: " + no.getLocalizedMessage());
        } catch (Throwable tr) {
            FAdsUtils.writeLogs("Yandex setUserConsent error: " + tr.getLocalizedMessage());
        }

        // After the networks are updated, the enabled ad units are re-initialized;
        // initInterstitial reuses an interstitial that has the same ad unit.
        lazyInitializationBanner(activity);

        if (interstitialEnabled) {
            initInterstitial(activity);
        }

        if (rewardedEnabled) {
            initRewarded(activity);
            rewardedNeed();
        }
    }

    /**
     * The flag is read only when initialize runs, so it affects the next initialization.
     */
    public void preInitializationNetworks(boolean isPreInitializationNetworksEnable) {
        this.isPreInitializationNetworksEnable = isPreInitializationNetworksEnable;
    }

    /**
     * Null while MoPub's manager is unavailable; the callers in this class treat null as
     * "applies".
     */
    @Nullable
    protected Boolean isGDPRApplicable() {

        if (mPersonalInfoManager != null) {
            return mPersonalInfoManager.gdprApplies();
        }
        return null;
    }

    /**
     * Reports UNKNOWN when the manager isn't available.
     */
    private String currentConsentStatus() {
        if (mPersonalInfoManager != null) {
            return mPersonalInfoManager.getPersonalInfoConsentStatus().name();
        }
        return ConsentStatus.UNKNOWN.name();
    }

    protected boolean isInit() {

        return MoPub.isSdkInitialized();
    }

    protected boolean isLogEnabled() {
        return fAdsParams != null ? fAdsParams.log : false;
    }

    /**
     * Also updates the parsed params. The banner size changes only on the next initBannerMaxSize
     * call in initializeConfig.
     */
    protected void setTablet(Boolean tablet) {
        this.tablet = tablet;
        if (fAdsParams != null) {
            fAdsParams.isTablet = this.tablet;
        }
    }

    /**
     * Created lazily on the main looper, and every post in this class goes through this one
     * instance.
     */
    protected Handler getHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }

        return handler;
    }

    /**
     * Releases the interstitial, banner, container, persistence, lifecycle callbacks and
     * impression listener, each in its own try so one failure doesn't skip the rest. The
     * Inneractive SDK is destroyed only when the activity is finishing.
     */
    protected void onDestroy(Activity activity) {

        try {
            if (mInterstitial != null) {
                mInterstitial.setActive(false);
                mInterstitial.destroy();
            }
            mInterstitial = null;
        } catch (Exception i) {
        }

        try {
            if (banner != null) {
                banner.destroy();
            }
            banner = null;
        } catch (Exception b) {
        }

        removeFrameLayout();

        frameLayout = null;

        try {
            FAdsUtils.cleanPersistenceStorage(activity);
        } catch (Exception s) {
        }

        try {
            if (lifecycleCallback != null) {
                activity.getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallback);
                lifecycleCallback = null;
            }
        } catch (Exception i) {
        }

        try {
            if ((activity != null) && activity.isFinishing()) {
                InneractiveAdManager.destroy();
            }
        } catch (Exception i) {
        }

        try {
            if (mImpressionListener != null) {
                ImpressionsEmitter.removeListener(mImpressionListener);
                mImpressionListener = null;
            }
        } catch (Exception d) {
        }

        FAdsUtils.writeLogs("FAds destroyed");

        destroyed = true;
    }

    /**
     * The rewarded wrapper gets the new activity even while the module is inactive; the other
     * wrappers are reactivated only while it is active.
     */
    protected void onResume(Activity activity) {
        if (rewardedVideo != null) {
            rewardedVideo.setActivity(activity);
        }

        if (!active) {
            return;
        }

        if (banner != null) {
            banner.onResume();
        }
        if (mInterstitial != null) {
            mInterstitial.setActive(true);
        }
        if (rewardedVideo != null) {
            rewardedVideo.setActive(true);
        }

    }

    /**
     * Pausing affects only the banner; onStop deactivates the interstitial and rewarded wrappers.
     */
    protected void onPause() {
        if (banner != null) {
            banner.onPause();
        }
    }

    protected void onStop() {
        if (mInterstitial != null) {
            mInterstitial.setActive(false);
        }
        if (rewardedVideo != null) {
            rewardedVideo.setActive(false);
        }
    }

    /**
     * Adds the container over the activity's content at full size. A container already attached
     * elsewhere is left in place, so callers detach it first with removeFrameLayout. Exceptions
     * are swallowed.
     */
    private void addFrameLayout(Activity activity) {
        try {
            if (frameLayout.getParent() == null) {
                activity.addContentView(frameLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        } catch (Exception p) {
        }
    }

    /**
     * Detaches the container from whatever parent holds it; a null or detached container needs no
     * work.
     */
    private void removeFrameLayout() {
        try {
            if ((frameLayout != null) && (frameLayout.getParent() != null)) {
                ((ViewGroup) frameLayout.getParent()).removeView(frameLayout);
            }
        } catch (Exception p) {
        }
    }

    /**
     * Null until MoPub is initialized. After that it is the size chosen by initBannerMaxSize,
     * which is itself null if the screen type was never known.
     */
    protected FAdsBannerSize getBannerMaxSize() {
        return isInit() && (fAdsParams != null) ? fAdsParams.fAdsBannerSize : null;
    }

    protected String getLogStackTrace() {
        return FAdsLogger.toJSON();
    }

    /**
     * Hides the banner first, then detaches the container and destroys the banner, so the next
     * enable builds both fresh.
     */
    private void unsubscribeBanner() {
        bannerHide();
        try {
            removeFrameLayout();
            frameLayout = null;
            if (banner != null) {
                banner.destroy();
            }
            banner = null;
            FAdsUtils.writeLogs("bannerUnsubscribe ");
        } catch (Exception b) {
            FAdsUtils.writeLogs("bannerUnsubscribe " + b.getLocalizedMessage());
        }
    }

    private void unsubscribeInterstitial() {
        try {
            if (mInterstitial != null) {
                mInterstitial.destroy();
            }
            mInterstitial = null;
            FAdsUtils.writeLogs("interstitialUnsubscribe ");
        } catch (Exception i) {
            FAdsUtils.writeLogs("interstitialUnsubscribe " + i.getLocalizedMessage());
        }
    }

    /**
     * Deactivates and drops the rewarded wrapper; no destroy method is called on it.
     */
    private void unsubscribeRewarded() {
        try {
            if (rewardedVideo != null) {
                rewardedVideo.setActive(false);
            }
            rewardedVideo = null;
            FAdsUtils.writeLogs("rewardedUnsubscribe ");
        } catch (Exception i) {
            FAdsUtils.writeLogs("rewardedUnsubscribe " + i.getLocalizedMessage());
        }
    }

    /**
     * Without the manager it logs "no_mp" instead of granting.
     */
    private void grantMoPubConsent() {
        if (mPersonalInfoManager != null) {
            FAdsUtils.writeLogs("Consent granted 1");
            mPersonalInfoManager.grantConsent();
            FAdsLogger.storeLog(FAdsState.CONSENT_GRANTED, "1");
        } else {
            FAdsUtils.writeLogs("Consent granted no_mp");
            FAdsLogger.storeLog(FAdsState.CONSENT_GRANTED, "no_mp");
        }
    }

    //lazy initialization
    private void lazyInitializationBanner(Activity activity) {
        // Called from onInitComplete and consentChanged; it does nothing unless the banner is
        // enabled and an activity is given.
        if (bannerEnabled) {
            FAdsUtils.writeLogs("FAds initilization banner, flag bannerEnabled: " + bannerEnabled + " activity: " + activity);
            if (activity != null) {
                initBanner(activity);
            }
        }
    }

    /**
     * Parsed configuration. delayInterstitial, delayRewarded, bannerDelayLoad and bannerShowTime
     * hold milliseconds, as the setters above store them.
     */
    static class FAdsParams {

        boolean init;
        boolean log;

        boolean isTablet;
        FAdsBannerSize fAdsBannerSize;

        String adUnitBanner = "";
        String adUnitInterstitial = "";
        String adUnitRewarded = "";
        String pubNativeAppId = "";
        String inneractiveAppId = "";
        String verizonSiteId = "";
        String oguryAppId = "";

        long amazonDelay = 20000;
        long delayInterstitial = 1000;
        long delayRewarded = 1000;
        long bannerDelayLoad = 5000;
        long bannerShowTime = 15000;

        boolean bannerShowTimeExt = false;

        String amazonAppKey = "";
        String amazonBannerSlotUUID = "";
        String amazonInterstitialSlotUUID = "";
        boolean amazonTest = false;
        boolean amazonIsStatic = true;

        /**
         * A threshold of 0 turns off the matching slow-timing event in onInitComplete's event
         * sender.
         */
        float bannerLongWaterfall = 0;
        float interstitialLongWaterfall = 0;
        float rewardedLongWaterfall = 0;

        float bannerLongRequest = 0;
        float interstitialLongRequest = 0;
        float rewardedLongRequest = 0;

        long initTimeOutNetworksInitialization = 0;
        /**
         * Per-network settings passed to FadsInitializedNetworks when pre-initialization is
         * enabled; the field is final, so the map instance is kept and only its contents change.
         */
        final HashMap<String, Map<String, String>> initializationNetworks = new HashMap<>();

        /**
         * Opt-out drives the Google rdp flag, the Facebook options and a consent denial, while
         * apply only changes the US privacy string.
         */
        boolean ccpaOptOut = false;
        boolean ccpaApply = false;

        long[] bannerRequestDelay = null;
        long[] interstitialRequestDelay = null;
        long[] rewardedRequestDelay = null;

        /**
         * initializeConfig treats a false value as a corrupted config and stops.
         */
        boolean isInit() {
            return init;
        }

        void setInit(boolean init) {
            this.init = init;
        }
    }

}
