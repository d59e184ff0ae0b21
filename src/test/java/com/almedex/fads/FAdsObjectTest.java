/*
 * Drives the FAdsObject facade with one job per test, through HostAppTest's recording listener.
 * Several tests call restartModule partway through to see what a new instance picks up, such as
 * the cached config. The recorder outlives restarts, so listener.initialized and the event counts
 * add up over the whole test. Conditions such as GDPR applying or the network wait flag are set
 * before init, through PersonalInfoManager.forceGdprApplies or reflection on static fields.
 */
package com.almedex.fads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.almedex.FAdsConnectivity;
import com.mopub.common.privacy.PersonalInfoManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * The facade's jobs: init, privacy, consent, pre-initialisation, event filter, state log, the
 * helpers it offers and the activity lifecycle.
 */
public class FAdsObjectTest extends HostAppTest {

    @Test
    public void manualConfigInitialisesAndIsCachedForALaterInit() {
        String config = config("");
        init(config);
        // The first init writes the config to the cache file, which readFromFile returns
        // unchanged.
        assertEquals(1, listener.initialized);
        assertTrue(FAdsObject.isInit());
        assertEquals(config, FAdsUtils.readFromFile(activity));

        restartModule();
        // init(null) has no config of its own, so this second initialisation comes from the file
        // that the first one wrote.
        init(null);
        assertEquals(2, listener.initialized);

        restartModule();
        assertTrue(FAdsObject.clearCache(activity));
        // After clearCache there is no file, so this init(null) does nothing and the count stays
        // at 2.
        init(null);
        assertEquals(2, listener.initialized);
    }

    @Test
    public void configWithoutTheDeviceSectionStopsInit() {
        // The android section has no phone section, so init stops before MoPub and caches nothing,
        // and readFromFile returns "".
        init("{\"android\":{\"log\":1}}");
        assertEquals(0, listener.initialized);
        assertEquals("", FAdsUtils.readFromFile(activity));
    }

    @Test
    public void ccpaFlagsGiveTheUsPrivacyStringAndGadRdp() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // Consent is granted while GDPR is forced on so that init can go on; opt-out is expected
        // to store 1YYN and gad_rdp 1.
        PersonalInfoManager.forceGdprApplies(true);
        FAdsObject.grantConsent(activity);
        FAdsObject.setCCPAOptOut(true);
        init(config(""));
        assertEquals("1YYN", prefs.getString("IABUSPrivacy_String", null));
        assertEquals(1, prefs.getInt("gad_rdp", 0));

