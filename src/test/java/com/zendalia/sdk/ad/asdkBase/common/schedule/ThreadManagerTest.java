/*
 * Checks that a named single-thread pool runs its queue in order, and that each HjTask's launch
 * mode decides what happens to queued tasks of the same name. A first runnable blocks on gate, so
 * everything after it queues up. Once gate opens, the done runnable, queued last, signals that the
 * queue has drained. The expected order shows three things: REPLACE_OLD drops a1 for the later a2,
 * ADD_NEW keeps both eroMsg tasks, and cancel removes d1 before it runs.
 */
package com.zendalia.sdk.ad.asdkBase.common.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class ThreadManagerTest {

    /**
     * Written on the pool's thread and read by the test, so additions are synchronized.
     */
    private final List<String> ran = new ArrayList<String>();

    private HjTask task(final String name, final HjTask.LaunchMode mode, final String label) {
        return new HjTask() {
            @Override
            public LaunchMode getLaunchMode() {
                return mode;
            }

            @Override
            public String getName() {
                return name;
            }

            @Override
            public void run() {
                synchronized (ran) {
                    ran.add(label);
                }
            }
        };
    }

    @Test
    public void singlePoolRunsInOrderAndLaunchModesDecideWhatWaits() throws Exception {
        ThreadManager.ThreadPoolProxy pool = ThreadManager.getSinglePool("launch-modes");
        // The same name gives back the same proxy.
        assertSame(pool, ThreadManager.getSinglePool("launch-modes"));
        final CountDownLatch gate = new CountDownLatch(1);
        final CountDownLatch done = new CountDownLatch(1);
        // Holds the single worker until gate opens, so no later task runs before all are queued
        // and cancel has been called.
        pool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    gate.await();
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        });
        pool.execute(task("req_a", HjTask.LaunchMode.REPLACE_OLD, "a1"));
        pool.execute(task("req_b", HjTask.LaunchMode.REPLACE_OLD, "b1"));
        pool.execute(task("eroMsg", HjTask.LaunchMode.ADD_NEW, "e1"));
        pool.execute(task("eroMsg", HjTask.LaunchMode.ADD_NEW, "e2"));
        HjTask cancelled = task("download", HjTask.LaunchMode.ADD_NEW, "d1");
        pool.execute(cancelled);
        pool.execute(task("req_a", HjTask.LaunchMode.REPLACE_OLD, "a2"));
        // d1 is still queued behind the blocked worker at this point, so cancel removes it before
        // it runs.
        pool.cancel(cancelled);
        pool.execute(new Runnable() {
            @Override
            public void run() {
                done.countDown();
            }
        });
        gate.countDown();
        // The queue has five seconds to drain, and ran is read only after this.
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // a2 runs after e2: the replacing task goes to the end of the queue, not into a1's place.
        assertEquals(Arrays.asList("b1", "e1", "e2", "a2"), ran);
    }
}
