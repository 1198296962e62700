/*
 * Banner ad whose view, once attached to a window, loads and shows an ad and posts refreshTask on
 * the main thread after the controller's request interval. Each run of refreshTask reloads only
 * while isViewCovered reports the view uncovered at the 0.5 threshold, then posts itself again.
 * The loop therefore keeps ticking while the banner is covered and starts reloading again once it
 * is uncovered. Detaching closes the ad with VIEW_DETACH. onAdClose always removes the pending
 * refresh, but passes only the other close modes on to the base class.
 */
package com.zendalia.sdk.ad.ssp_sdk.normalAd;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;

import com.zendalia.sdk.ad.asdkBase.common.ConstantPool;
import com.zendalia.sdk.ad.asdkBase.common.utils.HjUIUtils;

/**
 * 横幅广告: asks for its ad once its view is attached, and for a new one after each request
 * interval while it stays attached and uncovered.
 */
public class HjBannerAd extends AbsHjAdNormal {

    /**
     * Ends only by returning on isDismiss before it posts itself again, or by onAdClose removing
     * it. A covered banner skips the load but still reposts.
     */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            if (isDismiss) return;
            if (!isViewCovered(getAdView(), 0.5f)) {
                // The banner's own slot claim would refuse its refresh.
                sAdIds.remove(HjBannerAd.this.hashCode());
                loadAndshowAd();
            }
            // Posted after the load call, so the next tick is counted from this run.
            HjUIUtils.postDelayed(this, adController.getReqadTimeInterval());
        }
    };

    public HjBannerAd(Activity context, String adid) {
        super(context, adid);
        adType = ConstantPool.AdType.BANNER;
    }

    @Override
    protected AbsHjAdView creatAdView(Context context) {
        return new HjBannerAdView(context);
    }

    @Override
    public HjBannerAdView getAdView() {
        return (HjBannerAdView) super.getAdView();
    }

    @Override
    protected void onAdClose(int closeMode) {
        // Removed first, for every close mode, so no later tick reloads a closing banner.
        HjUIUtils.removeCallbacks(refreshTask);
        // A detached banner is already leaving its parent.
        if (closeMode != ConstantPool.CloseType.VIEW_DETACH) {
            super.onAdClose(closeMode);
        }
    }

    public final class HjBannerAdView extends AbsHjAdView {

        public HjBannerAdView(Context context) {
            super(context);
            screenSizes = HjUIUtils.getScreenSize(false);
            setInnerView(adController.getAdInnerView(context, screenSizes[0]));
        }

        /**
         * The height is 16% of the screen width, truncated: a width of 1080 gives 172, since 172.8
         * is cast down.
         */
        @Override
        public int[] getViewSize() {
            // AdInnerView's height for a width alone.
            return new int[]{screenSizes[0], (int) (screenSizes[0] * 0.16)};
        }

        @Override
        protected void drawView(Canvas canvas) {
            drawCloseView(canvas, getSmartSize(16), CLO_SIGN, getSmartSize(2));
            drawLogo(canvas, 0.6f);
        }

        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            // Loads straight away, then schedules the first refresh one interval later.
            loadAndshowAd();
            HjUIUtils.postDelayed(refreshTask, adController.getReqadTimeInterval());
        }

        @Override
        protected void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            // Goes through closeView with VIEW_DETACH, so onAdClose stops the refresh without
            // calling the base close.
            closeView(ConstantPool.CloseType.VIEW_DETACH);
        }
    }
}
