/*
 * Base for the module's Robolectric tests. Each test gets a freshly set-up activity, its
 * ActivityController for lifecycle steps, and one Recorder set as the listener. Tests call init to
 * initialise from a config string, and idle to run the main looper for simulated seconds, because
 * posted and delayed work runs only then. After each test the module is destroyed, and the forced
 * GDPR flag and the state log are reset so that the next test starts from defaults.
 */
package com.almedex.fads;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.mopub.common.privacy.PersonalInfoManager;
import com.mopub.mobileads.MoPubView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * A host app's part: an activity and a listener that records what it is told. Each test starts
 * with a new module, as after the last activity was destroyed.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HostAppTest {
    /**
     * JSON fragment with the three ad unit keys, spliced into a phone section by config() and by
     * tests that build their own configs.
     */
    static final String UNITS = "\"banner_adunit\":\"banner-unit\",\"interstitial_adunit\":\"interstitial-unit\","
            + "\"rewarded_adunit\":\"rewarded-unit\"";

    ActivityController<Activity> controller;
    Activity activity;
    final Recorder listener = new Recorder();

    @Before
    public void startHost() {
        // The static prefs field would otherwise outlive the previous test's activity, so it is
        // reset before the new activity is built.
        FAdsUtils.prefs = null;
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        FAdsObject.setListener(listener);
    }

    @After
    public void stopHost() {
        // Destroying the current instance makes the next test's getFAdsInstance see a new module.
        FAdsObject.getFAdsInstance().onDestroy(activity);
        PersonalInfoManager.forceGdprApplies(false);
        FAdsLogger.setNeedStateLog(false);
    }

    /**
     * A config with the phone's three ad units and the given keys beside them.
     */
    static String config(String keys) {
        // The keys must start with a comma and land beside phone inside android:
        // config(",\"log\":1") gives {"android":{"phone":{units},"log":1}}.
        return "{\"android\":{\"phone\":{" + UNITS + "}" + keys + "}}";
    }

    void init(String config) {
        FAdsObject.initializeConfig(activity, null, config);
        // idle(0) runs the tasks already due without moving the clock, so the work that init
        // posted runs before the test checks anything.
        idle(0);
    }

    /**
     * Tears the module down and sets the listener on the new one.
     */
    void restartModule() {
        FAdsObject.getFAdsInstance().onDestroy(activity);
        // The next init's MoPub-initialized callback has to reach the recorder, so the listener is
        // set again right after the teardown.
        FAdsObject.setListener(listener);
    }

    /**
     * How many of the two banner views in the module's layout show.
     */
    int visibleBanners() {
        // This needs a banner already positioned, because listener.banner stays null until
        // FAdsBannerPosition is called.
        ViewGroup layout = (ViewGroup) listener.banner.getParent();
        int visible = 0;
        for (int i = 0; i < layout.getChildCount(); i++) {
            visible += layout.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        return visible;
    }

    static void idle(double seconds) {
        // Seconds become milliseconds with truncation, so idle(1.9) moves the clock 1900 ms and
        // idle(0.1) moves it 100 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (seconds * 1000)));
    }

    class Recorder implements FAdsListener {
        final List<String> events = new ArrayList<>();
        final Map<String, HashMap<String, String>> params = new HashMap<>();
        final Map<String, String> services = new HashMap<>();
        final List<String> impressions = new ArrayList<>();
        int initialized;
        int rewards;
        MoPubView banner;
        int bannerWidth;
        int bannerHeight;

        @Override
        public void FAdsEvent(String eventName, HashMap<String, String> eventParams, String service) {
            events.add(eventName);
            // The params are copied so that later changes the module makes to the same map cannot
            // alter the record; only the latest params and service are kept for each event name.
            params.put(eventName, eventParams != null ? new HashMap<>(eventParams) : null);
            services.put(eventName, service);
        }

        @Override
        public Activity FAdsMoPubInitialized(String privacyUrl, String vendorsUrl) {
            // Returning the activity rather than null lets initialization go on, and the count
            // shows how many inits reached MoPub.
            initialized++;
            return activity;
        }

        @Override
        public void FAdsBannerPosition(MoPubView banner, int width, int height) {
            this.banner = banner;
            bannerWidth = width;
            bannerHeight = height;
        }

        @Override
        public void FAdsShouldReward() {
            rewards++;
        }

        @Override
        public void onImpressionCallbackReceived(String json) {
            impressions.add(json);
        }

        /**
         * Counts every occurrence since the test began, including events from before
         * restartModule.
         */
        int count(String eventName) {
            return Collections.frequency(events, eventName);
        }
    }
}
