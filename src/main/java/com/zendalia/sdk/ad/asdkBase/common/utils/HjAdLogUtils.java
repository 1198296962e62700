/*
 * Sends messages to android.util.Log under one shared tag, gated by a single static level. The
 * level starts at LEVEL_ERROR when HjConfig.isDebug() is true and at LEVEL_NONE otherwise, so
 * nothing prints in the second case. msgStartTime and elapsed share one static timestamp to log
 * the time between calls. The list and array printers and getThrowable format data for the same
 * logger.
 */
package com.zendalia.sdk.ad.asdkBase.common.utils;

import android.text.TextUtils;
import android.util.Log;

import com.zendalia.sdk.ad.asdkBase.common.HjConfig;

import java.util.List;

/**
 * Static logger. Each call prints only when mLogLevel is at least that call's level, so 5 prints
 * every level and 0 prints none.
 */
public class HjAdLogUtils
{
	public final static int LEVEL_NONE = 0;

	public final static int LEVEL_VERBOSE = 1;

	public final static int LEVEL_DEBUG = 2;

	public final static int LEVEL_INFO = 3;

	public final static int LEVEL_WARN = 4;

	public final static int LEVEL_ERROR = 5;

	// 设置默认的日志tag
	private static String mTag = "zendalia_ad";

	// 默认的日志级别：调试-》打印日志，发布-》不打印日志
	private static int mLogLevel = HjConfig.isDebug() ? LEVEL_ERROR : LEVEL_NONE;

	/**
	 * Shared by msgStartTime and elapsed. It stays zero until msgStartTime first runs, so an
	 * earlier elapsed call logs the full current epoch time in milliseconds.
	 */
	private static long mTimestamp = 0;

	public static void v(String msg)
	{
		if (mLogLevel >= LEVEL_VERBOSE)
		{
			Log.v(mTag, msg);
		}
	}

	public static void d(String msg)
	{
		if (mLogLevel >= LEVEL_DEBUG)
		{
			Log.d(mTag, msg);
		}
	}

	public static void i(String msg)
	{
		if (mLogLevel >= LEVEL_INFO)
		{
			Log.i(mTag, msg);
		}
	}

	public static void w(String msg)
	{
		if (mLogLevel >= LEVEL_WARN)
		{
			Log.w(mTag, msg);
		}
	}

	public static void w(Throwable throwable)
	{
		if (mLogLevel >= LEVEL_WARN)
		{
			Log.w(mTag, "", throwable);
		}
	}

	public static void w(String msg, Throwable throwable)
	{
		// Unlike the one-argument overloads, a null message suppresses the entry here even when a
		// throwable is given; the same holds for e(String, Throwable).
		if (mLogLevel >= LEVEL_WARN && null != msg)
		{
			Log.w(mTag, msg, throwable);
		}
	}

	public static void e(String msg)
	{
		if (mLogLevel >= LEVEL_ERROR)
		{
			Log.e(mTag, msg);
		}
	}

	public static void e(Throwable throwable)
	{
		if (mLogLevel >= LEVEL_ERROR)
		{
			Log.e(mTag, "", throwable);
		}
	}

	public static void e(String msg, Throwable throwable)
	{
		if (mLogLevel >= LEVEL_ERROR && null != msg)
		{
			Log.e(mTag, msg, throwable);
		}
	}

	public static void msgStartTime(String msg)
	{
		// The timestamp is reset even when msg is empty, so an empty call silently starts a timing
		// window.
		mTimestamp = System.currentTimeMillis();
		if (!TextUtils.isEmpty(msg))
		{
			d("[Started：" + mTimestamp + "]" + msg);
		}
	}

	public static void elapsed(String msg)
	{
		long now = System.currentTimeMillis();
		// Elapsed time is measured from the previous msgStartTime or elapsed call, then the
		// baseline moves to now. For example, a start at 1000, elapsed at 1250 and elapsed at 1400
		// log 250 and then 150. The log uses debug level, but the timestamp updates even when
		// nothing prints.
		long elapsed = now - mTimestamp;
		mTimestamp = now;
		d("[Elapsed：" + elapsed + "]" + msg);
	}

	public static <T> void printList(List<T> list)
	{
		// Null or empty input logs nothing, not even the begin and end markers.
		if (list == null || list.size() < 1)
		{
			return;
		}
		int size = list.size();
		i("---begin---");
		for (int i = 0; i < size; i++)
		{
			// Each entry is logged at info level as index:value, so a two-element list prints
			// begin, 0:a, 1:b, end.
			i(i + ":" + list.get(i).toString());
		}
		i("---end---");
	}

	public static <T> void printArray(T[] objs)
	{
		if (objs == null || objs.length < 1)
		{
			return;
		}
		int size = objs.length;
		i("---begin---");
		for (int i = 0; i < size; i++)
		{
			i(i + ":" + objs[i].toString());
		}
		i("---end---");
	}

	public static String getThrowable(Throwable e)
	{
		// Builds the text regardless of mLogLevel. Only the direct cause's message and frames are
		// added; deeper causes are not walked.
		final StringBuffer sb = new StringBuffer();
		sb.append("\n----------------------------------");
		sb.append("threadId:" + Thread.currentThread().getId() + "\n");
		sb.append("error:" + e.getMessage() + "\n");
		StackTraceElement[] stackTrace = e.getStackTrace();
		for (StackTraceElement element : stackTrace)
		{
			sb.append(element.toString() + "\n");
		}
		Throwable cause = e.getCause();
		sb.append("\ncauseBy:" + (cause != null ? cause.getMessage() : "") + "\n");
		if (cause != null)
		{
			stackTrace = cause.getStackTrace();
			for (StackTraceElement element : stackTrace)
			{
				sb.append(element.toString() + "\n");
			}
		}
		sb.append("\n----------------------------------------");
		return sb.toString();
	}
}
