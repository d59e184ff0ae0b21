/*
 * Keeps ad response id strings in static state shared across the process: a bounded deque for
 * banners and a single slot each for interstitial and rewarded ads. Callers put ids as responses
 * arrive, read the latest, and delete them when done.
 */
package com.almedex.fads;

import androidx.annotation.Nullable;

import java.util.concurrent.LinkedBlockingDeque;

public class FadsCache {

    /**
     * Holds at most 10 ids; addLast throws IllegalStateException once 10 are held.
     */
    private static LinkedBlockingDeque<String> googlePlayBannerResponseId = new LinkedBlockingDeque<>(10);
    private static String googlePlayInterstitialResponseId = "";
    private static String googlePlayRewardedResponseId = "";

    public static void putBannerResponseId(String responseId){
        googlePlayBannerResponseId.addLast(responseId);
    }

    /**
     * Returns the newest banner id without removing it, or null when none are held.
     */
    @Nullable
    public static String getBannerResponseId(){
        String response=null;
        try {
            if(!googlePlayBannerResponseId.isEmpty()) {
                response = googlePlayBannerResponseId.getLast();
            }
        }catch (Exception ex){
            FAdsUtils.writeLogs( "banner getBannerResponseId error: "+ex.getLocalizedMessage());
        }
        return response;
    }

    public static void deleteBannerResponseId(String responseId){
        // Removes only the first equal occurrence.
        googlePlayBannerResponseId.remove(responseId);
    }


    public static void putIntertsitialResponseId(String responseId){
        // A new put overwrites the single held id; delete restores the initial empty value.
        googlePlayInterstitialResponseId = responseId;
    }

    public static void deleteIntertsitialResponseId(){
        googlePlayInterstitialResponseId = "";
    }


    public static String getIntertsitialResponseId(){
        return googlePlayInterstitialResponseId;
    }


    public static void putRewardedResponseId(String rewardedResponseId){
        googlePlayRewardedResponseId = rewardedResponseId;
    }

    public static String getRewardedResponseId(){
        return googlePlayRewardedResponseId;
    }

    public static void deleteRewardedResponseId(){
        googlePlayRewardedResponseId = "";
    }


    /**
     * An instance method that still clears the static state seen by every caller.
     */
    public void clearAll(){
        googlePlayBannerResponseId.clear();
        googlePlayInterstitialResponseId = "";
        googlePlayRewardedResponseId = "";
    }
}
