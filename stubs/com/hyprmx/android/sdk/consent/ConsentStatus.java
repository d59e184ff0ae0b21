// Stand-in for the HyprMX SDK (an ad service, not rebuilt here): only what this project calls.
package com.hyprmx.android.sdk.consent;

public enum ConsentStatus { CONSENT_GIVEN, CONSENT_DECLINED }
