// Stand-in for the Verizon Ads SDK (an ad service, not rebuilt here): only what this project calls.
package com.verizon.ads.edition;

import android.app.Application;
import android.util.Log;

public class StandardEdition {
    public static void initialize(Application application, String siteId) {
        Log.d("Verizon", "initialize siteId=" + siteId);
    }
}
