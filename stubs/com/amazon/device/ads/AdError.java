// Stand-in for the Amazon Publisher Services SDK (an ad service, not rebuilt here): only what this project calls.
package com.amazon.device.ads;

public class AdError {
    private final String message;

    AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
