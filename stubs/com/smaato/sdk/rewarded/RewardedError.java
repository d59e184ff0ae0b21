// Stand-in for the Smaato SDK (an ad service, not rebuilt here): only what this project calls.
package com.smaato.sdk.rewarded;

public enum RewardedError { NO_AD_AVAILABLE }
