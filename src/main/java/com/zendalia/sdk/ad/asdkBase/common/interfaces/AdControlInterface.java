/*
 * Declares what an ad controller offers: requesting ads, handling clicks, reporting display,
 * errors and closing, checking whether a view is covered, loading images and building the inner
 * view that renders an ad. HjDexManager returns HjAdController as the implementation.
 * AbsHjAdNormal relies on getAdInnerView, clickAd, reportDisCase and recordAdClose.
 */
package com.zendalia.sdk.ad.asdkBase.common.interfaces;

import android.content.Context;
import android.view.View;

import com.zendalia.sdk.ad.asdkBase.common.AbsHjAd.Ad;
import com.zendalia.sdk.ad.asdkBase.common.listeners.ClickAdStateChangListener;
import com.zendalia.sdk.ad.asdkBase.common.listeners.TrackerTaskListener;

/**
 * 广告控制接口
 */
public interface AdControlInterface {

    void requestAd(int adType, int[] adslotSize);

    void requestAd(String appId, String packageName, int adType, int[] adslotSize);

    void clickAd(Ad adInfo, ClickAdStateChangListener listener);

    void reportDisCase(Ad adInfo);

    void reportEro(Ad adInfo, String msg, boolean doShow);

    void recordAdClose(Ad adInfo);

    boolean isViewCovered(View myView, float rate);

    void loadImage(View view, String url);

    AdInnerViewInterface getAdInnerView(Context context, int totalWidth);

    AdInnerViewInterface getAdInnerView(Context context, int totalWidth, int totalHeight);

    void setTrackerTaskListener(TrackerTaskListener listener);

    long getReqadTimeInterval();

}
