/*
 * Lets the inner view hand its canvas to AbsHjAdView for drawing on top.
 */
package com.zendalia.sdk.ad.asdkBase.common.listeners;

import android.graphics.Canvas;

/**
 * 广告view绘制监听
 */
public interface AdInnerViewOnDrawListener {

    void onAdDraw(Canvas canvas);

}
