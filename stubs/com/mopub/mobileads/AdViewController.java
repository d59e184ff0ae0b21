// Stand-in for the MoPub SDK (an ad service, not rebuilt here): only what this project calls.
package com.mopub.mobileads;

import com.mopub.network.AdResponse;

public class AdViewController {
    /**
     * The stand-in's ads come with no server response.
     */
    public AdResponse getAdResponse() {
        return null;
    }
}
