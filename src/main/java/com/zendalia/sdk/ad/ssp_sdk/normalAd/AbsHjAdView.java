/*
 * Frames an ad's inner view. setInnerView adds that view to fill this layout and sends its draw
 * callbacks to the subclass's drawView. There drawCloseView records the rectangle that
 * AbsHjAdNormal's touch listener tests to close the ad. The frame starts INVISIBLE, and onMeasure
 * always reports an exact size.
 */
package com.zendalia.sdk.ad.ssp_sdk.normalAd;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.zendalia.sdk.ad.asdkBase.common.HjConfig;
import com.zendalia.sdk.ad.asdkBase.common.interfaces.AdInnerViewInterface;
import com.zendalia.sdk.ad.asdkBase.common.listeners.AdInnerViewOnDrawListener;
import com.zendalia.sdk.ad.asdkBase.core.adProxy.AdInnerView;

/**
 * The view of an ad: it holds the inner view, which puts the creative beneath it, and stays hidden
 * until the inner view shows. It measures to getViewSize(), unless its parent gives it an exact size.
 */
public abstract class AbsHjAdView extends FrameLayout {

    protected static final String CLO_TEXT = AdInnerView.CLO_TEXT;
    protected static final String CLO_SIGN = AdInnerView.CLO_SIGN;

    protected AdInnerViewInterface innerView;
    protected int[] screenSizes;
    /**
     * Where the last drawCloseView drew; a tap inside it closes the ad.
     */
    RectF closeArea;

    public AbsHjAdView(Context context) {
        super(context);
        setVisibility(INVISIBLE);
    }

    void setInnerView(AdInnerViewInterface innerView) {
        this.innerView = innerView;
        // The inner view calls this listener while drawing, so whatever drawView paints lies over
        // the creative.
        innerView.setOnDrawListener(new AdInnerViewOnDrawListener() {
            @Override
            public void onAdDraw(Canvas canvas) {
                drawView(canvas);
            }
        });
        addView(innerView.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * {width, height}
     */
    public abstract int[] getViewSize();

    protected abstract void drawView(Canvas canvas);

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int[] size = getViewSize();
        // E.g. getViewSize {600, 100} with a parent width of AT_MOST 1080 measures 600 wide; a
        // parent width of EXACTLY 1080 measures 1080.
        super.onMeasure(exactSize(size[0], widthMeasureSpec), exactSize(size[1], heightMeasureSpec));
    }

    private static int exactSize(int size, int measureSpec) {
        return MeasureSpec.makeMeasureSpec(MeasureSpec.getMode(measureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(measureSpec) : size, MeasureSpec.EXACTLY);
    }

    protected void drawCloseView(Canvas canvas, int textSize, String text, int margin) {
        // Padding is a third of the text size, e.g. 30 gives 10. The text goes in the top-right
        // corner with a background, and the returned bounds become the tap target.
        closeArea = innerView.drawtext(canvas, text, textSize, margin, textSize / 3,
                Gravity.TOP | Gravity.RIGHT, true);
    }

    protected void drawLogo(Canvas canvas, float scale) {
        innerView.drawAdLogo(canvas, scale);
    }

    protected int getSmartSize(int dp) {
        // Truncates toward zero, e.g. 10 dp at density 2.75 gives 27 px.
        return (int) (dp * HjConfig.DENSITY);
    }
}
