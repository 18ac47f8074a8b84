/*
 * CallQueue runs posted calls one at a time in the order they were posted.
 */
package com.solvatro.lang;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class CallQueueTest {
    @Test
    void callsRunOneAtATimeInPostingOrder() throws Exception {
        CallQueue queue = new CallQueue();
        List<Integer> ran = new ArrayList<>();
        List<Integer> expected = new ArrayList<>();
        CountDownLatch done = new CountDownLatch(1);
        for (int i = 0; i < 200; i++) {
            final int n = i;
            expected.add(n);
            // The calls may run on a thread other than the test's, so each one records its number
            // while holding the list's lock.
            queue.post(() -> {
                synchronized (ran) {
                    ran.add(n);
                }
                // Yielding gives other threads a chance to run between calls, which makes calls
                // that overlapped more likely to show up as numbers out of order.
                Thread.yield();
            });
        }
        // Posted last, the count-down runs only after all 200 numbered calls, provided the queue
        // keeps posting order.
        queue.post(done::countDown);

        // The ten-second limit turns a stalled queue into a failure instead of a test that hangs.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // Reading under the same lock makes the additions made on the queue's thread visible here.
        synchronized (ran) {
            assertEquals(expected, ran);
        }
    }

    @Test
    void callsAfterOneThatThrowsAnErrorStillRun() throws Exception {
        CallQueue queue = new CallQueue();
        CountDownLatch done = new CountDownLatch(1);
        queue.post(() -> {
            // An Error rather than an Exception checks that the queue keeps running after a
            // failure that is outside the Exception hierarchy.
            throw new Error("call failed");
        });
        queue.post(done::countDown);

        assertTrue(done.await(10, TimeUnit.SECONDS));
    }
}
