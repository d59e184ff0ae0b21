/*
 * Integer codes for ad readiness results: loaded, something already presented, not enabled, not
 * cached, or skipped by a delay.
 */
package com.almedex.fads;

final class FadsCommonKeys {

    private FadsCommonKeys(){}

    static int READY_STATE_LOADED =0;
    static int READY_STATE_SOMETHING_PRESENTED =1;
    static int READY_STATE_NOT_ENABLED =2;

    static int READY_STATE_NOT_CACHED =3;
    static int READY_STATE_SKIP_BY_DELAY =4;
    static int READY_STATE_SKIP_BY_REWARDED_DELAY = 5;
}
