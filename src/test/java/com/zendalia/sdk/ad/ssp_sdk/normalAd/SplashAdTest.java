/*
 * Shows splash ads over a fresh activity and checks that the next page always opens afterwards:
 * after the display time, at once from the countdown label, or after an error. The splash view is
 * the first child of the content frame. The main looper is moved on with idleFor to run the SDK's
 * timers, and started activities are read back from the activity's shadow.
 */
package com.zendalia.sdk.ad.ssp_sdk.normalAd;

import static com.zendalia.sdk.ad.asdkBase.common.AdTestSupport.awaitRequest;
import static com.zendalia.sdk.ad.asdkBase.common.AdTestSupport.draw;
import static com.zendalia.sdk.ad.asdkBase.common.AdTestSupport.tap;
import static com.zendalia.sdk.ad.asdkBase.common.AdTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zendalia.sdk.ad.asdkBase.common.AdTestSupport;
import com.zendalia.sdk.ad.asdkBase.common.AdTestSupport.NextActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SplashAdTest {

    private final AdTestSupport.ErrorCodes listener = new AdTestSupport.ErrorCodes();
    private final List<Integer> errors = listener.codes;

    @Before
    public void setUp() throws Exception {
        AdTestSupport.start();
    }

    /**
     * Waits until the SDK has added a view to the content frame and takes its first child as the
     * splash view; the cast fails for any other view.
     */
    private static HjSplashAd.HjSplashAdView awaitSplash(Activity activity) {
        final ViewGroup content = activity.findViewById(android.R.id.content);
        waitFor("the splash view", () -> content.getChildCount() > 0);
        return (HjSplashAd.HjSplashAdView) content.getChildAt(0);
    }

    @Test
    public void splashCoversContentThenOpensNextPage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NormalAdManager.showSplashAd(activity, NextActivity.class, "splash_1", listener);

        final HjSplashAd.HjSplashAdView adView = awaitSplash(activity);
        assertEquals(View.VISIBLE, adView.getVisibility());
        assertNotNull(((ImageView) adView.getChildAt(0)).getDrawable());
        awaitRequest("/track/splash_1/imp");
        // Under the default theme's action bar the splash fills the content area, and the logo
        // that drawLogo puts at the bottom right ends at the content's bottom.
        int contentHeight = ((View) adView.getParent()).getHeight();
        assertEquals(contentHeight, adView.getBottom());
        // The logo is the last bitmap drawn, over the creative.
        final List<Float> bottoms = new ArrayList<Float>();
        // This Canvas subclass records the bottom edge of each bitmap drawn through this
        // drawBitmap overload only; bitmaps drawn through other overloads are not recorded.
        adView.draw(new Canvas(Bitmap.createBitmap(adView.getWidth(), adView.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
                bottoms.add(top + bitmap.getHeight());
            }
        });
        // The last bitmap recorded must end exactly at the content's bottom, with zero tolerance.
        assertEquals(contentHeight, bottoms.get(bottoms.size() - 1), 0f);

        // Four seconds of looper time must be enough for the splash to start the given page and
        // finish this activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(NextActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertTrue(errors.isEmpty());
    }

    @Test
    public void countDownLabelClosesAtOnceAndAdTapRunsClick() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The ad is built by hand so the countdown label can be turned on before it is shown.
        HjSplashAd ad = new HjSplashAd(activity, NextActivity.class, "splash_1");
        ad.showCountDown(true);
        NormalAdManager.showSplashAd(activity, ad, listener);

        HjSplashAd.HjSplashAdView adView = awaitSplash(activity);
        List<String> texts = draw(adView);
        // The drawn texts must include the countdown label with the count 3.
        assertTrue(texts.toString(), texts.contains("跳过 3"));

        // A tap in the middle runs the click, which must open a dialog; dismissing it must not
        // open the next page.
        tap(adView, adView.getWidth() / 2f, adView.getHeight() / 2f);
        Dialog web = ShadowDialog.getLatestDialog();
        assertTrue(web.isShowing());
        web.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A tap 10 px from the top-right corner lands on the label and must open the next page at
        // once.
        tap(adView, adView.getWidth() - 10, 10);
        assertEquals(NextActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void failuresReachListenerAndAppGoesOn() {
        // Each slot is paired with the code it must produce: the empty slot -1281, an unknown slot
        // the server's 6, and splash_1 with no active network -1280.
        String[] slots = {"", "no_such_slot", "splash_1"};
        int[] codes = {-1281, 6, -1280};
        for (int i = 0; i < slots.length; i++) {
            errors.clear();
            // Only the third run clears the active network, and it stays cleared for the rest of
            // the test, including the intent case below.
            if (i == 2) {
                ConnectivityManager cm = (ConnectivityManager) activityContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                shadowOf(cm).setActiveNetworkInfo(null);
            }
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            NormalAdManager.showSplashAd(activity, NextActivity.class, slots[i], listener);
            // The error must arrive within 100 ms.
            waitFor("the error of " + slots[i], () -> !errors.isEmpty(), Duration.ofMillis(100));
            assertEquals(codes[i], (int) errors.get(0));
            // Even after an error, the next page must open within 3 s of looper time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            assertEquals(NextActivity.class.getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        // A next page given as an intent with no component opens too.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // With no activity class given, the next page comes from setIntent. Its action is checked
        // because the intent has no component.
        HjSplashAd ad = new HjSplashAd(activity, null, "splash_1");
        ad.setIntent(new Intent("com.example.HOME"));
        errors.clear();
        NormalAdManager.showSplashAd(activity, ad, listener);
        waitFor("the error", () -> !errors.isEmpty(), Duration.ofMillis(100));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("com.example.HOME", shadowOf(activity).getNextStartedActivity().getAction());
    }

    /**
     * Returns the application rather than an activity; the ConnectivityManager it gives is the one
     * whose network the test clears.
     */
    private static Context activityContext() {
        return org.robolectric.RuntimeEnvironment.getApplication();
    }
}
