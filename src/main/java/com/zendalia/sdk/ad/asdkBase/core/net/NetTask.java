/*
 * Runs one HTTP request whose URL, and for POST a gzipped body, come from a subclass, then passes
 * the outcome to its NetListener. After each response below 400 that a listener handled without
 * throwing, it resends the stored failed tracking URLs from TrackerStore and deletes those that
 * now succeed.
 */
package com.zendalia.sdk.ad.asdkBase.core.net;

import android.text.TextUtils;

import com.zendalia.sdk.ad.asdkBase.common.ConstantPool;
import com.zendalia.sdk.ad.asdkBase.common.schedule.HjTask;
import com.zendalia.sdk.ad.asdkBase.common.utils.HjAdLogUtils;
import com.zendalia.sdk.ad.asdkBase.common.utils.HjSystemUtils;
import com.zendalia.sdk.ad.asdkBase.core.monitor.TrackerStore;
import com.zendalia.sdk.ad.asdkBase.core.net.http.HttpHelper;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * @Description 网络请求封装类
 */
public abstract class NetTask implements HjTask {

    public enum RequestType {
        Get, Post
    }

    private RequestType reqType;
    private NetListener listener;

    public NetTask(RequestType type) {
        reqType = type;
    }

    /**
     * An exception here goes to the catch below, so onStart is never called and the listener gets
     * onErrorReceived.
     */
    protected abstract String getUrl() throws Exception;

    protected abstract byte[] getEntity();

    public void setListenter(NetListener listenter) {
        this.listener = listenter;
    }

    @Override
    public void run() {
        HttpHelper.HttpResult result = null;
        try {
            String url = getUrl();
            if (listener != null) listener.onStart();
            // With an empty URL, onStart is the only callback the listener receives.
            if (!TextUtils.isEmpty(url)) {
                if (reqType == RequestType.Post) {
                    // getEntity is only called for Post requests.
                    result = HttpHelper.post(url, HjSystemUtils.gZip(getEntity()));
                } else if (reqType == RequestType.Get) {
                    result = HttpHelper.get(url);
                }
                if (result != null) {
                    int code = result.getCode();
                    // Anything below 400 counts as success here, including 3xx.
                    if (code < 400) {
                        if (listener != null) {
                            // If this throws, the catch reports an error and the resend below is
                            // skipped. The resend also never runs when no listener is set.
                            listener.onDataReceived(result);
                            /**
                             *  进行监播补报
                             */
                            reprotTrackerCache();
                        }
                    } else if (listener != null) {
                        listener.onErrorReceived("NetException:" + HttpHelper.HttpResult.getMsgByEorroCode(code), code);
                    }
                } else {
                    //结果null
                    if (listener != null) listener.onNetworkError();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Exceptions are reported with the code ConstantPool.EroType.EXCEPTION and the text
            // from HjAdLogUtils.getThrowable.
            if (listener != null) listener.onErrorReceived(HjAdLogUtils.getThrowable(e), ConstantPool.EroType.EXCEPTION);
        } finally {
            if (null != result) {
                result.close();
            }
        }
    }

    /**
     * 重报失败监播
     */

    private static synchronized void reprotTrackerCache() {
        // synchronized locks NetTask.class, so two tasks never load and resend the same stored
        // trackers. TrackerStore's own lock serializes database access.
        TrackerStore store = new TrackerStore();
        // Also deletes expired rows, so anything older than the expiration time is dropped without
        // a resend.
        Map<String, String> trackers = store.loadValidTrackers();   //加载未过期的监播链接
        if (trackers != null && !trackers.isEmpty()) {
            Set<String> ids = trackers.keySet();
            Iterator<String> iterator = ids.iterator();    //遍历所有的有效监播链接
            while (iterator.hasNext()) {
                String id = iterator.next();
                HjAdLogUtils.d("reprotTrackerCache");
                String requestResult = reprotTracker(trackers.get(id));
                // Removing through the key-set iterator also removes the entry from the map, so
                // afterwards ids holds only the URLs that succeeded.
                if (!requestResult.equals("1")) {
                    iterator.remove();    //上报失败的 , 从需要删除的集合 ids 中 将之移除，保留在存储中
                }
            }
            // Failed ones stay stored and are retried after the next successful request, until
            // they expire.
            store.deleteTrackers(ids);         //删除 存储中已补报成功的监播链接 。
        }
    }


    //判断是否响应成功。
    private static String reprotTracker(String url) {
        // "1" means status 200 to 399. The stored URL had its placeholders filled when it was
        // saved, so it is sent as it stands.
        if (TextUtils.isEmpty(url)) {
            return "";
        }

        HttpHelper.HttpResult result = null;

        try {
            result = HttpHelper.get(url);
            if (null != result) {
                int code = result.getCode();
                if (code >= 200 && code < 400) {
                    return "1";
                } else {

                    return "httpcode:" + code + ",Msg:" + HttpHelper.HttpResult.getMsgByEorroCode(code) + ",url--->" + url;
                }
            } else {

                return "HttpResult is null ;Net Exception--->" + url;
            }
        } finally {
            if (null != result) {
                result.close();
            }
        }
    }
}
