// Stand-in for the Yandex Mobile Ads SDK (an ad service, not rebuilt here): only what this project calls.
package com.yandex.mobile.ads.impl;

/**
 * Reports what an ad's web view does.
 */
interface ge {
    void a();

    void b(String url);

    void a(boolean isVisible);
}
