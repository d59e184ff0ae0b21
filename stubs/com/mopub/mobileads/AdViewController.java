// Stand-in for the MoPub SDK (an ad service, not rebuilt here): only what this project calls.
package com.mopub.mobileads;

import com.mopub.network.AdResponse;

public class AdViewController {
    private AdResponse adResponse;

    /**
     * The response that the last load was answered with; null when it came with none.
     */
    public AdResponse getAdResponse() {
        return adResponse;
    }

    void setAdResponse(AdResponse adResponse) {
        this.adResponse = adResponse;
    }
}
