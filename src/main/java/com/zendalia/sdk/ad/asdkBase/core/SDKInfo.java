/*
 * Fixed SDK constants: version strings such as the one getSDKbaseVer returns, the database
 * version, a log tag and channel identifiers.
 */
package com.zendalia.sdk.ad.asdkBase.core;

/**
 * SDK 基础信息
 * 
 */
public class SDKInfo {
	public static final String SDK_VERSION = "1.6.6";
	public static final String API_VERSION = "1.1.0";
	public static final int DB_VER = 2;// 数据库版本号
	public static final String TAG = "zendalia_ad";
	public static final String CHANNEL_ID = "1";

	public static final String SDK = "SSP_SDK";

	public static final String CQS_CHANNEL_ID = "100023";

}
