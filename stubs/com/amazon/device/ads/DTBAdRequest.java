// Stand-in for the Amazon Publisher Services SDK (an ad service, not rebuilt here): only what this project calls.
package com.amazon.device.ads;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * loadAd answers on the main looper with MoPub keywords made from the requested size and slot,
 * or fails once after a test's own failNextLoad.
 */
public class DTBAdRequest {
    private static boolean failNext;
    private DTBAdSize[] sizes = new DTBAdSize[0];

    public static void failNextLoad() {
        failNext = true;
    }

    public void setSizes(DTBAdSize... sizes) {
        this.sizes = sizes;
    }

    /**
     * Makes no request. The Amazon SDK gets keywords from a bid; here they come from the sizes.
     */
    public void loadAd(final DTBAdCallback callback) {
        StringBuilder keywords = new StringBuilder();
        for (DTBAdSize size : sizes) {
            Log.d("Amazon", "request slot " + size.slotUUID + " " + size.width + "x" + size.height + " " + size.pubSettings);
            keywords.append(keywords.length() > 0 ? "," : "")
                    .append("amzn_b:").append(size.slotUUID).append(",amznslots:").append(size.width).append("x").append(size.height);
        }
        final boolean fail = failNext;
        failNext = false;
        final String moPubKeywords = keywords.toString();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (fail) {
                    callback.onFailure(new AdError("no bid"));
                } else {
                    callback.onSuccess(new DTBAdResponse(moPubKeywords));
                }
            }
        });
    }
}
