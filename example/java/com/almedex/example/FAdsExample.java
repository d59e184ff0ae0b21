/*
 * Runs the ad module once from init to shows inside a Robolectric activity and prints everything
 * the listener is told. The listener is set first so that init's callbacks reach it. The config is
 * read from disk and passed to initializeConfig, and then the main looper is idled so that the
 * module's posted work runs. All three formats are enabled before the banner is shown. The ready
 * statuses are printed before the interstitial and rewarded shows, and the looper is idled again
 * after each group of calls.
 */
package com.almedex.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.almedex.fads.FAdsListener;
import com.almedex.fads.FAdsObject;
import com.mopub.mobileads.MoPubView;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A host app's part, with Robolectric as the Android host: set a listener, initialise the module
 * with the config beside this example, then show a banner, an interstitial and a rewarded ad.
 * Run it with the command in the README; it is no test.
 */
@RunWith(RobolectricTestRunner.class)
public class FAdsExample {

    @Test
    public void run() throws Exception {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FAdsObject.setListener(new FAdsListener() {
            @Override
            public void FAdsEvent(String eventName, HashMap<String, String> params, String service) {
                System.out.println("event " + eventName + " " + params + (service != null ? " for " + service : ""));
            }

            @Override
            public Activity FAdsMoPubInitialized(String privacyUrl, String vendorsUrl) {
                System.out.println("initialized");
                // Returning this activity rather than null lets the rest of the initialization go
                // on, and the module places its ads in it.
                return activity;
            }

            @Override
            public void FAdsBannerPosition(MoPubView banner, int width, int height) {
                System.out.println("banner position " + width + "x" + height);
            }

            @Override
            public void FAdsShouldReward() {
                System.out.println("reward");
            }

            @Override
            public void onImpressionCallbackReceived(String json) {
                System.out.println("impression " + json);
            }
        });
        // Paths.get resolves against the process's working directory, so the example must be
        // started from the directory that holds example/config.json.
        String config = new String(Files.readAllBytes(Paths.get("example/config.json")), StandardCharsets.UTF_8);
        FAdsObject.initializeConfig(activity, null, config);
        runLooper();

        FAdsObject.fadsEnableBanner(activity, true);
        FAdsObject.fadsEnableInterstitial(activity, true);
        FAdsObject.fadsEnableRewarded(activity, true);
        FAdsObject.bannerShow(activity, "main_menu", "level_1");
        runLooper();

        System.out.println("interstitial ready status " + FAdsObject.interstitialReadyStatus());
        System.out.println("rewarded ready status " + FAdsObject.rewardedReadyStatus());
        FAdsObject.interstitialShow("level_end", "level_1");
        FAdsObject.rewardedShow("bonus", "level_1");
        runLooper();

        System.out.println("log " + FAdsObject.getLogStackTrace());
    }

    /**
     * Under Robolectric, posted and delayed main-thread tasks run only when the looper is idled,
     * so each call moves the clock two seconds and runs whatever falls due in that time.
     */
    private static void runLooper() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }
}
