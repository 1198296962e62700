/*
 * Declares the view that renders and shows an ad. AbsHjAdView adds getView() as its child and
 * draws over it through the draw listener. It also keeps drawtext's returned rectangle as the
 * close area.
 */
package com.zendalia.sdk.ad.asdkBase.common.interfaces;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.View;

import com.zendalia.sdk.ad.asdkBase.common.AbsHjAd.Ad;
import com.zendalia.sdk.ad.asdkBase.common.listeners.AdInnerViewOnDrawListener;

/**
 * 广告展示view接口
 */
public interface AdInnerViewInterface {

    void setOnDrawListener(AdInnerViewOnDrawListener onDrawListener);

    boolean renderAdView(Ad adInfo);

    boolean showView();

    RectF drawtext(Canvas canvas, String text, int textSize, int margin, int padding, int position, boolean bg);

    void drawAdLogo(Canvas canvas, float scale);

    View getView();

}
