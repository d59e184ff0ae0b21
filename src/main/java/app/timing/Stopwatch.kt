/*
 * Measures elapsed time across start and stop cycles from an injectable clock, keeping finished
 * intervals in accumulatedTime while startTime marks the open one.
 */
package app.timing

import android.os.SystemClock

/**
 * The default clock is SystemClock.elapsedRealtime, milliseconds since boot including deep sleep;
 * tests can pass a fake lambda.
 */
class Stopwatch(
    @JvmField val elapsedRealTime: () -> Long = { SystemClock.elapsedRealtime() }
): Timer {

    @JvmField var running: Boolean = false
    @JvmField var accumulatedTime: Long = 0L
    @JvmField var startTime: Long = 0L

    override fun getElapsedTime(): Long {
        return if (running) {
            // Example: accumulated 500, started at 1000, clock now 1300 gives 800.
            accumulatedTime + elapsedRealTime() - startTime
        } else {
            accumulatedTime
        }
    }

    override fun stop() {
        if (running) {
            running = false
            // running is already false here, so getElapsedTime() yields the accumulated time only
            accumulatedTime = getElapsedTime() + elapsedRealTime() - startTime
        }
    }

    override fun start() {
        // A repeated start is ignored, so startTime is not reset mid-interval.
        if (!running) {
            running = true
            startTime = elapsedRealTime()
        }
    }

}
