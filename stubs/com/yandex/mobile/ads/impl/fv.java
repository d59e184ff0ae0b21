// Stand-in for the Yandex Mobile Ads SDK (an ad service, not rebuilt here): only what this project calls.
package com.yandex.mobile.ads.impl;

import android.webkit.WebView;

import java.util.Map;

/**
 * Callbacks of an ad's web view.
 */
interface fv {
    void f();

    void a(t error);

    void a(WebView webView, Map<String, String> trackingParameters);

    void a(String url);

    void b(boolean isVisible);
}
