/*
 * Installs itself as the JVM-wide default uncaught-exception handler and keeps the previous
 * default to chain to. On a crash it renders the trace with its cause chain. If the preference
 * switch allows the current network type and the text contains HjConfig.pk, it posts the trace
 * with device and SDK fields as JSON through a NetProcessor. The previous handler is then called
 * unless the same trace was already handed off. initExceptionHandler must run before any crash is
 * captured.
 */
package com.zendalia.sdk.ad.asdkBase.common.utils;

import android.content.Context;

import com.zendalia.sdk.ad.asdkBase.common.HjConfig;
import com.zendalia.sdk.ad.asdkBase.common.ParameterInfoProducer;
import com.zendalia.sdk.ad.asdkBase.common.schedule.HjTask;
import com.zendalia.sdk.ad.asdkBase.core.net.NetProcessor;
import com.zendalia.sdk.ad.asdkBase.core.net.NetTask;
import com.zendalia.sdk.ad.asdkBase.core.net.http.HttpHelper;
import com.zendalia.sdk.ad.asdkBase.core.net.http.HttpUrlSetting;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONStringer;

public class HjExceptionHandler implements Thread.UncaughtExceptionHandler
{

	public static final String IS_REPORT_CRASH_LOG_SWITH = "is_report_crash_log_swith";

	/**
	 * Last trace passed to the previous handler. uncaughtException compares against it to skip a
	 * second upload and a second hand-off of an identical trace. It is only assigned when a
	 * previous handler exists.
	 */
	public static String crashLog = "";

	@Override
	public void uncaughtException(Thread thread, final Throwable throwable)
	{
		// The text is built once and reused for the source filter, the request body and the
		// duplicate check.
		final String crashInfo = readCrashInfo(throwable);
		if (isReportCrashLog() && crashInfo.contains(HjConfig.pk) && !crashLog.equals(crashInfo))
		{
			HjAdLogUtils.e("上传崩溃日志开关开启");
			// All four callbacks only log, so the upload's outcome has no effect on the forwarding
			// step below.
			new NetProcessor()
			{
				@Override
				public void onStart()
				{
					HjAdLogUtils.e("开始上传崩溃日志");
				}

				@Override
				public void onDataReceived(HttpHelper.HttpResult httpResult) throws Exception
				{
					HjAdLogUtils.e("上传崩溃日志成功");
				}

				@Override
				public void onErrorReceived(String erorMessage, int erorCode)
				{
					HjAdLogUtils.e("上传崩溃日志失败   eroCode   :  " + erorCode + "    eroMsg   ：  " + erorMessage);
				}

				@Override
				public void onNetworkError()
				{
					HjAdLogUtils.e("上传崩溃日志  网络错误");
				}

				@Override
				protected NetTask createNetTask()
				{
					return new NetTask(NetTask.RequestType.Post)
					{
						@Override
						public HjTask.LaunchMode getLaunchMode()
						{
							return HjTask.LaunchMode.ADD_NEW;
						}

						@Override
						public String getName()
						{
							return "HjExceptionNetTask";
						}

						@Override
						protected byte[] getEntity()
						{
							return buildReportBody();
						}

						@Override
						protected String getUrl() throws Exception
						{
							return HttpUrlSetting.REPORT_EXCEPTION;
						}

						// Every field except error_info goes through
						// ParameterInfoProducer.getEncodeValue; error_info carries the raw trace
						// text.
						public byte[] buildReportBody()
						{
							JSONStringer js = new JSONStringer();
							try
							{
								js.object()
										.key("svr").value(ParameterInfoProducer.getEncodeValue(HjConfig.SDK_VERSION))
										.key("device").value(ParameterInfoProducer.getEncodeValue(HjConfig.DEVICE))
										.key("cuid").value(ParameterInfoProducer.getEncodeValue(HjConfig.CUID))
										.key("client_id").value(ParameterInfoProducer.getEncodeValue(HjConfig.CLIENT_ID))
										.key("device_id").value(ParameterInfoProducer.getEncodeValue(HjConfig.DEVICE_ID))
										.key("app_id").value(ParameterInfoProducer.getEncodeValue(HjConfig.mAppId))
										.key("ovr").value(ParameterInfoProducer.getEncodeValue(HjConfig.OS_VER))
										.key("info_ms").value(ParameterInfoProducer.getEncodeValue(HjConfig.IMEI))
										.key("os_id").value(ParameterInfoProducer.getEncodeValue(HjConfig.ANDROID_ID))

										.key("net_type")
										.value(ParameterInfoProducer.getEncodeValue(HjNetworkUtils.getNetworkType() + ""))
										.key("sn")
										.value(ParameterInfoProducer.getEncodeValue("SSP_SDK"))
										//手机android版本号
										.key("os_level")
										.value(ParameterInfoProducer.getEncodeValue(HjConfig.OS_VER_INT))
										.key("channel_id")
										.value(ParameterInfoProducer.getEncodeValue(HjConfig.SDK_CHANNEL))
										.key("error_info").value(crashInfo).endObject();

							} catch (JSONException e)
							{
								e.printStackTrace();
							} catch (UnsupportedEncodingException e)
							{
								e.printStackTrace();
							}

							// getBytes() without a charset uses the platform default, which is
							// UTF-8 on Android.
							return js.toString().getBytes();
						}
					};
				}

			}.process();
		} else
		{
			HjAdLogUtils.e("上传崩溃日志开关关闭或非SDK内部崩溃");
		}
		// This runs whether or not an upload was started. crashLog is set before handing off, so a
		// repeat of this trace reaching this handler again is not forwarded twice.
		if (mExceptionHandler != null && !crashLog.equals(crashInfo))
		{
			crashLog = crashInfo;
			mExceptionHandler.uncaughtException(thread, throwable);
		}
	}

	private static Thread.UncaughtExceptionHandler mExceptionHandler;

	public static void initExceptionHandler(Context context)
	{
		// The current default is read before it is replaced, so the new handler chains to the
		// earlier one and not to itself.
		mExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new HjExceptionHandler());
	}

	private String readCrashInfo(Throwable t)
	{
		StringBuffer sb = new StringBuffer();
		StringWriter writer = new StringWriter();
		PrintWriter pw = new PrintWriter(writer);
		t.printStackTrace(pw);
		// After the top-level trace, each cause in the chain is printed again as its own full
		// trace, following getCause until null.
		Throwable cause = t.getCause();
		while (cause != null)
		{
			cause.printStackTrace(pw);
			cause = cause.getCause();
		}
		pw.close();
		sb.append(writer.toString());

		return sb.toString();
	}

	public boolean isReportCrashLog()
	{
		int networkType = HjNetworkUtils.getNetworkType();
		// A missing switch reads as 0.
		int crashLogSwitch = HjUIUtils.getSp().getInt(IS_REPORT_CRASH_LOG_SWITH, 0);
		HjAdLogUtils.d("崩溃日志上传开关  " + crashLogSwitch);
		// The stored value acts as a threshold on the network type code, and upload is allowed
		// when the switch is at least the current type. For example, switch 2 allows types 0 to 2
		// and rejects 3; the default 0 lets only type 0 through.
		if (crashLogSwitch >= networkType)
		{
			return true;
		}
		return false;
	}
}
