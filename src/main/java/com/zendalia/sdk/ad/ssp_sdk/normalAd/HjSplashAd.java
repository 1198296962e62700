/*
 * Shows a full-screen splash ad over the host activity's content and then moves on. It does this
 * either by starting the next activity from loopIntent and finishing the host, or by removing the
 * ad view. Two reusable runnables drive the timing, both posted and cancelled through HjUIUtils:
 * closeTask closes the ad and downCountTask ticks a visible countdown. onStart records startTime
 * and arms a load timeout. onAdViewShow swaps that timeout for either the display timer or the
 * countdown. Click-state callbacks pause or reschedule both runnables.
 */
package com.zendalia.sdk.ad.ssp_sdk.normalAd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.zendalia.sdk.ad.asdkBase.common.ConstantPool;
import com.zendalia.sdk.ad.asdkBase.common.listeners.ClickAdStateChangListener;
import com.zendalia.sdk.ad.asdkBase.common.utils.HjUIUtils;

/**
 * 开屏广告
 */
public class HjSplashAd extends AbsHjAdNormal implements ClickAdStateChangListener {

    private boolean isJumpTargetWhenFail = true;
    private boolean isShowcCountDown;
    /**
     * Seconds, not milliseconds: setShowAdTime divides by 1000. The countdown decrements it and
     * drawView prints it.
     */
    private long showAdTime = 3;
    /**
     * Milliseconds; setAutoCloseTime never lets it fall below 3000.
     */
    private long autoCloseTime = 3000;
    Intent loopIntent;
    /**
     * Set once onAdClose has handled a close, so later closes neither navigate again nor re-attach
     * the view in onAdViewShow.
     */
    private boolean isloop;
    /**
     * A single shared instance, so a closeMode set by setCloseMode persists across later posts;
     * onStart posts it without setting a mode.
     */
    private CloseTask closeTask = new CloseTask();
    private DownCountTask downCountTask = new DownCountTask();
    private long startTime;
    private int enterAnim = android.R.anim.fade_in;
    private int exitAnim = android.R.anim.fade_out;

    public HjSplashAd(Activity context, Class loopClass, String adid) {
        super(context, adid);
        adType = ConstantPool.AdType.SPLASH;
        if (loopClass != null) {
            this.loopIntent = new Intent(this.context, loopClass);
        }
        // Routes click-state changes back to onClickAdStateChang so clicks can pause the timers.
        clickChangeListener = this;
    }

    // 设置loopIntent
    public void setIntent(Intent loopIntent) {
        this.loopIntent = loopIntent;
    }

    // 设置广告显示失败是否打开下一个页面
    public void setIsJumpTargetWhenFail(boolean isJumpTargetWhenFail) {
        this.isJumpTargetWhenFail = isJumpTargetWhenFail;
    }

    // 设置自动关闭时间，当广告加载复杂时，避免广告一直停留在启动页
    public void setAutoCloseTime(long autoCloseTime) {
        // For example, 1000 becomes 3000.
        this.autoCloseTime = Math.max(autoCloseTime, 3000);
    }

    // 设置广告展示时间
    public void setShowAdTime(long showAdTime) {
        // Both bounds are strict and the division truncates: 5000 gives 5, 4500 gives 4, and 3000
        // is ignored, leaving the previous value.
        if (showAdTime > 3000 && showAdTime < 100000)
            this.showAdTime = showAdTime / 1000;
    }

    public void showCountDown(boolean isShowcCountDown) {
        this.isShowcCountDown = isShowcCountDown;
    }

    //设置广告页面启动动画
    public void setCATransition(int enterAnim, int exitAnim) {
        this.enterAnim = enterAnim;
        this.exitAnim = exitAnim;
    }

    @Override
    protected AbsHjAdView creatAdView(Context context) {
        return new HjSplashAdView(context);
    }

    @Override
    public void onStart() {
        startTime = System.currentTimeMillis();
        // Acts as a load timeout: if the ad has not shown by autoCloseTime, closeTask fires.
        HjUIUtils.postDelayed(closeTask, autoCloseTime);
    }

    @Override
    public void onAdError(final String errorMsg, final int errType) {
        HjUIUtils.removeCallbacks(closeTask);
        // Holds the error back so the splash stays up for the rest of the auto-close window, but
        // never more than 2000 ms.
        HjUIUtils.postDelayed(new Runnable() {

            @Override
            public void run() {
                HjSplashAd.super.onAdError(errorMsg, errType);
            }
        }, Math.min(getDelayTime(), 2000));
    }

