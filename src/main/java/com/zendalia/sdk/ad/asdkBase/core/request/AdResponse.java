package com.zendalia.sdk.ad.asdkBase.core.request;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.SparseArray;

import com.zendalia.sdk.ad.asdkBase.common.AbsHjAd.Ad;
import com.zendalia.sdk.ad.asdkBase.common.ConstantPool;
import com.zendalia.sdk.ad.asdkBase.common.HjConfig;
import com.zendalia.sdk.ad.asdkBase.common.utils.HjAdLogUtils;
import com.zendalia.sdk.ad.asdkBase.common.utils.HjUIUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告返回数据对象描述
 * 
 */
public class AdResponse {
    /**
     * Spelled as it is stored; any reader of this preference must use the same key.
     */
    private static final String SWITCH_KEY = "dex_update_swich";

    /**
     * 本次请求id
     */
    public String request_id;

    /**
     * 用于标识请求结果和错误原因
     */
    public int errorCode;

    /**
     * 广告集合
     */
    public List<Ad> ads;

    /**
     * 超时服务器设置的ad过期时间
     */
    public long expiration_time = HjConfig.expiration_time;

    /**
     * 同一view重复请求间隔（默认1分钟）
     */
    public long sameViewInterval = 60000;

    /**
     * Throws RuntimeException for null or empty input, and JSONException if request_id,
     * error_code, expiration_time or get_ad_in_same_view_interval is missing. The class-level lock
     * serializes parses and their preference writes.
     */
    public synchronized static AdResponse parse(String data) throws JSONException {
        if (TextUtils.isEmpty(data)) {
            throw new RuntimeException("json为空！");
        }

        AdResponse rst = new AdResponse();

        JSONObject jo = new JSONObject(data);
        rst.request_id = jo.getString("request_id");
        rst.errorCode = jo.getInt("error_code");

        // The server sends seconds, and only positive values override the default, e.g. 300
        // becomes 300000 ms.
        long seconds = jo.getLong("expiration_time");
        if (seconds > 0) {
            rst.expiration_time = seconds * 1000;
        }

        seconds = jo.getLong("get_ad_in_same_view_interval");
        if (seconds > 0) {
            rst.sameViewInterval = seconds * 1000;
        }

        // Each flag below is written only if its field is present as an int; a missing field
        // leaves the stored preference unchanged.
        SharedPreferences.Editor edit = HjUIUtils.getSp().edit();

        int swich = -1;
        try {
            swich = jo.getInt("swich");
            edit.putBoolean(SWITCH_KEY, swich == 1);
        } catch (Exception e) {
        }

        int brkdwn = -1;
        try {
            brkdwn = jo.getInt("brkdwn");
            edit.putInt("is_report_crash_log_swith", brkdwn);
        } catch (Exception e) {
        }

        boolean dwl = false;
        try {
            dwl = (jo.getInt("dwlconfirm") == 1) ? true : false;
            edit.putBoolean("dwlconfirm", dwl);
        } catch (Exception e) {
        }

        // Defaults to 1 when absent, and the value is copied onto every parsed ad.
        int lg_switch = 1;
        try {
            lg_switch = jo.getInt("lg_swh");
        } catch (Exception e) {
            HjAdLogUtils.w("无 logo_swich 字段返回");
        }

        // The flags are saved synchronously before the ads are parsed, so they persist even if ad
        // parsing later throws.
        edit.commit();

        rst.ads = new ArrayList<Ad>();
        // Ads are read only when error_code is 0; otherwise ads stays an empty list, never null.
        // Entries that are not JSON objects are skipped.
        if (rst.errorCode == 0) {
            JSONArray arr = jo.getJSONArray("adms");
            if (arr != null) {
                int size = arr.length();
                if (arr.length() > 0) {
                    for (int i = 0; i < size; i++) {
                        JSONObject item = arr.optJSONObject(i);
                        if (item == null) {
                            continue;
                        }
                        Ad ad = AdResponse.parseAd(item);
                        ad.logo_switch = lg_switch;
                        rst.ads.add(ad);
                    }
                }
            }
        }

        return rst;
    }

