// Stand-in for the MoPub SDK (an ad service, not rebuilt here): only what this project calls.
package com.mopub.network;

import java.util.Map;

public interface AdResponse {
    String getCustomEventClassName();

    String getBaseAdClassName();

    Map<String, String> getServerExtras();

    ImpressionData getImpressionData();
}
