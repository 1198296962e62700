/*
 * A scheduled task that sends each tracking URL of one ad event with a GET request and reports the
 * outcome to a TrackerTaskListener. The listener gets "Ok" when every URL returned a 2xx or 3xx
 * status, the JSON summary when any failed, or an error text. Failed URLs, with their placeholders
 * already filled, go to TrackerStore so that NetTask can resend them later.
 */
package com.zendalia.sdk.ad.asdkBase.core.monitor;

import android.text.TextUtils;

import com.zendalia.sdk.ad.asdkBase.common.AbsHjAd;
import com.zendalia.sdk.ad.asdkBase.common.listeners.TrackerTaskListener;
import com.zendalia.sdk.ad.asdkBase.common.schedule.HjTask;
import com.zendalia.sdk.ad.asdkBase.common.utils.HjAdLogUtils;
import com.zendalia.sdk.ad.asdkBase.common.utils.HjUIUtils;
import com.zendalia.sdk.ad.asdkBase.core.SDKInfo;
import com.zendalia.sdk.ad.asdkBase.core.net.http.HttpHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONStringer;

/**
 * @Description 广告监测reportTracker封装请求任务
 */
public class TrackerTask implements HjTask {

    /**
     * Returned by getName for the scheduler.
     */
    private String taskName = "trackers";

    private String[] urls;

    /**
     * Sent back to the listener and written as "track_type" in the summary; the ad constructor
     * sets it to the group key.
     */
    private int trackType = -1;

    private TrackerTaskListener listener;

    private JSONStringer json;

    private AbsHjAd.Ad adInfo;


    /**
     * Takes the URL array stored under groupType in adInfo.trackerGroup. The other constructor
     * leaves adInfo null, and the listener then receives null.
     */
    public TrackerTask(AbsHjAd.Ad adInfo, int groupType) {
        this(groupType, adInfo.trackerGroup.get(groupType));
        this.adInfo = adInfo;
    }

    /**
     * Calling it with no URL arguments gives an empty array, which run reports as "TrackerUrls is
     * null", the same as a null array.
     */
    public TrackerTask(int trackType, String... urls) {
        this.trackType = trackType;
        this.urls = urls;
        json = new JSONStringer();
    }


    public void setListener(TrackerTaskListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            if (urls != null && urls.length > 0) {
                // reportUrls has finished the JSON before it returns, so json.toString() on the
                // failure branch is a complete object.
                if (reportUrls()) {
                    if (listener != null) {
                        listener.onTrackersRetrun(adInfo, trackType, "Ok");
                    }

                } else {
                    if (listener != null) {
                        listener.onTrackersRetrun(adInfo, trackType, json.toString());
                    }
                }
            } else {
                if (listener != null) {
                    listener.onTrackersRetrun(adInfo, trackType, "TrackerUrls is null");
                }
            }
        } catch (JSONException e) {
            if (listener != null) {
                listener.onTrackersRetrun(adInfo, trackType, e.toString());
            }
            HjAdLogUtils.w(e);
        }

    }

    /**
     * Requests every URL, even after a failure. Example for two URLs where the second got 404:
     * {"track_type":t,"details":{"0":"1","1":"httpcode:404,..."}}. Failed URLs are saved as they
     * were requested, with the placeholders filled in, so that a retry can send them as they stand.
     */
    private boolean reportUrls() throws JSONException {
        boolean success = true;
        json.object();
        json.key("track_type").value(trackType);
        json.key("details").object();
        // Each failure adds its URL, so duplicate URLs are counted separately.
        List<String> faileds = new ArrayList<String>();
        for (int i = 0; i < urls.length; i++) {
            String url = fillPlaceholders(urls[i]);
            HjAdLogUtils.d("  -------  url   ------  ");
            HjAdLogUtils.d(url);
            String outcome = reprotTracker(url);
            // Only the exact text "1" counts as sent. An empty URL yields "" and so counts as
            // failed.
            boolean sent = outcome.equals("1") ? true : false;
            if (!sent) {
                faileds.add(url);
            }
            success &= sent;
            // The keys are the URL positions "0", "1", and so on, in array order.
            json.key(i + "").value(outcome);
        }
        // The first call closes "details" and the second closes the outer object.
        json.endObject();
        json.endObject();
        if (!success) {
            HjAdLogUtils.d(" 失败    ----------------");
            new TrackerStore().saveTrackers(faileds);
        }
        return success;
    }

    /**
     * Returns "1" for status 200 to 399, a text with the code and URL for any other status, and a
     * network message when HttpHelper.get returned null after its retries. The finally block
     * closes the result on each path, which releases the connection.
     */
    private String reprotTracker(String url) {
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


    /**
     * Replaces every occurrence of each placeholder. The User-Agent stored in shared preferences
     * is URL-encoded first, and is empty when none is stored. A null or empty URL comes back
     * unchanged.
     */
    private static String fillPlaceholders(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        try {
            url = url.replace("${User-Agent}", URLEncoder.encode(HjUIUtils.getSp().getString("UA_KEY", ""), "utf-8"));
            url = url.replace("${channel_id}", SDKInfo.CQS_CHANNEL_ID);

            HjAdLogUtils.d(" 监播Url ： ");
            HjAdLogUtils.d(url);


        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return url;
    }

    @Override
    public LaunchMode getLaunchMode() {
        return LaunchMode.ADD_NEW;
    }

    @Override
    public String getName() {
        return taskName;
    }
}
