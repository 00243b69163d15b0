/*
 * Drives a countdown by hand through update with chosen millisecond steps, then checks the
 * remaining counts it reports, when it finishes, and how cancel acts while the scheduler is or is
 * not processing.
 */
package com.eldabex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.eldabex.match.MatchService;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.Test;

public class TimerSchedulerTest {
    /**
     * A proxy MatchService whose every call returns 0L lets the scheduler be built without a real
     * service.
     */
    private final TimerScheduler scheduler = new TimerScheduler((MatchService) Proxy.newProxyInstance(
        MatchService.class.getClassLoader(), new Class<?>[] {MatchService.class}, (proxy, method, args) -> 0L));

    private final ArrayList<Long> progress = new ArrayList<>();
    private int finished;

    /**
     * Logs each reported remaining value and counts finishes for the assertions below.
     */
    private final TimerScheduler.CountdownTimer countdown = new TimerScheduler.CountdownTimer() {
        @Override
        protected void onProgress(long remaining) {
            progress.add(remaining);
        }

        @Override
        protected void onFinish() {
            finished++;
        }
    };

    @Test
    public void countdownCountsWholeSecondsToItsEnd() {
        countdown.remaining = 3;
        countdown.everySecond();
        scheduler.schedule(countdown);

        // 999 ms fall short of one second, so nothing is reported; 1 ms more completes it and
        // reports 2.
        assertFalse(countdown.update(999));
        assertFalse(countdown.update(1));
        // 2.5 s more make two intervals; the half second is carried.
        assertFalse(countdown.update(1500));
        // With 500 ms carried, 1000 ms more reach the third second: remaining is 0, onFinish runs
        // once and update returns true.
        assertTrue(countdown.update(1000));

        assertEquals(Arrays.asList(2L, 1L, 0L), progress);
        assertEquals(1, finished);
    }

    @Test
    public void cancelDetachesAndResetsDeferredWhileProcessing() {
        countdown.remaining = 2;
        countdown.everySecond();
        scheduler.schedule(countdown);
        // Scheduling a timer that is already scheduled throws.
        assertEquals("21", assertThrows(TimerException.class, () -> scheduler.schedule(countdown)).getMessage());
        countdown.update(1000);

        // While the scheduler runs its timers, the removal waits in pendingTimers.
        scheduler.processing = true;
        countdown.cancel();
        assertSame(countdown, scheduler.timers.get(0));
        assertSame(countdown, scheduler.pendingTimers.get(0));
        scheduler.processing = false;

        // Once processing is off, cancel removes the timer at once and clears its owner.
        countdown.cancel();
        assertEquals(0, scheduler.timers.size);
        assertNull(countdown.owner);

        // Reset started the count again.
        scheduler.schedule(countdown);
        // Had the count gone on, this would report 0; it reports 1 again.
        countdown.update(1000);
        assertEquals(Arrays.asList(1L, 1L), progress);
    }
}
