// Stand-in for the MoPub SDK (an ad service, not rebuilt here): only what this project calls.
package com.mopub.common;

import android.app.Activity;

public class BaseLifecycleListener implements LifecycleListener {
    @Override
    public void onDestroy(Activity activity) {
    }
}
