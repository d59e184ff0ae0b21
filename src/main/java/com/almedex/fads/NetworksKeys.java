/*
 * Holds the network names that FadsInitializedNetworks looks up as keys in its config map.
 */
package com.almedex.fads;

final class NetworksKeys {

    protected static final String NETWORK_VUNGLE = "vungle";
    protected static final String NETWORK_ADCOLONY = "adcolony";
    protected static final String NETWORK_VERIZON = "verizon";

    private NetworksKeys() {}
}
