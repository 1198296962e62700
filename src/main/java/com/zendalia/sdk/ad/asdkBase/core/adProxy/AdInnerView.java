/*
 * Displays one ad creative in an Android frame view. renderAdView fetches the creative's bytes,
 * either a single plain or GIF image or a "mix" of icon, action icon and text, and reports whether
 * they are usable. showView then inserts the matching child view into this view's parent and makes
 * it visible, so renderAdView must run first and the view must already have a parent. drawtext and
 * drawAdLogo paint captions and a corner logo onto a canvas using one shared Paint. All layout
 * sizes scale from the constructor's width through getSize.
 */
package com.zendalia.sdk.ad.asdkBase.core.adProxy;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendalia.sdk.ad.asdkBase.common.AbsHjAd.Ad;
import com.zendalia.sdk.ad.asdkBase.common.AbsHjAd.Ad.Mix;
import com.zendalia.sdk.ad.asdkBase.common.HjConfig;
import com.zendalia.sdk.ad.asdkBase.common.gif_view.GifView;
import com.zendalia.sdk.ad.asdkBase.common.interfaces.AdInnerViewInterface;
import com.zendalia.sdk.ad.asdkBase.common.listeners.AdInnerViewOnDrawListener;
import com.zendalia.sdk.ad.asdkBase.common.utils.DrawableUtils;
import com.zendalia.sdk.ad.asdkBase.common.utils.HjAdFileUtils;
import com.zendalia.sdk.ad.asdkBase.common.utils.HjAdLogUtils;
import com.zendalia.sdk.ad.asdkBase.common.utils.HjSystemUtils;
import com.zendalia.sdk.ad.asdkBase.common.utils.HjUIUtils;
import com.zendalia.sdk.ad.asdkBase.core.image.ImageLoadHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class AdInnerView extends FrameLayout implements AdInnerViewInterface {

	/**
	 * Compared as a plain String against version names in drawtext and drawAdLogo.
	 */
	private final static String BASE_SDK_VR = HjUIUtils.getSDKbaseVer();

	private AdInnerViewOnDrawListener onDrawListener;

	@Override
	public void setOnDrawListener(AdInnerViewOnDrawListener onDrawListener) {
		this.onDrawListener = onDrawListener;
	}

	/**
	 * The built-in symbol and labels are assigned below and can be replaced by the "cloSign",
	 * "cloText" and "adText" keys of the "zendalia_ad" properties; any exception while loading
	 * keeps the built-in values.
	 */
	public static String CLO_SIGN = "";
	public static String CLO_TEXT = "";
	public static String AD_TEXT = "";

	static {
		CLO_SIGN = "×";
		CLO_TEXT = "跳过";
		AD_TEXT = "广告";
		try {
			if (HjSystemUtils.getSDK_INT() > Build.VERSION_CODES.FROYO) {
				Properties properties = HjAdFileUtils
						.getProperties("zendalia_ad");
				if (properties != null) {
					CLO_SIGN = properties.getProperty("cloSign", CLO_SIGN);
					CLO_TEXT = properties.getProperty("cloText", CLO_TEXT);
					AD_TEXT = properties.getProperty("adText", AD_TEXT);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public AdInnerView(Context context, int totalWidth) {
		// The height defaults to 16% of the width, e.g. a width of 1000 gives a height of 160.
		this(context, totalWidth, (int) (totalWidth * 0.16));
	}

	/**
	 * 
	 * @param context
	 * @param totalWidth
	 * @param totalHeight
	 */
	public AdInnerView(Context context, int totalWidth, int totalHeight) {
		super(context);
		w = totalWidth;
		h = totalHeight;
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		// The alpha byte is 00, so the frame is fully transparent and only what is drawn on it
		// shows.
		setBackgroundColor(Color.parseColor("#00ff0000"));
	}

	/***
	 * logo图片
	 */
	private Bitmap logo;

	private GifView imageView;

	private MixView mixView;

	private int w;

	private int h;
	private Paint mPaint;

	private Ad adInfo;

	@Override
	public boolean renderAdView(Ad adInfo) {

		this.adInfo = adInfo;

		// The remote logo is fetched off the UI thread, so logo may still be null when drawAdLogo
		// runs; drawAdLogo then falls back to the bundled asset.
		if (adInfo != null && adInfo.logo_switch == 1) {
			if (adInfo.lg == 1 && !TextUtils.isEmpty(adInfo.lgsrc)) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						logo = ImageLoadHelper.getBitmap(adInfo.lgsrc);
					}
				}).start();

			}
		}

		switch (adInfo.creative_type) {
		case Ad.CRE_TYPE_IMAGE:
			// 单图广告
			String adUrl = adInfo.imgurl;
			long startTime = System.currentTimeMillis();
			HjAdLogUtils.i("start call ImageLoader.getByteArray() ");
			// This download runs on the calling thread, and the call returns only after it
			// completes.
			adInfo.img = ImageLoadHelper.getByteArray(adUrl);
			HjAdLogUtils.i("end call ImageLoader.getByteArray() cast "
					+ (System.currentTimeMillis() - startTime));
			// True only when at least one byte arrived; showView later consumes adInfo.img.
			return adInfo.img != null && adInfo.img.length > 0;
		case Ad.CRE_TYPE_MIX:
			// 图文广告
			InputStream is = null;
			Mix mix = adInfo.mix;
			try {
				mix.icon = ImageLoadHelper.getByteArray(mix.imgurl);
				// With no acimgurl, the action icon comes from an asset named after
				// interaction_type, e.g. type 1 opens "zendalia_ad/ac_1.png".
				if (TextUtils.isEmpty(mix.acimgurl)) {
					is = getContext().getAssets().open(
							String.format("zendalia_ad/ac_%s.png",
									adInfo.interaction_type));
					if (is != null) {
						mix.acicon = HjAdFileUtils.getByteFromStream(is);
					}
				} else {
					mix.acicon = ImageLoadHelper.getByteArray(mix.acimgurl);
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				HjAdFileUtils.close(is);
			}
			// A mix ad counts as ready only with a non-empty icon and title; a missing action icon
			// or an IOException does not make it fail.
			return mix.icon != null && mix.icon.length > 0
					&& !TextUtils.isEmpty(mix.title);
		default:
			break;
		}

		return false;
	}

	@Override
	public boolean showView() {

		boolean isShow = false;

		// The creative views are added to the parent, not to this view, so a parent must exist by
		// now.
		ViewGroup parent = (ViewGroup) this.getParent();

		int type = adInfo.creative_type;

		switch (type) {
		case Ad.CRE_TYPE_IMAGE:
			if (imageView == null) {
				imageView = new GifView(getContext());
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				// Index 0 puts the image first in the parent's drawing order, so it sits behind
				// this transparent view and its overlays.
				parent.addView(imageView, 0, new LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			}
			byte[] imgBytes = adInfo.img;
			Bitmap bmp_general_picture = ImageLoadHelper.decodeBitmap(imageView, imgBytes);
			if (bmp_general_picture == null) {
				// 无法解码为普通图片时按Gif显示
				imageView.setGifImageType(GifView.GifImageType.COVER);
				HjAdLogUtils.i("Gif图片  w  ：  "+w);
				HjAdLogUtils.i("Gif图片  h  ：  "+h);
				imageView.setShowDimension(w,h);
				imageView.setGifImage(imgBytes);
				HjAdLogUtils.i("Gif图片");
			}else{
				HjAdLogUtils.i("常规图片");
				imageView.setImageBitmap(bmp_general_picture);
			}
			// The bytes are dropped after decoding to free memory, so a second showView call for
			// an image ad has no bytes and returns false.
			adInfo.img = null;
			isShow = imgBytes != null;
			break;
		case Ad.CRE_TYPE_MIX:
			if (mixView == null) {
				mixView = new MixView(getContext());
				parent.addView(mixView, 0, new LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			}
			isShow = mixView.showMix(adInfo.mix);
			break;
		default:
			// Unknown types return before any visibility change.
			return isShow;
		}
		// Only the child matching the current type stays visible; the other, if it was created by
		// an earlier ad, is hidden but kept.
		if (imageView != null) {
			imageView
					.setVisibility(type == Ad.CRE_TYPE_IMAGE ? View.VISIBLE
							: View.INVISIBLE);
		}
		if (mixView != null) {
			mixView.setVisibility(type == Ad.CRE_TYPE_MIX ? View.VISIBLE
					: View.INVISIBLE);
		}
		parent.setVisibility(View.VISIBLE);

		return isShow;
	}

	/**
	 * 删除图片,回收bitmap
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		if (this.logo != null && !this.logo.isRecycled()) {
			this.logo.recycle();
			this.logo = null;
		}
		if (imageView != null) {
			imageView.free();
		}

		// Runs after the logo bitmap is recycled and the GIF view freed.
		System.gc();

	}

	@Override
	public RectF drawtext(Canvas canvas, String text, int textSize, int margin,
			int padding, int position, boolean bg) {

		if (bg && !CLO_SIGN.equals(text)
				&& BASE_SDK_VR.compareTo("1.4.2") >= 0) {
		}
		// Any fields a direction case does not set stay at 0.
		RectF area = new RectF();
		Rect rect = new Rect();

		mPaint.setTextSize(textSize);
		mPaint.getTextBounds(text, 0, text.length(), rect);

		// The low nibble selects the horizontal side and the high nibble the vertical side. For
		// example, with text 40 px wide, padding 5, margin 10 and a measured width of 300, RIGHT
		// gives right = 290 and left = 240.
		switch (position & 0x0f) {
		case Gravity.LEFT:
			area.left = margin;
			area.right = area.left + rect.width() + 2 * padding;
			break;
		case Gravity.RIGHT:
			area.right = getMeasuredWidth() - margin;
			area.left = area.right - rect.width() - 2 * padding;
			break;
		default:
			break;
		}

		switch (position & 0xf0) {
		case Gravity.TOP:
			area.top = margin;
			area.bottom = area.top + rect.height() + 2 * padding;
			break;
		case Gravity.BOTTOM:
			area.bottom = getHeight() - margin;
			area.top = area.bottom - rect.height() - 2 * padding;
			break;

		default:
			break;
		}
		// With a background, a translucent pill whose corner radius is half the text size goes
		// behind the text. Otherwise a blurred grey outline stroke is drawn first as a halo.
		if (bg && !CLO_SIGN.equals(text)) {
			mPaint.setColor(Color.parseColor("#66000000"));
			canvas.drawRoundRect(area, textSize * 0.5f, textSize * 0.5f, mPaint);
		} else {
			// Settings made on mPaint are not reset before the fill below or before later calls,
			// so they carry over.
			mPaint.setShadowLayer(25f, 0, 0, Color.GRAY);
			mPaint.setColor(Color.parseColor("#66000000"));
			mPaint.setStrokeWidth(4f);
			mPaint.setStyle(Paint.Style.STROKE);
			canvas.drawText(text, area.left + padding, area.bottom - padding
					- 2, mPaint);
		}
		mPaint.setColor(Color.parseColor("#aaffffff"));
		mPaint.setStrokeWidth(3f);
		mPaint.setStyle(Paint.Style.FILL);

		// The baseline sits padding plus 2 px above the area's bottom.
		canvas.drawText(text, area.left + padding, area.bottom - padding - 2,
				mPaint);

		// The padding value passed here is 0.35 size units, e.g. 49 px when the width is 1000.
		return DrawableUtils.getArea(this, area, getSize(0.35d));
	}

	@Override
	public void drawAdLogo(Canvas canvas,float scale) {
		HjAdLogUtils.i("getLogo   adInfo == null : "+(adInfo == null));
		if (adInfo != null && adInfo.logo_switch == 1) {
			HjAdLogUtils.i("getLogo   显示logo");

			// The downloaded logo is used only when it is configured and the background fetch has
			// finished; otherwise the bundled asset is decoded into the same field.
			if (adInfo.lg == 1 && !TextUtils.isEmpty(adInfo.lgsrc)
					&& logo != null) {
				HjAdLogUtils.i("加载指定logo   url  :  "+adInfo.lgsrc);
			} else {
				HjAdLogUtils.i("显示本地logo");
				try {
					InputStream in = getContext().getAssets().open("zendalia_ad/trade_logo.png");
					logo = BitmapFactory.decodeStream(in);
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (logo != null) {
				Matrix m = new Matrix();
				// This is a String comparison of version names, done character by character.
				// Example: scale 1 with density 3 scales the logo by 2.
				if (BASE_SDK_VR.compareTo("1.3.3") > 0) {
					m.postScale(scale * HjConfig.DENSITY / 1.5f, scale
							* HjConfig.DENSITY / 1.5f);
				} else {
					m.postScale(scale, scale);
				}

				Bitmap dstbmp = null;
				try {
					dstbmp = Bitmap.createBitmap(logo, 0, 0, logo.getWidth(),
							logo.getHeight(), m, true);
					HjAdLogUtils.i("getWidth()   :   "+ getWidth());
					HjAdLogUtils.i("dstbmp.getWidth()   :   "+ dstbmp.getWidth());
					HjAdLogUtils.i("getHeight()   :   "+ getHeight());
					HjAdLogUtils.i("dstbmp.getHeight()   :   "+ dstbmp.getHeight());
					// The scaled logo is anchored to the bottom-right corner of this view.
					canvas.drawBitmap(dstbmp, getWidth() - dstbmp.getWidth(), getHeight() - dstbmp.getHeight(), null);
				} catch (Exception e) {
					e.printStackTrace();
					HjAdLogUtils.i("展示Logo失败");
				}
			}
		}
	}

	/**
	 * Lays out a square icon at the left, an action icon at the right, and a title above a
	 * subtitle between them, in colors set by showMix.
	 */
	public class MixView extends RelativeLayout {

		/**
		 * Fixed ids let the RelativeLayout rules and showMix find the children; they must stay
		 * distinct within this view.
		 */
		private static final int ICON_ID = 0x10;

		private static final int AC_ICON_ID = ICON_ID + 1;
		private static final int TITLE_ID = ICON_ID + 2;
		private static final int SUB_TITLE_ID = ICON_ID + 3;

		public MixView(Context context) {
			super(context);
			init();
		}

		private void init() {
			this.setBackgroundColor(Color.parseColor("#333333"));

			initIcon();

			initAcIcon();

			initTitle();

			initSubTitle();

		}

		private void initIcon() {
			GifView imageView = new GifView(getContext());
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setId(ICON_ID);

			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					getSize(0.74d), getSize(0.74d));
			lp.leftMargin = getSize(0.2d);
			lp.addRule(RelativeLayout.CENTER_VERTICAL);
			imageView.setLayoutParams(lp);
			addView(imageView, lp);
		}

		private void initAcIcon() {
			GifView imageView = new GifView(getContext());
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setId(AC_ICON_ID);

			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					getSize(0.54d), getSize(0.44d));
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			lp.addRule(RelativeLayout.CENTER_VERTICAL);
			lp.rightMargin = getSize(0.54d);
			imageView.setLayoutParams(lp);
			addView(imageView, lp);
		}

		// titleTextSize 0.24
		private void initTitle() {
			TextView titleView = new TextView(getContext());
			titleView.setIncludeFontPadding(false);
			titleView.setId(TITLE_ID);
			titleView.setSingleLine();
			titleView.setTextColor(Color.parseColor("#ffffff"));
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					getSize(0.24d));

			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, getSize(0.28d));
			lp.addRule(RelativeLayout.RIGHT_OF, ICON_ID);
			// The title and subtitle are bounded by both icons, so they fill the space between
			// them.
			lp.addRule(RelativeLayout.ALIGN_TOP, ICON_ID); // 始终跟图标的上边对齐
			lp.addRule(RelativeLayout.LEFT_OF, AC_ICON_ID);
			lp.leftMargin = getSize(0.18d);
			lp.rightMargin = getSize(0.4d);
			titleView.setLayoutParams(lp);
			addView(titleView, lp);
		}

		// subTitleTextSize 0.16
		private void initSubTitle() {
			TextView subTitleView = new TextView(getContext());
			subTitleView.setIncludeFontPadding(false);
			subTitleView.setId(SUB_TITLE_ID);
			subTitleView.setGravity(Gravity.CENTER_VERTICAL);
			subTitleView.setMaxLines(2);
			subTitleView.setText("副标题");
			subTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					getSize(0.16d));
			subTitleView.setTextColor(Color.parseColor("#80ffffff"));
			subTitleView.setTextColor(Color.WHITE);

			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, getSize(0.4d));
			lp.addRule(RelativeLayout.RIGHT_OF, ICON_ID);
			lp.addRule(RelativeLayout.LEFT_OF, AC_ICON_ID);
			lp.addRule(RelativeLayout.BELOW, TITLE_ID);
			lp.topMargin = getSize(0.1d);
			lp.leftMargin = getSize(0.18d);
			lp.rightMargin = getSize(0.4d);
			subTitleView.setLayoutParams(lp);
			addView(subTitleView, lp);
		}

		public boolean showMix(Mix mix) {
			try {
				TextView title = findViewById(TITLE_ID);
				TextView subTitle = findViewById(SUB_TITLE_ID);
				title.setText(mix.title);
				subTitle.setText(mix.sub_title);
				try {

					// text_color and bg_color are hex strings without '#'. For example, "ffffff"
					// gives a white title and a #80ffffff subtitle at half alpha. Because of the
					// "#80" prefix, text_color needs six digits for the subtitle to parse. A parse
					// failure skips the remaining color calls, and the view keeps its current
					// colors.
					title.setTextColor(Color.parseColor("#" + mix.text_color));
					subTitle.setTextColor(Color.parseColor("#80"
							+ mix.text_color));
					setBackgroundColor(Color.parseColor("#" + mix.bg_color));

				} catch (Exception e) {
					HjAdLogUtils
							.w("服务器给的图文中，颜色字段格式不对");
				}
				if (mix.icon != null && mix.icon.length != 0) {
					GifView icon = findViewById(ICON_ID);
					// The icon's bytes are tried as a still image first; a null result sends them
					// to the GIF path.
					Bitmap bmp = ImageLoadHelper.decodeBitmap(icon, mix.icon);
					if (bmp != null) {
						icon.setImageBitmap(DrawableUtils.getRoundedCornerBitmap(
								bmp, getSize(0.08d)));
					} else {
						// 无法解码为普通图片时按Gif显示
						icon.setGifImageType(GifView.GifImageType.COVER);
						icon.setShowDimension(getSize(0.74d),
								getSize(0.74d));
						icon.showCover();
						icon.setGifImage(mix.icon);
						icon.showAnimation();
					}
					// The icon bytes are dropped once they are shown, so calling showMix again
					// with the same Mix leaves this icon unchanged.
					mix.icon = null;
				}
				if (mix.acicon != null && mix.acicon.length != 0) {
					GifView acicon = findViewById(AC_ICON_ID);
					final Bitmap bmp = ImageLoadHelper.decodeBitmap(acicon, mix.acicon);
					if (bmp != null) {
						acicon.setImageBitmap(DrawableUtils.getRoundedCornerBitmap(
								bmp, getSize(0.04d)));
					}else{
						// 无法解码为普通图片时按Gif显示
						acicon.setGifImageType(GifView.GifImageType.COVER);
						acicon.setShowDimension(getSize(0.54d),
								getSize(0.44d));
						acicon.setGifImage(mix.acicon);
					}
					mix.acicon = null;
				}
				// Any exception, for example a missing child view, makes the method return false
				// instead of throwing.
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			// Both text views are invalidated on every draw of this layout.
			findViewById(TITLE_ID).invalidate();
			findViewById(SUB_TITLE_ID).invalidate();
		}

	}

	@Override
	protected void onDraw(Canvas canvas) {
		HjAdLogUtils.i("------------onDraw-----------");
		super.onDraw(canvas);

		// The listener receives the canvas after the frame has drawn itself, so its drawing lands
		// on top.
		if (onDrawListener != null) {
			onDrawListener.onAdDraw(canvas);
		}
	}

	private int getSize(double ratio) {
		// One size unit is 14% of the width. For example, w = 1000 and ratio 0.24 gives 33 px.
		return (int) (w * 0.14 * ratio);
	}

	@Override
	public View getView() {
		return this;
	}

}
