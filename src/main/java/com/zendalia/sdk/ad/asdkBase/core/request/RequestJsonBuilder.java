package com.zendalia.sdk.ad.asdkBase.core.request;

import android.text.TextUtils;

import com.zendalia.sdk.ad.asdkBase.common.HjConfig;
import com.zendalia.sdk.ad.asdkBase.common.utils.HjNetworkUtils;
import com.zendalia.sdk.ad.asdkBase.common.utils.HjSystemUtils;
import com.zendalia.sdk.ad.asdkBase.common.utils.HjUIUtils;
import com.zendalia.sdk.ad.asdkBase.core.SDKInfo;

import org.json.JSONException;
import org.json.JSONStringer;

/**
 * 请求广告json构建器
 */
public class RequestJsonBuilder {

    /**
     * Always written first in the request JSON, as api_version.
     */
    private String apiVersion = SDKInfo.API_VERSION;

    private AppInfo appInfo;
    private DeviceInfo deviceInfo;
    private AdSlotInfo adSlotInfo;
    private GpsInfo gpsInfo;

    private NetworkInfo networkInfo;

    // ---------------------------------------------------------
    private static class AppInfo {
        private String appId;
        private String channelId;
        private String appVersion;
        private String packageName;

        /**
         * A null or empty appId or packageName falls back to the HjConfig value; the channel and
         * app version always come from HjConfig.
         */
        public AppInfo(String appId, String packageName) {
            if (TextUtils.isEmpty(appId)) {
                this.appId = HjConfig.mAppId;
            } else {
                this.appId = appId;
            }
            if (TextUtils.isEmpty(packageName)) {
                this.packageName = HjConfig.APP_PACKAGE_NAME;
            } else {
                this.packageName = packageName;
            }
            this.channelId = HjConfig.SDK_CHANNEL;
            this.appVersion = HjConfig.APP_VER;
        }

    }

    // ---------------------------------------------------------
    private static class DeviceInfo {
        /**
         * These are read from HjConfig when the object is created, so each build takes the values
         * current at that moment.
         */
        private int deviceType = HjConfig.DEVICE_TYPE;
        private String osType = "Android";
        private String osVersion = HjConfig.OS_VER;
        private String vendor = HjConfig.VENDOR;
        private String model = HjConfig.MODEL;
        private String androidId = HjConfig.ANDROID_ID;
        private String imei = HjConfig.IMEI;
        private String imeiMd5 = HjConfig.IMEI_MD5;
        private String mac = HjConfig.MAC;
        private int width = 0;
        private int height = 0;
        private double dpi = HjConfig.DeviceDPI;


        public DeviceInfo() {
            // The screen size replaces the 0 defaults: index 0 is the width and index 1 the
            // height.
            int[] whArr = HjUIUtils.getScreenSize(false);
            this.width = whArr[0];
            this.height = whArr[1];
        }
    }

    // ---------------------------------------------------------
    private static class AdSlotInfo {
        private String adslot_id;
        private int adslotWidth;
        private int adslotHeight;

        public AdSlotInfo(String adslot_id, int[] adslotSize) {
            this.adslot_id = adslot_id;
            // A null or empty array keeps both sizes at 0; any other array must hold at least two
            // elements, width then height.
            if(adslotSize != null && adslotSize.length != 0) {
                this.adslotWidth = adslotSize[0];
                this.adslotHeight = adslotSize[1];
            }
        }

    }

    // ---------------------------------------------------------
    private static class NetworkInfo {
        private String ip;
        private int connectType;
        private int carrier;
        private String cellularId;
        private String lac;
        private String mcc;
        private String bssId;

        public NetworkInfo() {
            this.ip = HjNetworkUtils.getIpAddress(true);
            this.connectType = HjNetworkUtils.getNetworkType();
            // A negative network type is sent as 0, so connect_type is never below 0.
            connectType = Math.max(0, connectType);
            this.carrier = HjSystemUtils.getOperatorId();
            this.cellularId = HjSystemUtils.getCellularId();
            this.lac = HjSystemUtils.getLac();
            this.mcc = HjSystemUtils.getMcc();
            this.bssId = HjSystemUtils.getBssId();
        }
    }

