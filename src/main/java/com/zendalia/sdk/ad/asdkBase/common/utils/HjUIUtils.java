/*
 * Static helpers that share one application Context and one main-looper Handler, both set by init,
 * which must run before any call that reaches getContext or getUiHandler. The thread helpers
 * either run a Runnable at once or post it to that Handler. Most screen, resource, preference,
 * toast and version helpers read through the stored Context. Package lookup and screen measurement
 * catch and print failures, giving null or {0, 0}; the other helpers let exceptions through.
 */
package com.zendalia.sdk.ad.asdkBase.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.zendalia.sdk.ad.asdkBase.core.SDKInfo;

/**
 * 主线程使用工具类:(handler,inflate xml,display)
 */
public class HjUIUtils {

	private static Handler mUiHandler;
	/**
	 * Application Context stored by init; it stays null until init runs, so getSp, inflate,
	 * getResources and similar calls throw NullPointerException before then.
	 */
	private static Context mContext;
	private static final String SP_NAME = "zendalia_ad_info";
	/**
	 * Time in ms of the last click that isFastDoubleClick accepted; it starts at 0, so the first
	 * call returns false.
	 */
	private static long lastClickTime;

	/**
	 * 必须先调用初始化才允许被使用.使用Application.getApplicationContext()对象
	 * 
	 */
	public synchronized static void init(Context context) {
		// Each call replaces the stored Context, but the Handler is built only on the first call,
		// from that Context's main looper.
		mContext = getApplicationContext(context);
		if (mUiHandler == null) {
			mUiHandler = new Handler(getContext().getMainLooper());
		}
	}

	public static Context getContext() {
		return mContext;
	}

	public static SharedPreferences getSp() {

		// Every caller gets the same private preferences file, named by SP_NAME.
		return getContext().getSharedPreferences(SP_NAME,
				Context.MODE_PRIVATE);

	}

	public synchronized static Handler getUiHandler() {

		return mUiHandler;
	}

	/**
	 * 判断处于主线程,直接执行;否则放入消息队列
	 * 
	 * @param action
	 */
	public static void runInMainThread(Runnable action) {
		// Running inline keeps the action in step with the caller's own work; from another thread
		// the action runs later, after messages already queued on the Handler.
		if (isRunInMainThread()) {
			action.run();
		} else {
			post(action);
		}
	}

	/**
	 * 放入主线程的消息队列
	 * 
	 * @param action
	 */
	public static void post(Runnable action) {
		getUiHandler().post(action);
	}

	public static void postDelayed(Runnable action, long delayMillis) {
		getUiHandler().postDelayed(action, delayMillis);
	}

	/**
	 * 移除消息队列上的action
	 * 
	 * @param action
	 */
	public static void removeCallbacks(Runnable action) {

		getUiHandler().removeCallbacks(action);
	}

	public static View inflate(int layoutResID) {
		// With a null root, the layout's root LayoutParams are not applied and the view comes back
		// unattached.
		return LayoutInflater.from(getContext()).inflate(layoutResID, null);
	}

	public static boolean isRunInMainThread() {
		return Thread.currentThread().getId() == 1;// 主线程,id为1
	}

	public static Resources getResources() {
		return getContext().getResources();
	}

	/* 获取当前应用程序的版本号 */
	public static String getAppVer() {
		return getAppVersionInfo().versionName;
	}

