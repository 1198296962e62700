/*
 * Returns a device id: a random UUID with its dashes removed, 32 hex characters, written under
 * "cuid" in the SDK preferences on the first call and read back on every later call. The method is
 * synchronized so two first callers cannot store different ids.
 */
package com.zendalia.sdk.ad.asdkBase.common.utils;

import android.content.SharedPreferences;

import java.util.UUID;

/**
 * 设备唯一标识: made once and kept in the SDK's preferences.
 */
public class CuidUtils {

	private static final String CUID_KEY = "cuid";

	public static synchronized String getCuid() {
		SharedPreferences sp = HjUIUtils.getSp();
		String cuid = sp.getString(CUID_KEY, null);
		if (cuid == null) {
			cuid = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString(CUID_KEY, cuid).commit();
		}
		return cuid;
	}
}
