// Stand-in for the MoPub SDK (an ad service, not rebuilt here): only what this project calls.
package com.mopub.network;

import java.util.Map;

/**
 * The ad server's answer to a load: the adapter's class name, its server extras and the
 * impression data, set when it is made.
 */
public class AdResponse {
    private final String baseAdClassName;
    private final Map<String, String> serverExtras;
    private final ImpressionData impressionData;

    public AdResponse(String baseAdClassName, Map<String, String> serverExtras, ImpressionData impressionData) {
        this.baseAdClassName = baseAdClassName;
        this.serverExtras = serverExtras;
        this.impressionData = impressionData;
    }

    public String getCustomEventClassName() {
        return baseAdClassName;
    }

    public String getBaseAdClassName() {
        return baseAdClassName;
    }

    public Map<String, String> getServerExtras() {
        return serverExtras;
    }

    public ImpressionData getImpressionData() {
        return impressionData;
    }
}
