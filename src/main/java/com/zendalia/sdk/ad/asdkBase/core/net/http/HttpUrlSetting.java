/*
 * Builds the ad server endpoints once, when the class loads, by putting the server value from
 * HjAdFileUtils.getProperties("zendalia_ad") in front of fixed paths.
 */
package com.zendalia.sdk.ad.asdkBase.core.net.http;

import com.zendalia.sdk.ad.asdkBase.common.utils.HjAdFileUtils;

import java.util.Properties;

/**
 * The ad server's addresses. The server is the "server" key of assets zendalia_ad/ad_init_config.
 */
public class HttpUrlSetting {

    /**
     * Static initializers run in text order, so this field and the block below must stay above the
     * URL constants, or those constants would be built from "".
     */
    private static String SERVER = "";

    static {
        Properties p = HjAdFileUtils.getProperties("zendalia_ad");
        // With no properties, SERVER stays "" and the URLs become bare paths such as
        // "/ad/req?data=%s".
        if (p != null) {
            SERVER = p.getProperty("server", "");
        }
    }

    /**
     * 请求广告: formatted with the encoded request JSON.
     */
    public static final String REQ_AD = SERVER + "/ad/req?data=%s";
    /**
     * 错误上报: formatted with the encoded error JSON.
     */
    public static final String REPORT_ERO = SERVER + "/ad/ero?data=%s";
    /**
     * 下载状态上报: formatted with ad id, state and the encoded error code.
     */
    public static final String D_REPORT = SERVER + "/ad/dreport?ad_id=%s&state=%s&ero=%s";
    /**
     * 崩溃日志上报 (POST).
     */
    public static final String REPORT_EXCEPTION = SERVER + "/ad/exception";
}
