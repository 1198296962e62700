package com.zendalia.sdk.ad.asdkBase.core.request;

/**
 * 广告请求参数
 */
public class AdParameter {


    private String appId;
    private String adslot_id;
    private String packageName;
    private int[] adslotSize;

    /**
     *
     * @param appId  上报appid
     * @param adslot_id 广告位id
     * @param packageName 应用包名
     * @param adslotSize 广告位大小，int[0] 表示宽度， int[1] 表示高度
     *
     * adslotSize 可以传 null （注：传空的情况下，默认宽高为[0,0]）
     */
    public AdParameter(String appId, String adslot_id, String packageName, int[] adslotSize) {
        this.appId = appId;
        this.adslot_id = adslot_id;
        this.packageName = packageName;
        // The array is kept as passed in; null or empty gives a slot size of 0 by 0 in the request
        // JSON, and otherwise index 0 is the width and index 1 the height.
        this.adslotSize = adslotSize;
    }

    public String getAppId() {
        return appId;
    }

    public String getAdslotId() {
        return adslot_id;
    }

    public String getPackageName() {
        return packageName;
    }

    public int[] getAdslotSize() {
        return adslotSize;
    }
}
