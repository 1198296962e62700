/*
 * Builds URL query fragments from HjConfig device and SDK fields, each pair starting with "&" so
 * the result can be appended to an existing query string. appendComParamEvolve extends the common
 * set with app, OS version, SDK version and network fields.
 */
package com.zendalia.sdk.ad.asdkBase.common;

import com.zendalia.sdk.ad.asdkBase.common.utils.HjNetworkUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 类描述 ：上报参数
 */
public abstract class ParameterInfoProducer {

    /**
     * 硬件信息
     */
    public static String appendCommonParameter() throws UnsupportedEncodingException {
        StringBuffer sb = new StringBuffer();
        sb.append("&channel_id=");
        // channel_id is appended as it is, while the values after it go through getEncodeValue.
        sb.append(HjConfig.SDK_CHANNEL);
        sb.append("&device=");
        sb.append(getEncodeValue(HjConfig.DEVICE));
        sb.append("&cuid=");
        sb.append(getEncodeValue(HjConfig.CUID));
        sb.append("&client_id=");
        sb.append(getEncodeValue(HjConfig.CLIENT_ID));
        sb.append("&device_id=");
        sb.append(getEncodeValue(HjConfig.DEVICE_ID));
        sb.append("&os_level=");
        sb.append(getEncodeValue(HjConfig.OS_VER_INT));
        sb.append("&sn=");
        sb.append(getEncodeValue(HjConfig.SDK_NAME));
        return sb.toString();
    }

    /**
     * 硬件信息
     */
    public static String appendComParamEvolve(String appId) throws UnsupportedEncodingException {
        // Builds on the common set; appId is sent as app_id.
        StringBuffer sb = new StringBuffer(appendCommonParameter());
        sb.append("&app_id=");
        sb.append(getEncodeValue(appId));
        sb.append("&ovr=");
        sb.append(getEncodeValue(HjConfig.OS_VER));
        sb.append("&svr=");
        sb.append(getEncodeValue(HjConfig.SDK_VERSION));
        sb.append("&info_ms=");
        sb.append(getEncodeValue(HjConfig.IMEI));
        sb.append("&os_id=");
        sb.append(getEncodeValue(HjConfig.ANDROID_ID));
        sb.append("&net_type=");
        // The network type is turned into a string by concatenation before it is encoded.
        sb.append(getEncodeValue(HjNetworkUtils.getNetworkType() + ""));
        return sb.toString();
    }

    public static String getEncodeValue(String data) throws UnsupportedEncodingException {
        // Form-encodes with UTF-8, so "a b&c" becomes "a+b%26c"; UTF-8 is always available, so the
        // declared exception does not arise for this charset name, but null data throws
        // NullPointerException.
        return URLEncoder.encode(data, "utf-8");
    }


}
