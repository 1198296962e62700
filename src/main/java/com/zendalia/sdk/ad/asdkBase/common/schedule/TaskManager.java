/*
 * Gives each instance its own three-thread ThreadPoolProxy, so a REPLACE_OLD task only removes
 * waiting tasks from that same pool.
 */
package com.zendalia.sdk.ad.asdkBase.common.schedule;

/**
 * Runs the tasks of a NetProcessor on a pool of its own, by their launch modes.
 */
public class TaskManager {

    private ThreadManager.ThreadPoolProxy mPool = new ThreadManager.ThreadPoolProxy(3);

    public void addTask(HjTask task) {
        mPool.execute(task);
    }
}
