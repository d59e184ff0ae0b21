// Stand-in for the IronSource SDK (an ad service, not rebuilt here): only what this project calls.
package com.ironsource.mediationsdk.logger;

import android.util.Log;

public class IronSourceLoggerManager {
    private static final IronSourceLoggerManager logger = new IronSourceLoggerManager();

    public static IronSourceLoggerManager getLogger() {
        return logger;
    }

    public void setDebugLevel(int debugLevel) {
        Log.d("IronSource", "debug level " + debugLevel);
    }
}
