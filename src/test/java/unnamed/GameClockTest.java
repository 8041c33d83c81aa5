/*
 * Checks the clock timelines. A DurationTimer counts one budget down in real time while running. A
 * RepeatingTimeline is fed elapsed milliseconds through onTick, whose second argument marks a
 * move, and is tested in both its repeating-period mode and its stones-per-period mode, chosen by
 * the last constructor argument.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class GameClockTest {
    @Test
    void durationCountsDownWhileRunning() throws Exception {
        DurationTimer t = new DurationTimer(60000);
        t.setRunning(true);
        Thread.sleep(30);
        t.setRunning(false);
        long left = t.getRemainingMillis();
        assertTrue(left <= 59970 && left > 50000, "left " + left);
        // A 70 s tick overruns the 60 s budget: the remaining time stops at 0 and the timer no
        // longer reports a countdown. reset restores the full 60000.
        t.onTick(70000, true);
        assertEquals(0, t.getRemainingMillis());
        assertFalse(t.isCountdown());
        t.reset();
        assertEquals(60000, t.getRemainingMillis());
    }

    @Test
    void byoYomiRefillsThePeriodAfterEachMove() {
        // 10 s main time, then 3 periods of 5 s.
        RepeatingTimeline t = new RepeatingTimeline(10000, 5000, 3, false);
        t.onTick(8000, false);
        assertEquals(2000, t.getRemainingMillis());
        assertEquals(0, t.getCurrentCount());
        // The first 8 s leave 2 s of main time. The next 3 s overrun it by 1 s, which comes out of
        // the first 5 s period, leaving 4000 with all 3 periods counted.
        t.onTick(3000, false);
        assertEquals(4000, t.getRemainingMillis());
        assertEquals(3, t.getCurrentCount());
        // A move made inside a period refills that period to 5000.
        t.onTick(1000, true);
        assertEquals(5000, t.getRemainingMillis());
        // 6 s use up one whole period and 1 s of the next, leaving 2 periods and 4000. The next 9
        // s cover those 4 s plus the last full period, leaving 0.
        t.onTick(6000, false);
        assertEquals(2, t.getCurrentCount());
        assertEquals(4000, t.getRemainingMillis());
        t.onTick(9000, false);
        assertEquals(0, t.getRemainingMillis());
    }

    @Test
    void canadianGivesANewPeriodAfterItsStones() {
        // 10 s main time, then 5 stones in 60 s.
        RepeatingTimeline t = new RepeatingTimeline(10000, 60000, 5, true);
        assertEquals(10000, t.getRemainingMillis());
        // 12 s overrun the 10 s main time by 2 s, which are taken from the first 60 s period of 5
        // stones.
        t.onTick(12000, false);
        assertEquals(5, t.getCurrentCount());
        assertEquals(58000, t.getRemainingMillis());
        for (int i = 0; i < 4; i++) t.onTick(1000, true);
        assertEquals(1, t.getCurrentCount());
        // The fifth move completes the stones, so a fresh period of 60 s and 5 stones starts.
        t.onTick(1000, true);
        assertEquals(5, t.getCurrentCount());
        assertEquals(60000, t.getRemainingMillis());
    }
}
