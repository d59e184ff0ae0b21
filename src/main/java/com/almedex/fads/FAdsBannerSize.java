/*
 * Stores a banner's width and height in dp as given, and in pixels converted once at construction
 * through FAdsUtils.dpToPx with the activity. Nothing changes them afterwards.
 */
package com.almedex.fads;

import android.app.Activity;

public class FAdsBannerSize {
    private int bannerWidthPx;
    private int bannerHeightPx;
    private int bannerWidthDp;
    private int bannerHeightDp;

    protected FAdsBannerSize(Activity activity, int adWidth, int adHeight) {
        this.bannerWidthDp = adWidth;
        this.bannerHeightDp = adHeight;
        this.bannerWidthPx = FAdsUtils.dpToPx(activity, adWidth);
        this.bannerHeightPx = FAdsUtils.dpToPx(activity, adHeight);

    }

    public int getBannerWidthDp() {
        return bannerWidthDp;
    }

    public int getBannerHeightDp() {
        return bannerHeightDp;
    }

    public int getBannerWidthPx() {
        return bannerWidthPx;
    }

    public int getBannerHeightPx() {
        return bannerHeightPx;
    }
}
