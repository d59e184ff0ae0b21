package com.almedex.fads;

/**
 * Consent status codes
 */
final class FAdsConsentStatus {
    /**
     * Numeric codes are fixed values that are compared by number, so they must not be renumbered.
     */
    public static final int EXPLICIT_YES = 0;
    public static final int EXPLICIT_NO = 1;
    public static final int UNKNOWN = 2;
    public static final int POTENTIAL_WHITELIST = 3;
    // Some variant of do not track
    public static final int DNT = 4;
}
