/*
 * Base for classes that own a network request. A subclass builds the NetTask and handles the
 * NetListener callbacks, and process() sets this object as the task's listener. It then queues the
 * task on the TaskManager if one was set, or on the long-running thread pool otherwise.
 */
package com.zendalia.sdk.ad.asdkBase.core.net;

import com.zendalia.sdk.ad.asdkBase.common.schedule.TaskManager;
import com.zendalia.sdk.ad.asdkBase.common.schedule.ThreadManager;
import com.zendalia.sdk.ad.asdkBase.common.utils.HjAdLogUtils;

/**
 * @Description 网络请求处理器
 */
public abstract class NetProcessor implements NetListener {
    public static final String TAG = "AbsNetProccse";
    protected TaskManager mTaskManager = null;

    protected abstract NetTask createNetTask();

    // 设置 TaskManager
    public void setNetTaskManager(TaskManager taskManager) {
        this.mTaskManager = taskManager;
    }

    public void process() {

        NetTask netTask = createNetTask();

        HjAdLogUtils.d(netTask.getName() + "  start process");

        // Must come before the task is queued, because run reads the listener on the worker
        // thread.
        netTask.setListenter(this);

        if (mTaskManager != null) {
            mTaskManager.addTask(netTask);
        } else {
            ThreadManager.getLongPool().execute(netTask);
        }
    }

}
