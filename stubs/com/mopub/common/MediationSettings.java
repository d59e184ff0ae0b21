// Stand-in for the MoPub SDK (an ad service, not rebuilt here): only what this project calls.
package com.mopub.common;

public interface MediationSettings {
}
