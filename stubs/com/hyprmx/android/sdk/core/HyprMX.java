// Stand-in for the HyprMX SDK (an ad service, not rebuilt here): only what this project calls.
package com.hyprmx.android.sdk.core;

import android.util.Log;

import com.hyprmx.android.sdk.consent.ConsentStatus;

public final class HyprMX {
    public static final HyprMX INSTANCE = new HyprMX();

    private HyprMX() {
    }

    public void setConsentStatus(ConsentStatus consentStatus) {
        Log.d("HyprMX", "consent " + consentStatus);
    }
}
