// Stand-in for the MoPub SDK (an ad service, not rebuilt here): only what this project calls.
package com.mopub.mobileads;

import android.app.Activity;
import android.content.Context;

import com.mopub.common.LifecycleListener;

/**
 * An adapter that the SDK loads by class name; the SDK sets the listeners before load and show.
 */
public abstract class BaseAd {
    protected AdLifecycleListener.LoadListener mLoadListener;
    protected AdLifecycleListener.InteractionListener mInteractionListener;

    protected abstract void load(Context context, AdData adData) throws Exception;

    protected abstract void show();

    protected abstract LifecycleListener getLifecycleListener();

    protected abstract void onInvalidate();

    protected abstract String getAdNetworkId();

    protected abstract boolean checkAndInitializeSdk(Activity launcherActivity, AdData adData) throws Exception;
}
