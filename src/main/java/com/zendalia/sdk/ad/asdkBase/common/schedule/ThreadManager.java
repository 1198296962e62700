/*
 * Keeps lazily built, fixed-size thread pools shared by the whole process: five threads for long
 * work, two for short, three for downloads, and one thread per name for single pools. The getters
 * are synchronized, so concurrent first calls still build only one pool each. ThreadPoolProxy
 * wraps a ThreadPoolExecutor with an unbounded queue, so extra tasks wait instead of being
 * rejected, and waiting tasks can be removed by name or by identity.
 */
package com.zendalia.sdk.ad.asdkBase.common.schedule;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 线程池管理: the long, short and download pools, and single pools that run their tasks one at a
 * time in order, one pool per name.
 */
public class ThreadManager {

    private static final String DEFAULT_SINGLE_POOL_NAME = "DEFAULT_SINGLE_POOL_NAME";

    private static ThreadPoolProxy mLongPool;
    private static ThreadPoolProxy mShortPool;
    private static ThreadPoolProxy mDownloadPool;
    private static Map<String, ThreadPoolProxy> mSinglePools = new HashMap<String, ThreadPoolProxy>();

    public static synchronized ThreadPoolProxy getLongPool() {
        if (mLongPool == null) {
            mLongPool = new ThreadPoolProxy(5);
        }
        return mLongPool;
    }

    public static synchronized ThreadPoolProxy getShortPool() {
        if (mShortPool == null) {
            mShortPool = new ThreadPoolProxy(2);
        }
        return mShortPool;
    }

    public static synchronized ThreadPoolProxy getDownloadPool() {
        if (mDownloadPool == null) {
            mDownloadPool = new ThreadPoolProxy(3);
        }
        return mDownloadPool;
    }

    /**
     * Not synchronized itself, but it goes through the synchronized overload, so the default pool
     * is still created once.
     */
    public static ThreadPoolProxy getSinglePool() {
        return getSinglePool(DEFAULT_SINGLE_POOL_NAME);
    }

    public static synchronized ThreadPoolProxy getSinglePool(String name) {
        // HashMap accepts a null key, so getSinglePool(null) also yields its own pool.
        ThreadPoolProxy singlePool = mSinglePools.get(name);
        if (singlePool == null) {
            singlePool = new ThreadPoolProxy(1);
            mSinglePools.put(name, singlePool);
        }
        return singlePool;
    }

    public static class ThreadPoolProxy {
        private ThreadPoolExecutor mPool;

        ThreadPoolProxy(int poolSize) {
            // Core and maximum sizes are equal with an unbounded LinkedBlockingQueue, so the
            // thread count never grows past poolSize; extra tasks queue in FIFO order.
            mPool = new ThreadPoolExecutor(poolSize, poolSize, 0L, TimeUnit.MILLISECONDS,
                    new LinkedBlockingQueue<Runnable>());
        }

        /**
         * A REPLACE_OLD task first drops the waiting tasks that have its name.
         */
        public synchronized void execute(Runnable run) {
            if (run instanceof HjTask && ((HjTask) run).getLaunchMode() == HjTask.LaunchMode.REPLACE_OLD) {
                String name = ((HjTask) run).getName();
                // Works on a snapshot array so removals do not disturb the iteration. Only queued
                // tasks are seen, so a running task with the same name keeps going.
                // TextUtils.equals treats two null names as a match.
                for (Runnable waiting : mPool.getQueue().toArray(new Runnable[0])) {
                    if (waiting instanceof HjTask && TextUtils.equals(name, ((HjTask) waiting).getName())) {
                        mPool.remove(waiting);
                    }
                }
            }
            // Removal and enqueue share the proxy's lock, so two REPLACE_OLD submissions with the
            // same name cannot interleave and leave both queued.
            mPool.execute(run);
        }

        /**
         * Drops the task if it is still waiting; a running task goes on.
         */
        public synchronized void cancel(Runnable run) {
            mPool.remove(run);
        }
    }
}
