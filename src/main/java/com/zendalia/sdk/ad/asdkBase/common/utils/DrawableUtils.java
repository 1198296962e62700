/*
 * Builds small drawing helpers for views: flat GradientDrawable shapes, pressed/normal
 * StateListDrawable selectors, endpoint arrays for an X mark, a margin-grown area, a fade-in
 * animation and a rounded-corner copy of a bitmap. The methods are static and share no state, and
 * the color overload of createSelector feeds createDrawable output into the drawable overload.
 */
package com.zendalia.sdk.ad.asdkBase.common.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

public class DrawableUtils {
	/**
	 * The stroke is fixed at 1 pixel, and corners is used as the corner radius.
	 */
	public static GradientDrawable createDrawable(int color, int strokeColor,
			int corners) {
		GradientDrawable shapeDrawable = new GradientDrawable();
		shapeDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        shapeDrawable.setColor(color);
		shapeDrawable.setStroke(1, strokeColor);
		shapeDrawable.setCornerRadius(corners);
		return shapeDrawable;
	}

	public static StateListDrawable createSelector(Drawable normal,
			Drawable pressed) {
		StateListDrawable selector = new StateListDrawable();
		// With no pressed drawable, a second instance is made from normal's constant state so that
		// the color filter darkens only the copy and not normal itself; normal must then be
		// non-null.
		if (pressed == null) {
			pressed = normal.getConstantState().newDrawable();
			pressed.setColorFilter(Color.parseColor("#30000000"),
					PorterDuff.Mode.MULTIPLY);
		}
		// A StateListDrawable uses the first entry whose states match, so pressed-and-enabled must
		// come before enabled, and the empty set must come last as the fallback for every other
		// state, such as disabled.
		selector.addState(new int[] { android.R.attr.state_pressed,
				android.R.attr.state_enabled }, pressed);
		selector.addState(new int[] { android.R.attr.state_enabled }, normal);
		selector.addState(new int[] {}, normal);
		return selector;

	}

	public static StateListDrawable createSelector(int normalColor,
			int pressedColor) {
		// Fill and stroke share one color and the radius is 0, which gives plain rectangles.
		return createSelector(
				DrawableUtils.createDrawable(normalColor, normalColor, 0),
				DrawableUtils.createDrawable(pressedColor, pressedColor, 0));
	}

	/**
	 * Returns two line segments as x0,y0,x1,y1 groups, the layout Canvas.drawLines takes: top-left
	 * to bottom-right, then bottom-left to top-right. For center (10,10) and wh 4 the array is
	 * 8,8,12,12,8,12,12,8.
	 */
	public static float[] getXPath(float centerx, float centery, float wh) {
		return new float[] { centerx - wh / 2, centery - wh / 2,
				centerx + wh / 2, centery + wh / 2, centerx - wh / 2,
				centery + wh / 2, centerx + wh / 2, centery - wh / 2 };
	}
	
	/**
	 * Grows rect by margin on every side, clamped to the layout bounds. For rect (5,5,50,50), margin 10
	 * and a 40x40 layout, the result is (0,0,40,40).
	 */
	public static RectF getArea(View layout,RectF rect, int margin){
		return new RectF(Math.max(0, rect.left - margin), Math.max(
				0, rect.top - margin), Math.min(layout.getWidth(), rect.right+margin),
				Math.min(layout.getHeight(), rect.bottom+margin));
	}
	
	public static Animation getDisplayAnim(){
		return AnimationUtils.loadAnimation(HjUIUtils.getContext(), android.R.anim.fade_in);
	}
	
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float pixels) {
		try {
			Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(output);
			final int color = Color.BLACK;
			final Paint paint = new Paint();
			final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
			final RectF rectF = new RectF(new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()));
			paint.setAntiAlias(true);
			canvas.drawARGB(0, 0, 0, 0);
			paint.setColor(color);
			canvas.drawRoundRect(rectF, pixels, pixels, paint);
			// The rounded rectangle drawn above acts as a mask, and SRC_IN keeps bitmap pixels
			// only where that mask is opaque, which leaves the corners transparent. Any exception
			// returns the input bitmap unchanged.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), rect, paint);
			return output;
		} catch (Exception e) {
			return bitmap;
		}
	}
}
