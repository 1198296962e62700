/*
 * Reads device, SIM, cell, Wi-Fi, location and build details from Android services through the
 * context from HjUIUtils. When a value is missing or the call throws, it substitutes fixed
 * defaults such as "", "0", "460" or -1. Some helpers build on others: getOperatorId uses getIMSI,
 * and getClientID and getDeviceID pass identifiers to encrypt, which hands CuidUtils.getCuid() and
 * the content to KeyUtil.encryptAES. It also opens URLs, caches the WebView user agent in shared
 * preferences and gzips byte arrays.
 */
package com.zendalia.sdk.ad.asdkBase.common.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.zip.GZIPOutputStream;

/**
 * 获取系统信息工具类
 *
 */
public class HjSystemUtils
{

	/**
	 * 功能描述:【蓝屏】获取当前操作系统的版本号，空字符串“”表示未知（不能获得）。<br/>
	 * 备注:
	 *
	 */
	public static String getOSVersion()
	{
		String version = "";
		version = Build.VERSION.RELEASE;
		// Null or empty becomes "", so the result is never null; getVendor and getDeviceModel
		// follow the same rule.
		if (TextUtils.isEmpty(version))
		{
			version = "";
		}
		return version;
	}

	public static int getSDK_INT()
	{
		return android.os.Build.VERSION.SDK_INT;
	}

	/**
	 * 功能描述:【蓝屏】获取当前的手机的品牌，空字符串“”表示未知（不能获得）。<br/>
	 * 备注:<BR>
	 */
	public static String getVendor()
	{
		String vendor = "";
		vendor = Build.BRAND;
		if (TextUtils.isEmpty(vendor))
		{
			vendor = "";
		}
		return vendor;
	}

	/**
	 * 功能描述:【蓝屏】获取当前的手机的型号，空字符串“”表示未知（不能获得）。<br/>
	 * 备注:<BR>
	 */
	public static String getDeviceModel()
	{
		String deviceModel = "";
		deviceModel = Build.MODEL;
		if (TextUtils.isEmpty(deviceModel))
		{
			deviceModel = "";
		}
		return deviceModel;
	}

