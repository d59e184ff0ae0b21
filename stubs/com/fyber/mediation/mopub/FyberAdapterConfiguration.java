// Stand-in for the Fyber MoPub adapter SDK (an ad service, not rebuilt here): only what this project calls.
package com.fyber.mediation.mopub;

public class FyberAdapterConfiguration {
}
