package com.almedex;

import android.text.TextUtils;

import java.util.Map;

/**
 * Reads the network and the line item of a loaded ad from its MoPub response.
 */
public class FAdsLineItemParser {

    /**
     * @return the adapter class's simple name, "" for a null or empty class name
     */
    public static String getNetworkName(String className) {
        if (TextUtils.isEmpty(className)) {
            return "";
        }
        // With no dot lastIndexOf gives -1, so the whole name is kept: "com.example.SomeAdapter"
        // gives "SomeAdapter".
        return className.substring(className.lastIndexOf('.') + 1);
    }

    /**
     * @return the line item that the server extras carry under "fads_lineitem", "" when absent
     */
    public static String parseLineItem(String network, Map<String, String> serverExtras) {
        // An empty value counts as absent, so the caller gets "" in both cases and never null.
        if (serverExtras == null || TextUtils.isEmpty(serverExtras.get("fads_lineitem"))) {
            return "";
        }
        return serverExtras.get("fads_lineitem");
    }
}
