package app.timing

/**
 * A timer that can be started and stopped, adding up the time it ran.
 */
interface Timer {

    /**
     * The sum of all intervals the timer ran, counting the current one while it runs.
     */
    fun getElapsedTime(): Long

    fun start()

    fun stop()
}
