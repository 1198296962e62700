/*
 * Reads network facts through the context held by HjUIUtils: the connection type as a request
 * code, the IMEI, the Wi-Fi MAC and a local IP address. The IMEI, MAC and IP readers catch every
 * exception, log it through HjAdLogUtils.w and fall back to "", so they never return null.
 * getNetworkType has no such guard.
 */
package com.zendalia.sdk.ad.asdkBase.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * 网络信息工具类
 */
public class HjNetworkUtils {

	/**
	 * -1 without a connection, else the request's connect_type: 0 unknown, 1 ethernet, 2 wifi,
	 * 3 cellular of unknown generation, 4 2G, 5 3G, 6 4G.
	 */
	@SuppressWarnings("deprecation")
	public static int getNetworkType() {
		ConnectivityManager cm = (ConnectivityManager) HjUIUtils.getContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo gives null when no network is active; a network that is present but
		// not connected also counts as none.
		if (info == null || !info.isConnected()) {
			return -1;
		}
		// Any other transport, such as Bluetooth, maps to 0.
		switch (info.getType()) {
		case ConnectivityManager.TYPE_ETHERNET:
			return 1;
		case ConnectivityManager.TYPE_WIFI:
			return 2;
		case ConnectivityManager.TYPE_MOBILE:
			// Maps the radio subtype to a generation, e.g. HSPA gives 5 and LTE gives 6. Any
			// subtype not listed here falls to 3.
			switch (info.getSubtype()) {
			case TelephonyManager.NETWORK_TYPE_GPRS:
			case TelephonyManager.NETWORK_TYPE_EDGE:
			case TelephonyManager.NETWORK_TYPE_CDMA:
			case TelephonyManager.NETWORK_TYPE_1xRTT:
			case TelephonyManager.NETWORK_TYPE_IDEN:
				return 4;
			case TelephonyManager.NETWORK_TYPE_UMTS:
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
			case TelephonyManager.NETWORK_TYPE_HSDPA:
			case TelephonyManager.NETWORK_TYPE_HSUPA:
			case TelephonyManager.NETWORK_TYPE_HSPA:
			case TelephonyManager.NETWORK_TYPE_EHRPD:
			case TelephonyManager.NETWORK_TYPE_HSPAP:
				return 5;
			case TelephonyManager.NETWORK_TYPE_LTE:
				return 6;
			default:
				return 3;
			}
		default:
			return 0;
		}
	}

	/**
	 * "" when the IMEI can't be read, e.g. without the phone state permission.
	 */
	@SuppressWarnings("deprecation")
	public static String getIMEI(int slot) {
		String imei = null;
		try {
			TelephonyManager tm = (TelephonyManager) HjUIUtils.getContext()
					.getSystemService(Context.TELEPHONY_SERVICE);
			// From API 26, getImei reads the given SIM slot; earlier versions use getDeviceId,
			// which ignores slot.
			imei = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? tm.getImei(slot) : tm.getDeviceId();
		} catch (Exception e) {
			HjAdLogUtils.w(e);
		}
		return TextUtils.isEmpty(imei) ? "" : imei;
	}

	public static String getMacAddress() {
		String mac = null;
		try {
			WifiManager wifiManager = (WifiManager) HjUIUtils.getContext()
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			if (wifiInfo != null) {
				mac = wifiInfo.getMacAddress();
			}
		} catch (Exception e) {
			HjAdLogUtils.w(e);
		}
		return TextUtils.isEmpty(mac) ? "" : mac;
	}

	/**
	 * The first address of the device's interfaces that isn't a loopback one, of IPv4 or IPv6 as
	 * asked; "" when there is none.
	 */
	public static String getIpAddress(boolean useIPv4) {
		try {
			// Enumeration order decides which address wins. A null interface list makes
			// Collections.list throw, which the catch turns into "".
			for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(nif.getInetAddresses())) {
					// Comparing the instanceof test to useIPv4 selects the family: true accepts
					// only Inet4Address, false accepts any non-IPv4 address, i.e. IPv6.
					if (!address.isLoopbackAddress() && (address instanceof Inet4Address) == useIPv4) {
						String ip = address.getHostAddress();
						// IPv6 addresses may end with a zone, e.g. "%wlan0".
						int zone = ip.indexOf('%');
						// E.g. "fe80::1%wlan0" becomes "fe80::1".
						return zone < 0 ? ip : ip.substring(0, zone);
					}
				}
			}
		} catch (Exception e) {
			HjAdLogUtils.w(e);
		}
		return "";
	}
}
