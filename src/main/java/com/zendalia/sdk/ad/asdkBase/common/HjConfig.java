/*
 * Process-wide configuration: static fields hold fixed timeouts and device, app and SDK
 * identifiers that are read once at class load, and a static block then applies overrides from the
 * zendalia_ad properties. init adds the app id and replaces SDK_VERSION with a value saved in
 * shared preferences. ParameterInfoProducer reads these fields to build request parameters, and
 * AbsHjAd.Ad uses the timeout constants as its defaults.
 */
package com.zendalia.sdk.ad.asdkBase.common;

import com.zendalia.sdk.ad.asdkBase.common.utils.CuidUtils;
import com.zendalia.sdk.ad.asdkBase.common.utils.HjAdFileUtils;
import com.zendalia.sdk.ad.asdkBase.common.utils.HjNetworkUtils;
import com.zendalia.sdk.ad.asdkBase.common.utils.HjSystemUtils;
import com.zendalia.sdk.ad.asdkBase.common.utils.HjUIUtils;
import com.zendalia.sdk.ad.asdkBase.common.utils.KeyUtil;
import com.zendalia.sdk.ad.asdkBase.core.SDKInfo;

import java.util.Properties;

/**
 * 类描述 ：配置信息
 */
public class HjConfig {
    /**
     * The flags are kept as strings and count as on only when exactly "1"; they stay "0" when the
     * properties are missing.
     */
    private static String isDebug = "0";
    private static String isJointDebug = "0";
    private static String isMonkeyTest = "0";

    public static final String SSP_SDK = "SSP_SDK";
    public static final String A_SDK = "ASDK";
    public static final String UA_KEY = "UA_KEY";
    public static final int BANNER_REQUEST_INTERVAL = 60 * 1000;
    /**
     * In milliseconds; AbsHjAd.Ad falls back to this when it is given a request timeout of 0.
     */
    public static final int AD_REQUEST_TIME_OUT = 3 * 1000;//广告请求超时时间
    public static final int AD_RENDER_TIME_OUT = 2 * 1000;//广告渲染超时时间
    public static String mAppId = "";
    public static final String APP_VER = HjUIUtils.getAppVer() ;//应用版本
    /**
     * This is evaluated at class load, so HjUIUtils.getContext() must already return a Context the
     * first time HjConfig is touched; a null here fails class initialization.
     */
    public static final String APP_PACKAGE_NAME = HjUIUtils.getContext().getPackageName() ;//包名

    public static final int DEVICE_TYPE = HjSystemUtils.getDeviceType() ;//设备类型

    public static final String OS_TYPE = "Android";//android 名称
    public static final String OS_VER = HjSystemUtils.getOSVersion();// 系统版本
    public static final String VENDOR = HjSystemUtils.getVendor();// 制造商
    public static final String MODEL = HjSystemUtils.getDeviceModel();// 型号

    public static final String ANDROID_ID = HjSystemUtils.getAndroidID();// Android_id
    public static final String IMEI = HjNetworkUtils.getIMEI(3) ;//imei
    /**
     * Static fields initialize in textual order, so IMEI is already set when its digest is taken
     * here.
     */
    public static final String IMEI_MD5 = KeyUtil.getMD5(IMEI) ;//imei md5

    public static final String IMSI = HjSystemUtils.getIMSI();// imsi
    public static final String MAC = HjNetworkUtils.getMacAddress();//mac
    public static final String SDK_NAME = "SSP_SDK";//sdk名称
    public static String SDK_VERSION = SDKInfo.SDK_VERSION;//sdk版本
    public static String SDK_CHANNEL = SDKInfo.CHANNEL_ID;//sdk渠道号
    public static final String DEVICE = HjSystemUtils.getDevice();//设备
    public static final String CUID = CuidUtils.getCuid();//cuid

    public static final String CLIENT_ID = HjSystemUtils.getClientID();//客户id

    public static final String DEVICE_ID = HjSystemUtils.getDeviceID();//设备id

    public static final String OS_VER_INT = HjSystemUtils.getSDK_INT() + "";//系统版本 int

    public static final float DENSITY = HjUIUtils.getDensity();// density
    public static final double DeviceDPI = HjUIUtils.getDeviceDPI();// dpi


    public final static String pk = HjUIUtils.getSdkPk();

    @SuppressWarnings({"WeakerAccess", "unused"})
    public static boolean UPDATA = true;

    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, which is one day.
     */
    public static long expiration_time = 24 * 60 * 60 * 1000;

    public static void init(String id) {
        mAppId = id;

        // A saved "sdk_version" replaces the current value; if none is saved, the value stays as
        // it was.
        SDK_VERSION = HjUIUtils.getSp().getString("sdk_version", SDK_VERSION);

    }

    static {
        // This runs after every field initializer above, so its values replace the declared
        // SDK_CHANNEL and UPDATA.
        Properties p = HjAdFileUtils.getProperties("zendalia_ad");
        if(p!=null){

            isDebug = p.getProperty("isDebug", "0");
            isJointDebug = p.getProperty("isJointDebug", "0");
            isMonkeyTest = p.getProperty("isMonkeyTest", "0");
            HjConfig.SDK_CHANNEL = p.getProperty("channel_id", SDKInfo.CHANNEL_ID);
            // updata defaults to "1", so UPDATA stays true unless the property holds some other
            // value; e.g. "0" and "true" both give false.
            HjConfig.UPDATA = p.getProperty("updata", "1").equals("1");
        }
    }

    public static boolean isDebug(){
        return "1".equals(isDebug);
    }

    public static boolean isJointDebug(){
        return "1".equals(isJointDebug);
    }

    public static boolean isMonkeyTest(){
        return "1".equals(isMonkeyTest);
    }


}
