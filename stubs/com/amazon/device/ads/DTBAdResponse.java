// Stand-in for the Amazon Publisher Services SDK (an ad service, not rebuilt here): only what this project calls.
package com.amazon.device.ads;

public class DTBAdResponse {
    private final String moPubKeywords;

    DTBAdResponse(String moPubKeywords) {
        this.moPubKeywords = moPubKeywords;
    }

    public String getMoPubKeywords() {
        return moPubKeywords;
    }
}
