/*
 * Interstitial ad whose view is a square, drawn with a close sign and a logo at full scale. When
 * shown, onAdViewShow places the view centred and wrap-content in the activity's
 * android.R.id.content frame, and only then runs the base class's show handling.
 */
package com.zendalia.sdk.ad.ssp_sdk.normalAd;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zendalia.sdk.ad.asdkBase.common.ConstantPool;
import com.zendalia.sdk.ad.asdkBase.common.utils.HjUIUtils;

/**
 * 插屏广告: a box centred over the activity's content, closed by its ×.
 */
public class HjInsertAd extends AbsHjAdNormal {

    public HjInsertAd(Activity context, String adid) {
        super(context, adid);
        adType = ConstantPool.AdType.INSERT;
    }

    @Override
    protected AbsHjAdView creatAdView(Context context) {
        return new HjInsertAdView(context);
    }

    @Override
    protected void onAdViewShow() {
        AbsHjAdView adView = getAdView();
        // Added only when the view has no parent and the context is an Activity. A view shown
        // again is not added twice, since addView rejects a child that already has a parent.
        if (adView.getParent() == null && context instanceof Activity) {
            ViewGroup container = ((Activity) context)
                    .findViewById(android.R.id.content);
            container.addView(adView, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        // Runs after the view has been added to the content frame.
        super.onAdViewShow();
    }

    public final class HjInsertAdView extends AbsHjAdView {

        public HjInsertAdView(Context context) {
            super(context);
            screenSizes = HjUIUtils.getScreenSize(false);
        }

        @Override
        public int[] getViewSize() {
            // A square of four fifths of the screen's shorter side.
            int side = Math.min(screenSizes[0], screenSizes[1]) * 4 / 5;
            return new int[]{side, side};
        }

        @Override
        protected void drawView(Canvas canvas) {
            // A larger close sign and padding than the banner's (24 and 6 against 16 and 2), with
            // the logo at scale 1f.
            drawCloseView(canvas, getSmartSize(24), CLO_SIGN, getSmartSize(6));
            drawLogo(canvas, 1f);
        }
    }
}
