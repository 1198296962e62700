/*
 * Adds a launch mode and a name to Runnable, so ThreadPoolProxy.execute can find waiting tasks
 * that share a name.
 */
package com.zendalia.sdk.ad.asdkBase.common.schedule;

/**
 * A task for the pools of ThreadManager. A waiting task is replaced by a new REPLACE_OLD task of
 * the same name; ADD_NEW tasks only queue.
 */
public interface HjTask extends Runnable {

    enum LaunchMode {
        ADD_NEW, REPLACE_OLD
    }

    LaunchMode getLaunchMode();

    String getName();

}
