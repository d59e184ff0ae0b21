// Stand-in for the MoPub SDK (an ad service, not rebuilt here): only what this project calls.
package com.mopub.network;

import org.json.JSONObject;

/**
 * Reads its values from the JSON it is made from.
 */
public class ImpressionData {
    private final JSONObject json;

    public ImpressionData(JSONObject json) {
        this.json = json;
    }

    public JSONObject getJsonRepresentation() {
        return json;
    }

    public Double getPublisherRevenue() {
        return json.has("publisher_revenue") ? json.optDouble("publisher_revenue") : null;
    }

    public String getAdGroupName() {
        return json.optString("adgroup_name", null);
    }

    public String getAdUnitFormat() {
        return json.optString("adunit_format", null);
    }
}
