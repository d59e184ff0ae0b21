/*
 * Drives a Stopwatch with an injected clock: a second start at 150 keeps the 50 from 100, stop at
 * 170 freezes 70 while time runs to 300, and restarting to 310 adds 10 for 80.
 */
package app.timing;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StopwatchTest {

    @Test
    public void elapsedTimeAddsUpTheRunningIntervals() {
        final long[] now = {100};
        Stopwatch stopwatch = new Stopwatch(() -> now[0]);
        stopwatch.start();
        now[0] = 150;
        stopwatch.start();
        assertEquals(50, stopwatch.getElapsedTime());
        now[0] = 170;
        stopwatch.stop();
        now[0] = 300;
        assertEquals(70, stopwatch.getElapsedTime());
        stopwatch.start();
        now[0] = 310;
        assertEquals(80, stopwatch.getElapsedTime());
    }
}