    // ---------------------------------------------------------
    private static class GpsInfo {
        private int coordinateType = 1;
        /**
         * Captured at construction time; index 0 is written as lon and index 1 as lat, so the
         * array must hold at least two values.
         */
        private double[] location = HjSystemUtils.getLocation();
        private long timestamp = System.currentTimeMillis();

    }

    // ---------------------------------------------------------

    /**
     * 根据广告请求参数生成请求json
     */
    public static String build(AdParameter adParamter) {
        // Every call builds a new instance, so device, network and GPS data are collected fresh
        // for each request.
        return toJson(new RequestJsonBuilder(adParamter));
    }

    /**
     * A section is skipped only if its holder is null, and the constructor always sets all five.
     * On JSONException the trace is printed and the partly written stringer is still returned, so
     * its text is then not guaranteed to be complete JSON.
     */
    private static String toJson(RequestJsonBuilder builder) {
        JSONStringer jsonStringer = new JSONStringer();
        try {
            jsonStringer.object().key("api_version").value(builder.apiVersion);

            AppInfo appInfo = builder.appInfo;
            if (appInfo != null) {
                jsonStringer.key("app");
                jsonStringer.object().key("app_id").value(appInfo.appId).key("channel_id").value(appInfo.channelId).key("app_version")
                        .value(appInfo.appVersion).key("package_name").value(appInfo.packageName).endObject();
            }

            DeviceInfo deviceInfo = builder.deviceInfo;
            if (deviceInfo != null) {
                jsonStringer.key("device");
                jsonStringer.object().key("device_type").value(deviceInfo.deviceType).key("os_type").value(deviceInfo.osType).key("os_version")
                        .value(deviceInfo.osVersion).key("vendor").value(deviceInfo.vendor).key("model").value(deviceInfo.model)
                        .key("android_id").value(deviceInfo.androidId).key("imei_md5").value(deviceInfo.imeiMd5)
                        .key("imei").value(deviceInfo.imei).key("mac").value(deviceInfo.mac)
                        .key("w").value(deviceInfo.width).key("h").value(deviceInfo.height).key("dpi")
                        .value(deviceInfo.dpi).key("ua").value(HjUIUtils.getSp().getString(
                        "UA_KEY", "")).endObject();
            }

            AdSlotInfo adSlotInfo = builder.adSlotInfo;
            if (adSlotInfo != null) {
                jsonStringer.key("adslot");
                jsonStringer.object().key("adslot_id").value(adSlotInfo.adslot_id).key("adslot_w")
                        .value(adSlotInfo.adslotWidth).key("adslot_h").value(adSlotInfo.adslotHeight).endObject();
            }

            NetworkInfo networkInfo = builder.networkInfo;
            if (networkInfo != null) {
                jsonStringer.key("network");
                jsonStringer.object().key("ip").value(networkInfo.ip).key("connect_type").value(networkInfo.connectType).key("carrier")
                        .value(networkInfo.carrier).key("cellular_id").value(networkInfo.cellularId).key("lac")
                        .value(networkInfo.lac).key("mcc").value(networkInfo.mcc).key("bss_id")
                        .value(networkInfo.bssId).endObject();
            }

            GpsInfo gpsInfo = builder.gpsInfo;
            if (gpsInfo != null) {
                jsonStringer.key("gps");
                jsonStringer.object().key("coordinate_type").value(gpsInfo.coordinateType).key("lon")
                        .value(gpsInfo.location[0]).key("lat").value(gpsInfo.location[1]).key("timestamp")
                        .value(gpsInfo.timestamp).endObject();
            }

            jsonStringer.endObject();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonStringer.toString();
    }

    public RequestJsonBuilder(AdParameter adParamter) {
        this.appInfo = new AppInfo(adParamter.getAppId(), adParamter.getPackageName());
        this.deviceInfo = new DeviceInfo();
        this.adSlotInfo = new AdSlotInfo(adParamter.getAdslotId(), adParamter.getAdslotSize());
        this.gpsInfo = new GpsInfo();

        this.networkInfo = new NetworkInfo();
    }


}