    /**
     * With autoCloseTime 3000 and 1200 ms elapsed, this returns 1800; past the window it returns
     * 500. It relies on startTime from onStart, and an unset startTime of 0 yields 500.
     */
    private long getDelayTime() {
        long delayTime;
        long elapsedTime = System.currentTimeMillis() - startTime;
        if (elapsedTime < autoCloseTime) {
            delayTime = autoCloseTime - elapsedTime;
        } else {
            delayTime = 500;
        }
        return delayTime;
    }

    @Override
    protected void onAdViewShow() {
        if (!isloop) {
            HjSplashAdView adView = getAdView();
            // Attaches only once, and only when the context is an Activity.
            if (adView.getParent() == null && context instanceof Activity) {
                ViewGroup container = ((Activity) context)
                        .findViewById(android.R.id.content);
                // The ad covers the whole content area.
                container.addView(adView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
            // The load timeout is no longer needed once the ad is visible.
            HjUIUtils.removeCallbacks(closeTask);

            if (isShowcCountDown) {
                // The first tick comes after 1500 ms and later ticks every 1000 ms.
                HjUIUtils.postDelayed(downCountTask, 1500);
            } else {
                // setCloseMode returns the task itself, so it can be posted inline.
                HjUIUtils.postDelayed(closeTask.setCloseMode(ConstantPool.CloseType.AUTO),
                        showAdTime * 1000);
            }
        }
        super.onAdViewShow();
    }

    @Override
    protected void onAdClose(int closeMode) {
        if (!isJumpTargetWhenFail || isloop)return;
        if (loopIntent != null && context instanceof Activity) {
            Activity activity = (Activity) context;
            // Navigates unless the intent explicitly targets the current activity's class; an
            // intent without a component always launches.
            if (loopIntent.getComponent() == null || !TextUtils.equals(activity.getClass().getName(),
                    loopIntent.getComponent().getClassName())) {
                context.startActivity(loopIntent);
                activity.finish();
                // Called right after finish so the given animations replace the default
                // transition.
                activity.overridePendingTransition(
                        enterAnim, exitAnim);
                isloop = true;
                return;
            }
        }
        removeSelf();
        isloop = true;

    }

    private class CloseTask implements Runnable {
        private int closeMode;

        public CloseTask() {
        }

        public Runnable setCloseMode(int closeMode) {
            this.closeMode = closeMode;
            return this;
        }

        @Override
        public void run() {
            HjSplashAd.super.closeView(closeMode);
            // Stops any further countdown ticks once the ad is closed.
            HjUIUtils.removeCallbacks(downCountTask);
        }
    }

    private class DownCountTask implements Runnable {
        long initialShowTime = showAdTime;

        @Override
        public void run() {
            if (isDismiss) return;
            // With showAdTime 3, ticks show 2, 1 and 0, and the fourth tick reaches -1 and closes.
            // That is about 4500 ms after show.
            showAdTime -= 1;
            if (showAdTime < 0) {
                closeTask.setCloseMode(ConstantPool.CloseType.AUTO);
                closeTask.run();
                // Restores the count after an automatic close.
                showAdTime = initialShowTime;
            } else {
                // Redraws so drawView paints the new number.
                getAdView().innerView.getView().invalidate();
                HjUIUtils.postDelayed(this, 1000L);
            }
        }

    }

    public final class HjSplashAdView extends AbsHjAdView {

        public HjSplashAdView(Context context) {
            super(context);
            screenSizes = HjUIUtils.getScreenSize(false);
        }

        @Override
        public int[] getViewSize() {
            return new int[]{screenSizes[0], screenSizes[1]};
        }

        @Override
        protected void drawView(Canvas canvas) {
            // Adds the remaining seconds to the close label only when the countdown is enabled.
            drawCloseView(canvas, getSmartSize(24), CLO_TEXT + " "
                    + (isShowcCountDown ? showAdTime : ""), getSmartSize(10));
            drawLogo(canvas, 1.5f);

        }
    }

    @Override
    public HjSplashAdView getAdView() {
        return (HjSplashAdView) super.getAdView();
    }

    @Override
    public void onClickAdStateChang(int state) {
        // Any other state leaves both timers as they are.
        switch (state) {
            // 点击跳转开始：停止自动关闭与倒计时
            case 1:
            case 32:
                HjUIUtils.removeCallbacks(closeTask);
                HjUIUtils.removeCallbacks(downCountTask);
                break;
            // 跳转返回或失败：稍后关闭广告
            case 2:
            case 33:
            case 34:
                HjUIUtils.removeCallbacks(closeTask);
                HjUIUtils.postDelayed(closeTask.setCloseMode(ConstantPool.CloseType.AUTO), 500);
                break;
        }
    }
}