	public static PackageInfo getAppVersionInfo() {
		PackageInfo pi = null;
		try {
			// Any exception is printed and null is returned, so callers get no PackageInfo when
			// the lookup fails.
			pi = getContext().getPackageManager().getPackageInfo(
					getContext().getPackageName(), PackageManager.GET_CONFIGURATIONS);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pi;
	}

	public static void showToastSafe(final String toast) {
		// The Toast is created inside the Runnable so that it is built on the main thread even
		// when a worker thread calls this; the text is captured through the final parameter.
		runInMainThread(new Runnable() {

			@Override
			public void run() {

				Toast.makeText(getContext(), toast, Toast.LENGTH_SHORT).show();
			}
		});

	}

	/**
	 * @param context
	 *            为null时使用默认context
	 * @param matchPortrait
	 *            值为true且当前为横屏时,返回宽高互换的结果;为false时返回屏幕的(宽,高)
	 * @return int[]{宽, 高}
	 */
	public static int[] getScreenSize(Context context, boolean matchPortrait) {
		int[] screenSize = new int[2];
		try {
			if (context == null) {
				context = getContext();
			}
			WindowManager windowService = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			Display display =windowService.getDefaultDisplay();
			int screenWidth = display.getWidth();
			int screenHeight = display.getHeight();
			screenSize[0] = screenWidth;
			screenSize[1] = screenHeight;
			// Example: in landscape, a 1920x1080 display with matchPortrait true gives {1080,
			// 1920}; in portrait, or with matchPortrait false, the display order is kept.
			if (matchPortrait && !isPortrait()) {
				screenSize[0] = screenHeight;
				screenSize[1] = screenWidth;
			}
			return screenSize;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached when any step throws, for example when the Context is still null before init.
		return new int[] { 0, 0 };
	}

	/**
	 * get ScreenSize use default context
	 * 
	 * @param matchPortrait
	 */
	public static int[] getScreenSize(boolean matchPortrait) {
		return HjUIUtils.getScreenSize(null, matchPortrait);
	}
	
	/**
	 * 判断当前屏幕朝向
	 * 
	 * @return boolean true:竖屏,false:横屏
	 */
	public static boolean isPortrait() {
		int ori = getContext().getResources().getConfiguration().orientation;
		// An undefined or any other orientation value falls through to false, the same as
		// landscape.
		if (ori == Configuration.ORIENTATION_LANDSCAPE) {
			return false;
		} else if (ori == Configuration.ORIENTATION_PORTRAIT) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 防止连续点击
	 */
	public static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		// Example: after a click accepted at 1000 ms, a call at 1300 returns true and leaves
		// lastClickTime at 1000. A call at 1600 (600 ms later) then returns false and becomes the
		// new reference. A zero or negative gap, as after a clock change, counts as a new click.
		if (0 < timeD && timeD < 500) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	/**
	 * 从parent移除自己
	 * 
	 * @param view
	 */
	public static void removeSelf(View view) {
		HjAdLogUtils.i(" -----  removeSelf  -----");
		if (view == null) {
			return;
		}

		ViewParent parent = view.getParent();

		// Views whose parent is null or not a ViewGroup are left untouched.
		if (parent != null && parent instanceof ViewGroup) {
			ViewGroup viewParent = (ViewGroup) parent;
			viewParent.removeView(view);
		}
	}

	/**
	 * 加载传入的id动画并返回
	 * 
	 * @param id
	 *            动画资源ID
	 * @return Animation 动画.
	 */
	public static Animation loadAnimation(int id) {
		return AnimationUtils.loadAnimation(getContext(), id);
	}

	/**
	 * 返回屏幕密度(density)
	 */
	public static float getDensity() {
		WindowManager windowManager = (WindowManager) getContext()
				.getSystemService(Context.WINDOW_SERVICE);
		// A fresh DisplayMetrics is filled from the default display on every call.
		DisplayMetrics displayMetrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(displayMetrics);
		return displayMetrics.density;
	}

	/**
	 * 获取设备屏幕的densityDpi
	 */
	public static double getDeviceDPI() {
		WindowManager windowManager = (WindowManager) getContext()
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(displayMetrics);
		// The integer densityDpi is widened to double.
		return displayMetrics.densityDpi;
	}

	/**
	 * 获取SDK版本号
	 * 
	 * @return 当前SDK版本号
	 */
	public static String getSDKbaseVer() {
		return SDKInfo.SDK_VERSION;
	}

	/**
	 * 获取SDK包名
	 */
	public static String getSdkPk() {
		String pkName = HjUIUtils.class.getName();
		// For this class's name this yields "com.zendalia.sdk.ad". Throws if the package no longer
		// contains ".asdkBase".
		return pkName.substring(0, pkName.indexOf(".asdkBase"));
	}

	/**
	 * 从Application中获取Context
	 * 
	 * @param context
	 */
	public static Context getApplicationContext(Context context) {
		// Falls back to the given context when it has no application context; a null argument
		// throws NullPointerException.
		Context app = context.getApplicationContext();
		if (app != null) {
			return app;
		}
		return context;
	}
}
