/*
 * Sends one error report as an HjTask and, when that send succeeds, retries reports cached
 * earlier; a report that fails to send is stored through EroMsgDatabase. postMessage puts the
 * URL-encoded JSON into the REPORT_ERO format string, appends the common parameters and SDK
 * version, sends a GET, counts only HTTP 200 with a JSON body as sent, and applies the body's
 * "swich" flag to EroMsgInfo's switch. reportCachedErrors is throttled by the "lastPostEro"
 * timestamp in preferences and deletes only the cached rows whose retry succeeded.
 */
package com.zendalia.sdk.ad.asdkBase.core.eromsg;

import android.content.SharedPreferences;

import com.zendalia.sdk.ad.asdkBase.common.HjConfig;
import com.zendalia.sdk.ad.asdkBase.common.ParameterInfoProducer;
import com.zendalia.sdk.ad.asdkBase.common.schedule.HjTask;
import com.zendalia.sdk.ad.asdkBase.common.utils.HjAdLogUtils;
import com.zendalia.sdk.ad.asdkBase.common.utils.HjUIUtils;
import com.zendalia.sdk.ad.asdkBase.core.net.http.HttpHelper;
import com.zendalia.sdk.ad.asdkBase.core.net.http.HttpUrlSetting;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpStatus;
import org.json.JSONObject;

/**
 * Task that sends an error report of the SDK; a report that fails is cached.
 */
public class EroMsgReportTask implements HjTask {
    /**
     * May be null, in which case run does nothing.
     */
    private EroMsgInfo eroInfo;

    public EroMsgReportTask(EroMsgInfo info) {
        eroInfo = info;
    }

    @Override
    public LaunchMode getLaunchMode() {
        return LaunchMode.ADD_NEW;
    }

    @Override
    public String getName() {
        return "eroMsg";
    }

    @Override
    public void run() {
        if (eroInfo != null) {
            String eroJson = eroInfo.toJson();
            boolean isSuccess = postMessage(eroJson);
            if (isSuccess) {
                // Cached reports are only retried right after a live send has worked.
                reportCachedErrors();
            } else {
                // The JSON text is stored as is, so a retry sends the original create_time.
                new EroMsgDatabase().saveMessage(eroJson);
            }
        }
    }

    /**
     * Sends the cached error reports at most once every 30 minutes
     * and deletes the ones that were sent.
     */
    public static synchronized void reportCachedErrors() {
        // Static synchronized, so concurrent tasks run the flush one at a time and each batch is
        // deleted before another flush can load the rows again.
        SharedPreferences sp = HjUIUtils.getSp();
        // The default of 0 lets the first flush ever pass the time check.
        long timestamp = sp.getLong("lastPostEro", 0);
        long now = System.currentTimeMillis();
        // 1000 * 60 * 30 = 1800000 ms; with the last flush at t, a call at t + 1800001 flushes and
        // one at t + 1800000 does not.
        if (now - timestamp > 1000 * 60 * 30) {
            EroMsgDatabase database = new EroMsgDatabase();
            Map<String, String> cachedEro = database.loadErrorMessages();
            if (cachedEro == null || cachedEro.isEmpty()) {
                HjAdLogUtils.i("\u6ca1\u6709\u9519\u8bef\u7f13\u5b58\uff01");
                // Returns before updating lastPostEro, so the next call checks the table again
                // without waiting.
                return;
            }
            // keySet is a live view, so removing through its iterator also drops entries from
            // cachedEro and leaves eroIds holding only sent ids.
            Set<String> eroIds = cachedEro.keySet();
            Iterator<String> iterator = eroIds.iterator();
            while (iterator.hasNext()) {
                String eroId = iterator.next();
                String cachedEroMsg = cachedEro.get(eroId);
                boolean isReported = postMessage(cachedEroMsg);
                // only the reports that were sent stay in the set to be deleted
                if (!isReported) {
                    iterator.remove();
                }
            }
            // For example, with 3 cached reports of which 2 are sent, those 2 rows are deleted and
            // 1 stays for a later flush.
            database.deleteMessages(eroIds);
            // The timestamp advances even when some sends failed, so those reports wait another 30
            // minutes.
            sp.edit().putLong("lastPostEro", now).commit();
        } else {
            HjAdLogUtils.i("\u8ddd\u79bb\u4e0a\u6b21\u53d1\u9001\u9519\u8bef\u7f13\u5b58\u7684\u65f6\u95f4\u4e0d\u8db330\u5206\u949f\uff0c\u4e0a\u6b21\u65f6\u95f4\uff1a" + EroMsgInfo.formatTime(timestamp)
                    + ",\u5f53\u524d\u65f6\u95f4\uff1a" + EroMsgInfo.formatTime(now));
        }
    }

    /**
     * Sends one error report; the "swich" value of the answer turns error reporting on or off.
     * @return whether the report was sent
     */
    private static boolean postMessage(String eroJson) {
        String url = HttpUrlSetting.REPORT_ERO;
        HttpHelper.HttpResult result = null;
        try {
            url = String.format(url, HttpHelper.getEncodeValue(eroJson))
                    + ParameterInfoProducer.appendCommonParameter()
                    + "&svr=" + HjConfig.SDK_VERSION;
            result = HttpHelper.get(url);
            // A null result or any status other than 200 counts as failure without reading the
            // body.
            if (result == null || result.getCode() != HttpStatus.SC_OK) {
                return false;
            }
            String data = result.getString();
            JSONObject object = new JSONObject(data);
            try {
                // getString throws when the key is missing, which the catch below treats as switch
                // off.
                String swich = object.getString("swich");
                EroMsgInfo.setEroSwitchOn("1".equals(swich));
            } catch (Exception e) {
                EroMsgInfo.setEroSwitchOn(false);
            }
            // Reported as sent even when the answer just turned error reporting off.
            return true;
        } catch (Exception e) {
            // A body that is not valid JSON also ends here, so the report counts as unsent
            // although the server answered 200.
            e.printStackTrace();
        } finally {
            if (result != null) {
                // The result is closed whenever a request returned one, on success and failure
                // alike.
                result.close();
            }
        }
        return false;
    }

}
