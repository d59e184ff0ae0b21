/*
 * Holds two consent-related string key constants; the private constructor blocks instantiation.
 */
package com.almedex.fads;

/**
 * Consent keys
 */
final class ConsentKeys {
    private ConsentKeys(){}
    protected final static String KEY_CUSTOM_IABCONSENT_STRING = "almedex_ub_con_removed";
    protected final static String IABConsent_ConsentString = "IABConsent_ConsentString";
}
