/*
 * Shows interstitials through AdTestSupport.showInsert and checks where they sit, how they close,
 * how GIF and still creatives load, and which bad arguments reach the listener. Each shown view is
 * an HjInsertAd.HjInsertAdView in the activity's content frame. The listener's codes list must
 * stay empty on every path that succeeds.
 */
package com.zendalia.sdk.ad.ssp_sdk.normalAd;

import static com.zendalia.sdk.ad.asdkBase.common.AdTestSupport.awaitRequest;
import static com.zendalia.sdk.ad.asdkBase.common.AdTestSupport.draw;
import static com.zendalia.sdk.ad.asdkBase.common.AdTestSupport.requests;
import static com.zendalia.sdk.ad.asdkBase.common.AdTestSupport.tap;
import static com.zendalia.sdk.ad.asdkBase.common.AdTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zendalia.sdk.ad.asdkBase.common.AdTestSupport;
import com.zendalia.sdk.ad.asdkBase.common.gif_view.GifView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InsertAdTest {

    private final AdTestSupport.ErrorCodes listener = new AdTestSupport.ErrorCodes();
    private final List<Integer> errors = listener.codes;

    @Before
    public void setUp() throws Exception {
        AdTestSupport.start();
    }

    /**
     * Narrows the shared helper's View to the interstitial type; the cast fails if any other view
     * was shown.
     */
    private static HjInsertAd.HjInsertAdView showInsert(String slot, AdTestSupport.ErrorCodes listener) {
        return (HjInsertAd.HjInsertAdView) AdTestSupport.showInsert(slot, listener);
    }

    @Test
    public void interstitialShowsCentredAndClosesOnItsSign() throws Exception {
        HjInsertAd.HjInsertAdView adView = showInsert("insert_1", listener);
        ViewGroup content = (ViewGroup) adView.getParent();
        assertEquals(Gravity.CENTER, ((FrameLayout.LayoutParams) adView.getLayoutParams()).gravity);
        assertEquals(View.VISIBLE, adView.getVisibility());
        // The ad must be narrower than the content and centred, so its left edge is half the spare
        // width: a content width of 480 and an ad width of 320 give 80.
        assertTrue(adView.getWidth() < content.getWidth());
        assertEquals((content.getWidth() - adView.getWidth()) / 2, adView.getLeft());
        assertNotNull(((ImageView) adView.getChildAt(0)).getDrawable());
        awaitRequest("/track/insert_1/imp");

        assertTrue(draw(adView).contains("×"));
        // Tapping 8 px in from the top-right corner, where the close sign is drawn, must leave the
        // content frame empty.
        tap(adView, adView.getWidth() - 8, 8);
        assertEquals(0, content.getChildCount());
        assertTrue(errors.isEmpty());
    }

    @Test
    public void gifAndStillImagesShowAndAreFetchedOnce() throws Exception {
        HjInsertAd.HjInsertAdView gifAd = showInsert("gif_1", listener);
        // A GIF creative is shown in a GifView whose drawable is a 320 px wide bitmap.
        GifView gif = (GifView) gifAd.getChildAt(0);
        Bitmap cover = ((BitmapDrawable) gif.getDrawable()).getBitmap();
        assertEquals(320, cover.getWidth());
        awaitRequest("/track/gif_1/imp");

        HjInsertAd.HjInsertAdView first = showInsert("insert_1", listener);
        // One ad a slot at a time: the first closes before the second asks.
        draw(first);
        tap(first, first.getWidth() - 8, 8);
        // The number of image requests is taken before the second show of insert_1 and must be the
        // same after it.
        int fetched = requests("GET /files/ad.png").size();
        showInsert("insert_1", listener);
        assertEquals(fetched, requests("GET /files/ad.png").size());
        assertTrue(errors.isEmpty());
    }

    @Test
    public void badArgumentsAreOnlyLoggedAndAnEmptySlotReachesTheListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A null activity, an empty slot or a null banner slot must produce no listener callback
        // at all.
        NormalAdManager.showInsertAdView(null, "insert_1", listener);
        NormalAdManager.showInsertAdView(activity, "", listener);
        NormalAdManager.showBanner(activity, null, Gravity.BOTTOM, listener);
        waitFor("nothing", () -> true);
        assertTrue(errors.isEmpty());

        // Only an unknown slot, which the server answers with error_code 6, reaches the listener.
        NormalAdManager.showInsertAdView(activity, "no_such_slot", listener);
        waitFor("the error", () -> !errors.isEmpty());
        assertEquals(6, (int) errors.get(0));
    }
}
