// Stand-in for the MoPub SDK (an ad service, not rebuilt here): only what this project calls.
package com.mopub.mobileads;

public enum MoPubErrorCode { NO_FILL, ADAPTER_CONFIGURATION_ERROR, INTERNAL_ERROR, EXPIRED }