    /**
     * 解析ad
     * 
     * @throws JSONException
     */
    private static Ad parseAd(JSONObject item) throws JSONException {
        Ad rst = new Ad();

        rst.adslot_id = item.getString("adslot_id");
        rst.setAdType(item.getInt("ad_type"));
        rst.setInteractionType(item.getInt("interaction_type"));

        rst.w = item.getInt("w");
        rst.h = item.getInt("h");
        try {
            rst.lg = item.getInt("lg");
            rst.lgsrc = item.getString("lgsrc");
        } catch (JSONException e) {
            HjAdLogUtils.w("lg or lgsrc is null");
        }

        try {
            rst.setRqto(item.getInt("rqto"));
            rst.setRdto(item.getInt("rdto"));
            rst.setCtop(item.getInt("ctop"));
        } catch (JSONException e) {
            HjAdLogUtils.w("rqto or rdto or ctop is null");
        }

        rst.creative_type = item.getInt("creative_type");
        // Type 2 reads one image URL, 3 a mix block and 5 a native block; any other type reads no
        // creative data.
        switch (rst.creative_type) {//按照创意类型解析响应资源
        case Ad.CRE_TYPE_IMAGE:
            rst.imgurl = item.getString("imgurl");
            break;

        case Ad.CRE_TYPE_MIX:
            JSONObject mix = item.getJSONObject("mix");
            Ad.Mix mixInfo = new Ad.Mix();
            rst.mix = mixInfo;
            mixInfo.title = mix.getString("title");
            mixInfo.sub_title = mix.getString("sub_title");
            mixInfo.imgurl = mix.getString("imgurl");
            mixInfo.acimgurl = mix.getString("acimgurl");
            mixInfo.bg_color = mix.getString("bg_color");
            mixInfo.text_color = mix.getString("text_color");
            break;

        case Ad.CRE_TYPE_NATIVE:
            JSONObject nativ = item.getJSONObject("nativ");
            Ad.Nativ nativInfo = new Ad.Nativ();
            rst.nativ = nativInfo;
            nativInfo.type = nativ.getInt("type");
            nativInfo.title = nativ.getString("title");
            nativInfo.sub_title = nativ.getString("sub_title");
            nativInfo.imgurl = parseStringArray(nativ, "imgurl");
            nativInfo.source = nativ.getString("source");
            break;

        default:
            break;
        }

        rst.clkurl = item.getString("clkurl");

        rst.trackerGroup = new SparseArray<String[]>();

        // 统一上报
        rst.trackerGroup.put(ConstantPool.TrackerType.DISPALY, parseStringArray(item, "imptrackers"));

        // Slot 0 always holds the impression trackers; interaction types 1, 2 and 3 add click
        // trackers in slot 1, and type 2 also fills slots 2 to 5 and the bundle.
        switch (rst.interaction_type) {
        case 1:
        case 3:
            rst.trackerGroup.put(ConstantPool.TrackerType.CLICK, parseStringArray(item, "clktrackers"));
            break;

        case 2:
            rst.trackerGroup.put(ConstantPool.TrackerType.CLICK, parseStringArray(item, "clktrackers"));
            rst.bundle = item.getString("bundle");
            rst.trackerGroup.put(ConstantPool.TrackerType.S_DOWNLOAD, parseStringArray(item, "dwnlst"));
            rst.trackerGroup.put(ConstantPool.TrackerType.DOWNLOADED, parseStringArray(item, "dwnltrackers"));
            rst.trackerGroup.put(ConstantPool.TrackerType.INSTALLED, parseStringArray(item, "intltrackers"));
            rst.trackerGroup.put(ConstantPool.TrackerType.OPEN, parseStringArray(item, "actvtrackers"));
            break;
        }

        try {
            rst.ispush = item.getBoolean("ispush");
        } catch (Exception e) {
            rst.ispush = false;
        }

        return rst;
    }

    
    /**
     * Returns null if the key is missing or is not an array; every element must be a string.
     */
    private static String[] parseStringArray(JSONObject item, String key) {
        String[] rst = null;

        try {
            JSONArray array = item.getJSONArray(key);
            rst = new String[array.length()];
            for (int i = 0; i < rst.length; i++) {
                rst[i] = (String) array.opt(i);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return rst;
    }
}
