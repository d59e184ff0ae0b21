package com.almedex.fads;

import android.app.Activity;

import com.mopub.mobileads.MoPubView;

import java.util.HashMap;

/**
 * Implemented by the host app and set with FAdsObject.setListener before init.
 */
public interface FAdsListener {

    /**
     * An analytics event; service names the only service it is meant for, null for all.
     */
    void FAdsEvent(String eventName, HashMap<String, String> params, String service);

    /**
     * MoPub is initialized.
     *
     * @return the activity that hosts the ads; null stops the rest of the initialization
     */
    Activity FAdsMoPubInitialized(String privacyUrl, String vendorsUrl);

    /**
     * The banner is shown; the host places it. Width and height are in dp.
     */
    void FAdsBannerPosition(MoPubView banner, int width, int height);

    /**
     * The rewarded ad was watched to the end: the user gets the reward.
     */
    void FAdsShouldReward();

    /**
     * Can arrive twice for one shown ad, once for the ad and once from the impression listener.
     */
    void onImpressionCallbackReceived(String json);
}