        restartModule();
        FAdsObject.grantConsent(activity);
        // With restricted set instead of opt-out, 1YNN is stored and gad_rdp is removed.
        FAdsObject.setCCPARestricted(true);
        init(config(""));
        assertEquals("1YNN", prefs.getString("IABUSPrivacy_String", null));
        assertFalse(prefs.contains("gad_rdp"));
    }

    @Test
    public void consentIsNeededOnlyWhereGdprApplies() {
        init(config(""));
        assertFalse(FAdsObject.isGDPRApplicable());
        assertFalse(FAdsObject.isNeedShowConsent());

        restartModule();
        PersonalInfoManager.forceGdprApplies(true);
        // The interstitial is enabled before init under GDPR, and no request is made until consent
        // is granted; the grant alone then starts it.
        FAdsObject.fadsEnableInterstitial(activity, true);
        init(config(""));
        idle(2);
        assertTrue(FAdsObject.isGDPRApplicable());
        assertTrue(FAdsObject.isNeedShowConsent());
        assertEquals(0, listener.count("ad_interstitial_request"));
        FAdsObject.grantConsent(activity);
        idle(2);
        assertFalse(FAdsObject.isNeedShowConsent());
        assertEquals(1, listener.count("ad_interstitial_request"));

        restartModule();
        // Consent granted before init lets the load start with init, so the count that the
        // recorder carries over reaches 2.
        FAdsObject.grantConsent(activity);
        FAdsObject.fadsEnableInterstitial(activity, true);
        init(config(""));
        idle(2);
        assertFalse(FAdsObject.isNeedShowConsent());
        assertEquals(2, listener.count("ad_interstitial_request"));
    }

    @Test
    public void preInitialisedNetworkMakesMoPubInitWait() {
        // init_delay_sdk of 1.5 holds MoPub init for the listed vungle network: nothing has
        // happened at 1.4 seconds, and init is done by 1.6.
        FAdsObject.preInitializationNetworks(true);
        init(config(",\"configuration_preinitialization\":{\"init_delay_sdk\":1.5,"
                + "\"networks\":[{\"name\":\"vungle\",\"params\":{\"appId\":\"vungle-app\"}}]}"));
        idle(1.4);
        assertEquals(0, listener.initialized);
        idle(0.2);
        assertEquals(1, listener.initialized);

        restartModule();
        FAdsObject.preInitializationNetworks(true);
        // With no networks configured, init does not wait.
        init(config(""));
        assertEquals(2, listener.initialized);

        restartModule();
        // With isNeedWait forced false and a network given empty params, init finishes at once for
        // the third count.
        ReflectionHelpers.setStaticField(FadsInitializedNetworks.class, "isNeedWait", false);
        FAdsObject.preInitializationNetworks(true);
        init(config(",\"configuration_preinitialization\":{\"init_delay_sdk\":1.5,"
                + "\"networks\":[{\"name\":\"vungle\",\"params\":{}}]}"));
        assertEquals(3, listener.initialized);
    }

    @Test
    public void shouldLogEventFollowsFilterEvents() {
        // shouldLogEvent applies the config's filter_events: the wildcard rule denies
        // ad_banner_click for firebase only, and leaves non-matching events alone.
        init(config(",\"filter_events\":[{\"mask\":\"ad_*_click\",\"services_deny\":[\"firebase\"]}]"));
        assertFalse(FAdsObject.shouldLogEvent("ad_banner_click", "firebase"));
        assertTrue(FAdsObject.shouldLogEvent("ad_banner_click", "appsflyer"));
        assertTrue(FAdsObject.shouldLogEvent("ad_banner_cached", "firebase"));
    }

    @Test
    public void logStackTraceKeepsStatesWhenLoggingStateIsOn() {
        // Only with logging_state 1 does the trace hold the MoPub init state record, in the id and
        // r form asserted below.
        init(config(",\"logging_state\":0"));
        assertFalse(FAdsObject.getLogStackTrace().contains("INITIALIZATION_MOPUB"));

        restartModule();
        init(config(",\"logging_state\":1"));
        assertTrue(FAdsObject.getLogStackTrace().contains("{\"id\":\"INITIALIZATION_MOPUB\",\"r\":\"1\"}"));
    }

    @Test
    public void helpersForTheHostApp() {
        // Robolectric's default screen density is 1, so 10 dp maps to 10 px.
        assertEquals(10, FAdsObject.dpToPx(activity, 10));

        // No active network is set by default, so the name is "none".
        assertEquals("none", FAdsObject.getConnectionName(activity));
        NetworkInfo lte = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE,
                TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED);
        // The type and subtype names are set so that getConnectionName has names to lower-case;
        // the facade leaves the subtype out.
        ReflectionHelpers.setField(lte, "mTypeName", "MOBILE");
        ReflectionHelpers.setField(lte, "mSubtypeName", "LTE");
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(lte);
        assertEquals("mobile", FAdsObject.getConnectionName(activity));
        assertEquals("mobile_lte", FAdsConnectivity.getConnectionName(activity, true));

        // clearCache is false when no file exists, true once init has written one, and false again
        // after that.
        assertFalse(FAdsObject.clearCache(activity));
        init(config(""));
        assertTrue(FAdsObject.clearCache(activity));
        assertFalse(FAdsObject.clearCache(activity));

        Context context = RuntimeEnvironment.getApplication();
        assertFalse(FAdsObject.isTabletScreen(context));
        // A smallest width of 800dp is expected to count as a tablet screen.
        RuntimeEnvironment.setQualifiers("sw800dp");
        assertTrue(FAdsObject.isTabletScreen(context));
    }

    @Test
    public void activityLifecyclePausesTheBannerAndTheLastDestroyTearsDown() {
        init(config(""));
        FAdsObject.fadsEnableBanner(activity, true);
        FAdsObject.bannerShow(activity, null, null);
        idle(0);
        assertEquals(1, visibleBanners());
        // Pausing the activity hides the shown banner, and resuming shows it again.
        controller.pause();
        assertEquals(0, visibleBanners());
        controller.resume();
        assertEquals(1, visibleBanners());

        FAds module = FAdsObject.getFAdsInstance();
        // The full pause, stop and destroy of the only activity tears the module down: its
        // destroyed flag is set, getFAdsInstance yields a new object, and the banner max size is
        // null.
        controller.pause().stop().destroy();
        assertTrue(module.destroyed);
        assertNotSame(module, FAdsObject.getFAdsInstance());
        assertNull(FAdsObject.getBannerMaxSize());
    }
}
