/*
 * Event name and parameter strings that sendImpressionData reports when impression revenue cannot
 * be parsed.
 */
package com.almedex.fads;

final class FadsEvent {

    private FadsEvent(){}

    public static final String KEY_EVENT_ADS_ERROR = "ads_error";
    public static final String KEY_CHILD_EVENT_ERROR = "error";
    public static final String VALUE_CHILD_EVENT_ERROR = "error parsing revenue value";


}
