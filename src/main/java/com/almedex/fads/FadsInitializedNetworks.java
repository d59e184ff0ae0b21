/*
 * Starts the AdColony, Vungle and Verizon ad SDKs from a map keyed by network name, where each
 * inner map holds that network's settings, and then reports completion through a Function
 * callback. initializedNetworks checks each known key in turn. Every network that starts sets the
 * shared static flag through needWaitEndInitialization, and that flag decides whether init is
 * posted on the activity's main looper after the given delay or called at once. Each network sits
 * in its own try block, so an exception from one SDK is logged and the others still run.
 */
package com.almedex.fads;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.adcolony.sdk.AdColony;
import com.verizon.ads.edition.StandardEdition;
import com.vungle.warren.InitCallback;
import com.vungle.warren.Vungle;
import com.vungle.warren.error.VungleException;

import java.util.HashMap;
import java.util.Map;

/**
 * Sets up the third-party ad networks named in the config map, then calls init once with true. It
 * calls init after a delay if any network was started, and right away otherwise.
 */
final class FadsInitializedNetworks {

    /**
     * Static, so every call in the process shares it. needWaitEndInitialization sets it to true,
     * and nothing in this class sets it back to false.
     */
    private static boolean isNeedWait = false;

    /**
     * The delay is in milliseconds, as handed to Handler.postDelayed. Keys other than the three in
     * NetworksKeys are ignored.
     */
    public static void initializedNetworks(@NonNull final Activity activity,
                                    @NonNull final HashMap<String, Map<String, String>> initializeNetworks,
                                    long delay,
                                    @NonNull final Function init) {

        if (!initializeNetworks.isEmpty()) {

            if (initializeNetworks.containsKey(NetworksKeys.NETWORK_ADCOLONY)) {
                try {
                    String appId = null;
                    Map<String, String> network = initializeNetworks.get(NetworksKeys.NETWORK_ADCOLONY);
                    if (network != null) {
                        if (network.containsKey("appId")) {
                            appId = network.get("appId");
                        }

                        String[] zoneIds = null;
                        // AdColony is configured only when both a non-empty appId and a non-null
                        // zone id array are found. If either is missing, the network is skipped
                        // without a log line.
                        if (network.containsKey("allZoneIds")) {
                            // getAdColonyParameter gives null for a missing or empty value.
                            // Otherwise the stored text goes through
                            // FAdsUtils.jsonArrayToStringArray to become the String[] that
                            // AdColony.configure takes.
                            zoneIds = FAdsUtils.jsonArrayToStringArray(getAdColonyParameter("allZoneIds", network));
                        }

                        if (!TextUtils.isEmpty(appId) && zoneIds != null) {
                            AdColony.configure(activity, appId, zoneIds);
                            needWaitEndInitialization();
                            FAdsUtils.writeLogs("AdColony initializeNetwork ");
                        }
                    }
                } catch (Exception e) {
                    FAdsUtils.writeLogs("AdColony initializeNetwork error " + e.getLocalizedMessage());
                }
            }

            if (initializeNetworks.containsKey(NetworksKeys.NETWORK_VUNGLE)) {
                try {
                    String appId = null;
                    Map<String, String> network = initializeNetworks.get(NetworksKeys.NETWORK_VUNGLE);
                    if (network != null && network.containsKey("appId")) {
                        appId = network.get("appId");
                    }

                    // The wait flag is set as soon as Vungle.init is called, not in onSuccess. The
                    // delayed init is therefore a fixed timeout that does not wait for these
                    // callbacks, which only log.
                    if (!TextUtils.isEmpty(appId)) {
                        Vungle.init(appId, activity.getApplication(), new InitCallback() {
                            @Override
                            public void onSuccess() {
                                FAdsUtils.writeLogs("Vungle bidding initialization onSuccess ");
                            }

                            @Override
                            public void onError(VungleException exception) {
                                FAdsUtils.writeLogs("Vungle bidding initialization exception " + exception);
                            }

                            @Override
                            public void onAutoCacheAdAvailable(String placementId) {
                                FAdsUtils.writeLogs("Vungle bidding initialization onAutoCacheAdAvailable " + placementId);
                            }
                        });
                        needWaitEndInitialization();
                        FAdsUtils.writeLogs("Vungle initializeNetwork ");
                    }

                } catch (Exception e) {
                    FAdsUtils.writeLogs("Vungle initializeNetwork error " + e.getLocalizedMessage());
                }
            }

            if (initializeNetworks.containsKey(NetworksKeys.NETWORK_VERIZON)) {
                try {
                    String siteId = null;
                    Map<String, String> network = initializeNetworks.get(NetworksKeys.NETWORK_VERIZON);

                    if (network != null && network.containsKey("siteId")) {
                        siteId = network.get("siteId");
                    }

                    // Verizon needs only a non-empty siteId, and it is started with the
                    // Application rather than the Activity.
                    if (!TextUtils.isEmpty(siteId)) {
                        StandardEdition.initialize(activity.getApplication(), siteId);
                        needWaitEndInitialization();
                    }

                } catch (Exception e) {
                    FAdsUtils.writeLogs("Verizon initializeNetwork error " + e.getLocalizedMessage());
                }
                FAdsUtils.writeLogs("Verizon initializeNetwork ");
            }

            // If the map is not empty but no network was started, there is nothing to wait for
            // and init runs right away.
            if (isNeedWaitEndInitialization()) {
                startTimerTimeOutInitialization(activity, delay, init);
            } else {
                init.invoke(true);
            }
        } else {
            init.invoke(true);
        }
    }

    /**
     * Returns the value only when the key is present and non-empty. A null map, a missing key or
     * an empty string all give null.
     */
    private static String getAdColonyParameter(String key, Map<String, String> parameters) {
        if (parameters != null) {
            if (parameters.containsKey(key) && !TextUtils.isEmpty(parameters.get(key))) {
                return parameters.get(key);
            }
        }
        return null;
    }

    /**
     * The runnable runs on the activity's main thread after delay ms; for example, a delay of 3000
     * calls function.invoke(true) about three seconds later. If creating the Handler or posting
     * throws, the callback runs at once, so the caller still learns that setup finished.
     */
    private static void startTimerTimeOutInitialization(@NonNull final Activity activity, long delay, @NonNull final Function function) {
        try {
            Handler handler = new Handler(activity.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    function.invoke(true);
                }
            }, delay);
            FAdsUtils.writeLogs("startTimerTimeOutInitialization " + delay);
        } catch (Exception e) {
            if (function != null) {
                function.invoke(true);
            }
            FAdsUtils.writeLogs("startTimerTimeOutInitialization error " + e.getLocalizedMessage());
        }
    }

    private static void needWaitEndInitialization() {
        isNeedWait = true;
    }

    private static boolean isNeedWaitEndInitialization() {
        return isNeedWait;
    }
}
