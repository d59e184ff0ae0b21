package com.almedex;

/**
 * Ad formats that timing events are reported for.
 */
public enum AdFormat {
    BANNER,
    INTERSTITIAL,
    REWARDED_VIDEO
}
