/*
 * Collects the fields of one ad request's error report (formatted timestamps, response, app and ad
 * slot ids, ad type, show flag, error code and message) and turns them into a JSON string with
 * toJson. Times are converted to text when set, through formatTime; fields never set keep their
 * defaults, such as "" for times and "-1" for ids. A class-wide switch, read once from the
 * "zendalia_ad" preferences when the class is loaded and written back by setEroSwitchOn, records
 * whether error reporting is on and defaults to on.
 */
package com.zendalia.sdk.ad.asdkBase.core.eromsg;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zendalia.sdk.ad.asdkBase.common.ConstantPool;
import com.zendalia.sdk.ad.asdkBase.common.HjConfig;
import com.zendalia.sdk.ad.asdkBase.common.utils.HjNetworkUtils;
import com.zendalia.sdk.ad.asdkBase.common.utils.HjUIUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONStringer;

/**
 * Error report of the SDK: timings, ids and the error code of one ad request.
 */
public class EroMsgInfo {
    private String responseId = "";
    private String startTime = "";
    private String requestAdTime = "";
    private String returnAdTime = "";
    private String closeAdTime = "";
    private String displayAdTime = "";
    private String appId = "-1";
    private String adslot_id = "-1";
    private String adType = "0";
    public String isShow = "";

    public int eroCode = ConstantPool.EroType.NEED_REPORT;
    public String eroMsg = "";

    /**
     * "1" means on; any other stored value means off.
     */
    private static String eroSwitch = "1";
    /**
     * Initialized before the static block below, since static initializers run in source order;
     * HjUIUtils.getContext() must already return a context when this class is first loaded.
     */
    private static SharedPreferences preferences = HjUIUtils.getContext().getSharedPreferences("zendalia_ad", Context.MODE_PRIVATE);

    static {
        // If the key was never stored the switch stays "1".
        eroSwitch = preferences.getString("eromsg_swich", "1");
    }

    public void setStartTime(long startTime) {
        this.startTime = formatTime(startTime);
    }

    public void setRequestAdTime(long requestAdTime) {
        this.requestAdTime = formatTime(requestAdTime);
    }

    public void setReturnAdTime(long returnAdTime) {
        this.returnAdTime = formatTime(returnAdTime);
    }

    public void setCloseAdTime(long closeAdTime) {
        this.closeAdTime = formatTime(closeAdTime);
    }

    public void setDisplayAdTime(long displayAdTime) {
        this.displayAdTime = formatTime(displayAdTime);
    }

    public void setAdslotId(String adslotId) {
        this.adslot_id = adslotId;
    }

    public static boolean isEroSwitchOn() {
        return "1".equals(eroSwitch);
    }

    /**
     * Stores the error report switch sent by the server.
     */
    public static void setEroSwitchOn(boolean open) {
        // Writes only when the value changes, so repeated server answers with the same flag cause
        // no preference commit.
        boolean isOpen = "1".equals(eroSwitch);
        if (open != isOpen) {
            eroSwitch = open ? "1" : "0";
            preferences.edit().putString("eromsg_swich", eroSwitch).commit();
        }
    }

    public String toJson() {
        // create_time is the moment toJson runs, not when the error happened; times that were
        // never set go out as "".
        String sendTime = formatTime(System.currentTimeMillis());
        JSONStringer stringer = new JSONStringer();
        try {
            stringer.object()
                    .key("response_id").value(responseId)
                    .key("create_time").value(sendTime)
                    .key("startTime").value(startTime)
                    .key("requestAdTime").value(requestAdTime)
                    .key("returnAdTime").value(returnAdTime)
                    .key("displayAdTime").value(displayAdTime)
                    .key("closeAdTime").value(closeAdTime)
                    .key("connect_type").value(HjNetworkUtils.getNetworkType())
                    .key("appId").value(appId)
                    .key("adslot_id").value(adslot_id)
                    .key("ad_type").value(adType)
                    .key("is_show").value(isShow)
                    .key("eroCode").value(eroCode)
                    .key("erosMsg").value(eroMsg)
                    .endObject();
        } catch (JSONException e) {
            e.printStackTrace();
            // The exception text is returned in place of JSON, and callers send or cache it like
            // any other report.
            return e.toString();
        }
        return stringer.toString();
    }

    public void setAdType(ConstantPool.AdType adType) {
        // The numeric ad type is stored as text, e.g. a type of 3 becomes "3".
        this.adType = adType.getType() + "";
    }

    public static String formatTime(long time) {
        // A new formatter per call means no formatter state is shared between threads; output uses
        // a two-digit year, milliseconds and the device's default time zone.
        return new SimpleDateFormat("yy-MM-dd HH:mm:ss.SSS", Locale.getDefault()).format(new Date(time));
    }

    public void setResponseId(String responseId) {
        this.responseId = responseId;
    }

    public void setAppId(String appId) {
        // A null or empty id falls back to the globally configured HjConfig.mAppId.
        if (!TextUtils.isEmpty(appId)) {
            this.appId = appId;
        } else {
            this.appId = HjConfig.mAppId;
        }
    }

    /** Whether the code lies in the SDK's error code range (-1280, 0]. */
    public static boolean isEroCodeValid(int code) {
        // For example 0 and -1279 pass, while 1 and -1280 fail.
        return code <= 0 && code > -1280;
    }
}
