package com.almedex.fads;

/**
 * Retry delays after failed loads: the configured delays in order, the last one repeating, or the
 * base delay when none are configured.
 */
class FAdsRequestDelay {
    private final long baseDelay;
    private final long[] delays;
    private int attempt = 0;

    FAdsRequestDelay(long baseDelay, long[] delays) {
        this.baseDelay = baseDelay;
        this.delays = delays;
    }

    long getDelay() {
        if (delays == null || delays.length == 0) {
            // No configured delays: the base delay is returned every time and attempt is left as
            // it is.
            return baseDelay;
        }
        // The index stops at the last entry: delays {2000, 4000} give 2000, 4000, 4000, and so on.
        long delay = delays[Math.min(attempt, delays.length - 1)];
        attempt++;
        return delay;
    }

    /**
     * Starts the delays over; called after a successful load.
     */
    void resetDelay() {
        attempt = 0;
    }
}