	/**
	 * 功能描述:【蓝屏】当前系统是否有可用SIM卡。<br/>
	 * 备注:<BR>
	 */
	public static boolean isCheckSimCardAvailable()
	{
		boolean flag = false;

		try
		{
			Context context = HjUIUtils.getContext();
			if (null == context)
			{
				return flag;
			}

			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// Only SIM_STATE_READY counts. Absent, locked and unknown states give false, as do a
			// missing context and any exception.
			int simState = tm.getSimState();
			if (simState == TelephonyManager.SIM_STATE_READY)
			{
				flag = true;
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * Gives the same result as isCheckSimCardAvailable: false without a context, on any exception,
	 * or for any state other than ready.
	 */
	public static boolean isCanUseSim()
	{
		Context ctx = HjUIUtils.getContext();
		if (null == ctx)
		{
			return false;
		}
		try
		{
			TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
			// getSimState()取得sim的状态 有下面6中状态
			// SIM_STATE_ABSENT :无卡
			// SIM_STATE_NETWORK_LOCKED :需要NetworkPIN解锁
			// SIM_STATE_PIN_REQUIRED :需要PIN解锁
			// SIM_STATE_PUK_REQUIRED :需要PUN解锁
			// SIM_STATE_READY : 良好
			// SIM_STATE_UNKNOWN :未知状态
			return TelephonyManager.SIM_STATE_READY == tm.getSimState();
		} catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 功能描述:【蓝屏】当系统有SIM卡插入时，返回IMISI <br/>
	 * 备注:<BR>
	 */
	public static String getIMSI()
	{
		String IMSI = "";
		Context context = HjUIUtils.getContext();
		if (null == context)
		{
			return "";
		}

		try
		{
			TelephonyManager telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			// A null subscriber id becomes "". A failure also leaves "", so getOperatorId can
			// call startsWith without a null check.
			IMSI = telephonyManager.getSubscriberId();
			if (TextUtils.isEmpty(IMSI))
			{
				IMSI = "";
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		return IMSI;
	}

	/**
	 * 功能描述:【蓝屏】 当系统有SIM卡插入时，返回SIM卡的运营商ID <br/>
	 * 备注:<BR>
	 * 46000/46002 = 1 46003 = 2 46001 = 3
	 *
	 */
	public static int getOperatorId()
	{
		// Returns 0 when the IMSI is empty or matches none of the listed prefixes. The prefixes
		// are disjoint, so the order of the checks does not change the result.
		int opNameId = 0;
		try
		{
			String imsi = getIMSI();
			if (imsi.startsWith("46000") || imsi.startsWith("46002"))
			{
				opNameId = 1;

			} else if (imsi.startsWith("46001"))
			{
				opNameId = 3;

			} else if (imsi.startsWith("46003"))
			{
				opNameId = 2;
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return opNameId;
	}

	/**
	 * 功能描述:【蓝屏】返回基站ID<br/>
	 * 备注:<BR>
	 */
	public static String getCellularId()
	{
		String cellid = "";
		try
		{
			// getContext() is used here without a null check, so a missing context lands in the
			// catch and the result falls back to "0".
			TelephonyManager tm = (TelephonyManager) HjUIUtils.getContext().getSystemService(
					Context.TELEPHONY_SERVICE);
			CellLocation location = tm.getCellLocation();
			if (location != null)
			{
				if (location instanceof GsmCellLocation)
				{
					GsmCellLocation gct = (GsmCellLocation) location;
					// Appending the int to "" turns it into text, so cid 12345 gives "12345". A
					// location of any other type leaves "" and yields "0".
					cellid += gct.getCid();
				} else if (location instanceof CdmaCellLocation)
				{
					CdmaCellLocation cdmaCellLocation = (CdmaCellLocation) location;
					cellid += cdmaCellLocation.getBaseStationId();
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		if (TextUtils.isEmpty(cellid))
		{
			cellid = "0";
		}
		return cellid;
	}

	/**
	 * 功能描述:【蓝屏】返回位置区<br/>
	 * 备注:<BR>
	 */
	public static String getLac()
	{
		String lac = "";
		try
		{
			TelephonyManager tm = (TelephonyManager) HjUIUtils.getContext().getSystemService(
					Context.TELEPHONY_SERVICE);
			CellLocation location = tm.getCellLocation();
			if (location != null)
			{
				if (location instanceof GsmCellLocation)
				{
					GsmCellLocation gct = (GsmCellLocation) location;
					// For CDMA the network id stands in for the area code; the fallback to "0"
					// works as in getCellularId.
					lac += gct.getLac();
				} else if (location instanceof CdmaCellLocation)
				{
					CdmaCellLocation cdmaCellLocation = (CdmaCellLocation) location;
					lac += cdmaCellLocation.getNetworkId();
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		if (TextUtils.isEmpty(lac))
		{
			lac = "0";
		}
		return lac;
	}

	public static String getMcc()
	{
		String mcc = "";
		try
		{
			TelephonyManager tel = (TelephonyManager) HjUIUtils.getContext().getSystemService(
					Context.TELEPHONY_SERVICE);
			if (tel != null)
			{
				String networkOperator = tel.getNetworkOperator();
				// The operator string must have more than three characters, so a three-character
				// string gives no value; otherwise the first three are kept, so "12345" gives
				// "123".
				if (networkOperator != null && networkOperator.length() > 3)
				{
					mcc = networkOperator.substring(0, 3);
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		// An empty result, the literal "nul", or any exception leads to the fixed default.
		if (TextUtils.isEmpty(mcc) || "nul".equals(mcc))
		{
			// 设置默认值
			mcc = "460";
		}
		return mcc;
	}

	public static String getBssId()
	{
		String bssId = "";
		try
		{
			WifiManager wifiManager = (WifiManager) HjUIUtils.getContext().getSystemService(
					Context.WIFI_SERVICE);
			if (wifiManager != null)
			{
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				if (wifiInfo != null)
				{
					// getBSSID may return null; that case and any failure become "0".
					bssId = wifiInfo.getBSSID();
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		if (TextUtils.isEmpty(bssId))
		{
			bssId = "0";
		}

		return bssId;
	}

	/**
	 * 功能描述:【蓝屏】获取sim卡的唯一序列号<br/>
	 * 备注:<BR>
	 */
	public static String getSimSN()
	{
		Context context = HjUIUtils.getContext();
		if (null == context)
		{
			// Unlike most getters here, this one returns null both when there is no context and
			// when the lookup fails.
			return null;
		}
		String simSN = null;
		try
		{
			TelephonyManager telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			simSN = telephonyManager.getSimSerialNumber();
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		return simSN;
	}

	public static String getAndroidID()
	{
		// This default survives only when the lookup throws, which includes getString returning
		// null so that trim fails. An empty id gives "" instead.
		String androidId = "wanka";
		try
		{
			// getContentResolver()标明我们上下文作用范围(context)
			// ANDROID_ID是一个API提供的静态变量
			String originalAndroid = Settings.Secure.getString(HjUIUtils.getContext()
					.getContentResolver(), Settings.Secure.ANDROID_ID).trim();
			if (!TextUtils.isEmpty(originalAndroid))
			{
				// Normalises the id to exactly 16 characters. A 14-character id gains "22" on the
				// right, and ids longer than 16 are cut to their first 16.
				int addlength = 16 - originalAndroid.length();
				// 判断是否大于0
				if (addlength > 0)
				{
					// 循环补齐
					for (int i = addlength; i > 0; i--)
					{
						originalAndroid += "2";
					}
				} else
				{
					originalAndroid = originalAndroid.substring(0, 16);
				}
				androidId = originalAndroid;
			} else
			{
				androidId = "";
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		return androidId;
	}

	/**
	 * 功能描述:【蓝屏】获取经纬度<br/>
	 * 备注:<BR>
	 */
	@SuppressWarnings("deprecation")
	public static double[] getLocation()
	{
		double loc[] = null;
		try
		{
			LocationManager lm = (LocationManager) HjUIUtils.getContext().getSystemService(
					Context.LOCATION_SERVICE);
			// GPS is preferred over the network provider; if neither is enabled, provider stays
			// empty.
			List<String> list = lm.getProviders(true);
			String provider = "";
			if (list.contains(LocationManager.GPS_PROVIDER))
			{
				provider = LocationManager.GPS_PROVIDER;
			} else if (list.contains(LocationManager.NETWORK_PROVIDER))
			{
				provider = LocationManager.NETWORK_PROVIDER;
			}
			Location location = lm.getLastKnownLocation(provider);
			// Index 0 holds the longitude and index 1 the latitude. getLastKnownLocation can
			// return null, and the resulting exception sends control to the fallback of -1 for
			// both.
			loc = new double[2];
			loc[0] = location.getLongitude();
			loc[1] = location.getLatitude();
		} catch (Exception e)
		{
			e.printStackTrace();
			HjAdLogUtils.e("获取经纬度失败");
			loc = new double[2];
			loc[0] = -1;
			loc[1] = -1;
			return loc;
		}
		return loc;
	}

	/**
	 * 功能描述:【蓝屏】返回设备号。高清机：5 普通机：4<br/>
	 * 备注:<BR>
	 */
	public static int getDeviceType()
	{
		int result = 0;
		int screenLayout = HjUIUtils.getResources().getConfiguration().screenLayout;
		// Masking keeps only the size bits, so small and normal screens give 4 and large or xlarge
		// give 5.
		screenLayout &= Configuration.SCREENLAYOUT_SIZE_MASK;
		// 普通机子
		result = 4;
		if (screenLayout >= Configuration.SCREENLAYOUT_SIZE_LARGE)
		{
			// 高清机子
			result = 5;
		}
		return result;
	}

	/**
	 * 功能描述:【蓝屏】设备信息厂商名_设备型号<br/>
	 * 备注:<BR>
	 */
	public static String getDevice()
	{
		String MODEL = android.os.Build.MODEL;
		if (TextUtils.isEmpty(MODEL))
		{
			MODEL = "NUL";
		} else
		{
			// Underscores inside each part become hyphens so the single "_" separator stays
			// unambiguous. Manufacturer "abc" and model "X_1" give "abc_X-1".
			MODEL = MODEL.replace("_", "-");
		}

		String MANUFACTURER = android.os.Build.MANUFACTURER;
		if (TextUtils.isEmpty(MANUFACTURER))
		{
			MANUFACTURER = "NUL";
		} else
		{
			MANUFACTURER = MANUFACTURER.replace("_", "-");
		}
		return MANUFACTURER + "_" + MODEL;
	}

	/**
	 * 功能描述:【蓝屏】加密字符串<br/>
	 * 备注:<BR>
	 */
	public static String encrypt(String content)
	{
		String result = "";
		try
		{
			result = KeyUtil.encryptAES(CuidUtils.getCuid(), content);
		} catch (Exception e)
		{
			HjAdLogUtils.w("encrypt ChannelID error." + e);
			// On any encryption failure the plain content is returned, so a caller cannot tell
			// from the result whether it was encrypted.
			result = content;
		}
		return result;
	}

	public static String getClientID()
	{
		return encrypt(HjNetworkUtils.getIMEI(0));
	}

	public static String getDeviceID()
	{
		String mac = HjNetworkUtils.getMacAddress();

		// A null or empty MAC gives "" rather than encrypting an empty value.
		if (!TextUtils.isEmpty(mac))
		{
			return encrypt(mac);
		}
		return "";
	}

	public static PackageInfo getAppVersionInfo(String packageName)
	{
		PackageInfo packageInfo = null;
		try
		{
			packageInfo = HjUIUtils.getContext().getPackageManager().getPackageInfo(packageName,
					PackageManager.GET_CONFIGURATIONS);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		// Null when the package is not installed or the lookup fails.
		return packageInfo;
	}

	public static boolean loopWeb(String url)
	{
		try
		{
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// NEW_TASK is required when startActivity is called from a context that is not an
			// Activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setData(Uri.parse(url));
			HjUIUtils.getContext().startActivity(intent);
		} catch (ActivityNotFoundException e)
		{
			e.printStackTrace();
			return false;
		}
		return true;
	}

	public static void initUserAgent()
	{
		SharedPreferences sp = HjUIUtils.getSp();
		try
		{
			String userAgent = sp.getString("UA_KEY", null);
			// Any stored value, including "", means the user agent was already resolved, and the
			// method does nothing.
			if (userAgent == null)
			{
				userAgent = null;
				// WebView 只能在主线程创建
				if (Thread.currentThread().getId() == 1l)
				{
					WebView webView = new WebView(HjUIUtils.getContext());
					WebSettings webSetting = webView.getSettings();
					userAgent = webSetting.getUserAgentString();
				}
				if (TextUtils.isEmpty(userAgent))
				{
					userAgent = "";
				}
				// commit() writes synchronously before returning.
				sp.edit().putString("UA_KEY", userAgent).commit();
			}
		} catch (Exception e)
		{
			HjAdLogUtils.e("获取UA失败");
			e.printStackTrace();
		}
	}

	public static byte[] gZip(byte[] data)
	{
		byte[] compressed = null;
		try
		{
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			GZIPOutputStream gzip = new GZIPOutputStream(bos);
			gzip.write(data);
			// finish() writes the remaining compressed data and the gzip trailer before bos is
			// read. On any failure the method returns null.
			gzip.finish();
			gzip.close();
			compressed = bos.toByteArray();
			bos.close();
		} catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return compressed;
	}
}
