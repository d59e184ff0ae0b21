// Stand-in for the Yandex Mobile Ads SDK (an ad service, not rebuilt here): only what this project calls.
package com.yandex.mobile.ads.impl;

/**
 * An ad's error.
 */
class t {
}
