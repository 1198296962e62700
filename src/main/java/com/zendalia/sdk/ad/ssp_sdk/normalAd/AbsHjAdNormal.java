/*
 * Drives one normal ad. getAdView lazily builds the subclass's view and its inner view,
 * loadAndshowAd requests an ad sized to that view, and onAdReach renders and shows it. A tap
 * either closes the ad or passes it to clickAd. Errors go to AbsHjAd and then close the view on
 * the main thread. isDismiss makes the close bookkeeping and onAdClose run only once, and it
 * blocks a show that is still pending after close.
 */
package com.zendalia.sdk.ad.ssp_sdk.normalAd;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.zendalia.sdk.ad.asdkBase.common.AbsHjAd;
import com.zendalia.sdk.ad.asdkBase.common.ConstantPool;
import com.zendalia.sdk.ad.asdkBase.common.listeners.ClickAdStateChangListener;
import com.zendalia.sdk.ad.asdkBase.common.utils.HjUIUtils;
import com.zendalia.sdk.ad.ssp_sdk.listener.HjAdListener;

import java.util.List;

/**
 * 普通广告: requests its ad, renders it into its view, shows it, and closes once.
 */
public abstract class AbsHjAdNormal extends AbsHjAd<HjAdListener> {

    protected ClickAdStateChangListener clickChangeListener;
    protected boolean isDismiss;
    private AbsHjAdView adView;

    protected AbsHjAdNormal(Context context, String adid) {
        super(context, adid);
    }

    protected abstract AbsHjAdView creatAdView(Context context);

    public AbsHjAdView getAdView() {
        if (adView == null) {
            adView = creatAdView(context);
            // A subclass may supply its inner view in creatAdView; otherwise the controller builds
            // one at getViewSize().
            if (adView.innerView == null) {
                int[] size = adView.getViewSize();
                adView.setInnerView(adController.getAdInnerView(context, size[0], size[1]));
            }
            adView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Acts only on finger-up once an ad has arrived, and ignores rapid repeat taps
                    // through HjUIUtils.isFastDoubleClick.
                    if (event.getAction() == MotionEvent.ACTION_UP && adInfo != null
                            && !HjUIUtils.isFastDoubleClick()) {
                        // closeArea is in the view's own coordinates, as are event.getX/getY. It
                        // stays null until drawCloseView runs, so every tap is a click until then.
                        if (adView.closeArea != null && adView.closeArea.contains(event.getX(), event.getY())) {
                            closeView(ConstantPool.CloseType.USER);
                        } else {
                            adController.clickAd(adInfo, clickChangeListener);
                        }
                    }
                    // Returning true consumes ACTION_DOWN as well, which is what lets the matching
                    // ACTION_UP reach this listener.
                    return true;
                }
            });
        }
        return adView;
    }

    public void loadAndshowAd() {
        requestAd(getAdView().getViewSize());
    }

    /**
     * Runs on the request's thread: renders the first ad within its render time-out, then shows
     * it on the main thread.
     */
    @Override
    public void onAdReach(List<Ad> ads) {
        // Only the first ad is used, and the list is expected to hold at least one.
        adInfo = ads.get(0);
        long start = System.currentTimeMillis();
        if (!getAdView().innerView.renderAdView(adInfo)) {
            onAdError("广告渲染失败", ConstantPool.EroType.RENDER_FAILE);
            return;
        }
        // rdto is compared with elapsed milliseconds, e.g. rdto 3000 and a 3500 ms render reports
        // a time-out even though rendering succeeded.
        if (System.currentTimeMillis() - start > adInfo.rdto) {
            onAdError("广告渲染超时", ConstantPool.EroType.RENDER_AD_TIMEOUT);
            return;
        }
        HjUIUtils.runInMainThread(new Runnable() {
            @Override
            public void run() {
                // The ad may have been closed between rendering and this main-thread run.
                if (isDismiss) return;
                if (getAdView().innerView.showView()) {
                    isShow = true;
                    onAdViewShow();
                } else {
                    onAdError("广告展示失败", ConstantPool.EroType.AD_SHOW_FAILE);
                }
            }
        });
    }

    protected void onAdViewShow() {
        adController.reportDisCase(adInfo);
    }

    @Override
    public void onAdError(String errorMsg, int errorCode) {
        super.onAdError(errorMsg, errorCode);
        HjUIUtils.runInMainThread(new Runnable() {
            @Override
            public void run() {
                // Runs after the parent's error handling and on the main thread, because closing
                // removes the view.
                closeView(ConstantPool.CloseType.EORRO);
            }
        });
    }

    protected void closeView(int closeMode) {
        if (isDismiss) return;
        isDismiss = true;
        if (adInfo != null) {
            adController.recordAdClose(adInfo);
        }
        // Removes this ad's entry in sAdIds, keyed by its hashCode.
        sAdIds.remove(hashCode());
        onAdClose(closeMode);
    }

    /**
     * The default only detaches the view; subclasses override it to react to closeMode.
     */
    protected void onAdClose(int closeMode) {
        removeSelf();
    }

    protected void removeSelf() {
        HjUIUtils.removeSelf(getAdView());
    }
}
