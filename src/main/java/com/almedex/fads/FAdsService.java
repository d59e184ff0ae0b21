package com.almedex.fads;

/**
 * Analytics services an event can be meant for.
 */
public enum FAdsService {
    /**
     * The listener gets the constant's name as the service, "FIREBASE", so renaming it changes
     * what hosts receive.
     */
    FIREBASE
}
