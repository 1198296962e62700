/*
 * Static entry points that create, load and show splash, insert and banner ads for an activity.
 * Each one first requires the SDK to be initialised, then checks its arguments. The two splash
 * methods report bad arguments to the listener, or log them when the listener is null. They still
 * schedule the next activity after 2 seconds, so a bad call does not leave the app stuck on the
 * launch screen. The insert and banner methods only log bad arguments. The banner method attaches
 * the ad view directly to the activity's content.
 */
package com.zendalia.sdk.ad.ssp_sdk.normalAd;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.FrameLayout;

import com.zendalia.sdk.ad.asdkBase.common.ConstantPool;
import com.zendalia.sdk.ad.asdkBase.common.utils.HjUIUtils;
import com.zendalia.sdk.ad.ssp_sdk.HjAdManager;
import com.zendalia.sdk.ad.ssp_sdk.listener.HjAdListener;

public final class NormalAdManager {

    public static final String TAG = "HjAdManager";
    /**
     * 展示开屏广告
     */
    public static void showSplashAd(final Activity activity, final HjSplashAd ad,
                                    final HjAdListener listener) {
        // Throws before any argument check if initialisation has not happened.
        chackAdinit();
        if (null == activity || ad == null) {
            if (listener != null) {
                listener.onAdError("参数中有空参！",
                        ConstantPool.EroType.PARAMS_ERO);
            }else{
                Log.w(TAG, "参数中有空参！");
            }
            // With a null activity, loopActivity does nothing, so only a non-null ad with a
            // non-null activity leads to navigation.
            if (ad!=null)loopActivity(activity,ad.loopIntent);
            return;
        }
        ad.setHjAdListener(listener);
        ad.loadAndshowAd();
    }

    /**
     * 展示开屏广告
     */
    public static void showSplashAd(final Activity activity,
                                    final Class loopClass, String adid, final HjAdListener listener) {
        chackAdinit();
        if (null == activity || TextUtils.isEmpty(adid)) {
            if (listener != null) {
                listener.onAdError("参数中有空参！",
                        ConstantPool.EroType.PARAMS_ERO);
            }else{
                Log.w(TAG, "参数中有空参！");
            }
            // An intent is built only when both the activity and loopClass are present.
            loopActivity(activity, activity != null && loopClass != null
                    ? new Intent(activity, loopClass) : null);
            return;
        }
        HjSplashAd ad = new HjSplashAd(activity, loopClass, adid);
        ad.setHjAdListener(listener);
        ad.loadAndshowAd();
    }

    /**
     * 轮训activity
     */
    private static void loopActivity(final Activity activity, final Intent loopIntent) {
        // Starts the next activity after 2000 ms unless the activity is already finishing; the
        // current activity itself is not finished here.
        if (activity != null && loopIntent != null) {
            HjUIUtils.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (!activity.isFinishing()) {
                        activity.startActivity(loopIntent);
                    }
                }
            }, 2000L);

        }
    }

    /**
     * 展示插屏广告
     */
    public static void showInsertAdView(Activity activity, String adid,
                                        final HjAdListener listener) {
        chackAdinit();
        // Unlike the splash methods, the listener is not told about bad arguments; they are only
        // logged.
        if (null == activity || TextUtils.isEmpty(adid)) {
            Log.w(TAG, "参数中有空参！");
            return;
        }
        HjInsertAd ad = new HjInsertAd(activity, adid);
        ad.setHjAdListener(listener);
        ad.loadAndshowAd();
    }

    /**
     * 添加banner广告
     */
    public static void showBanner(Activity activity, String adid,
                                  int gravity, final HjAdListener listener) {
        chackAdinit();
        if (null == activity || TextUtils.isEmpty(adid)) {
            Log.w(TAG, "参数中有空参！");
            return;
        }
        HjBannerAd ad = new HjBannerAd(activity, adid);
        // A null listener is simply not set.
        if (listener != null) ad.setHjAdListener(listener);
        HjBannerAd.HjBannerAdView adView = ad.getAdView();
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        // Any FrameLayout gravity is accepted, for example one placing the banner at the bottom of
        // the content area.
        lp.gravity = gravity;
        activity.addContentView(adView, lp);

    }

    /**
     * Package-private and unchecked, so every public entry point here fails fast with a
     * RuntimeException before doing any work.
     */
    static void chackAdinit() {
        if (!HjAdManager.isAdInit())
            throw new RuntimeException("HjAdManager.init() not call");
    }
}
