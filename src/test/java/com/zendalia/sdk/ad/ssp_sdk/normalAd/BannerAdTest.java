/*
 * Shows banners through NormalAdManager.showBanner in a fresh Robolectric activity and checks
 * their layout, their refresh and the mixed text-and-image form. The main looper is moved on with
 * idleFor to run the SDK's timers, while waitFor covers work done on other threads. A banner must
 * refresh only while it is attached and uncovered: removing it, or laying a view over it, stops
 * the next request.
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
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendalia.sdk.ad.asdkBase.common.AdTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BannerAdTest {

    @Before
    public void setUp() throws Exception {
        AdTestSupport.start();
    }

    /**
     * Takes the banner as the last child of the content frame right after showBanner returns, so
     * the view must already be added by then. It stays hidden until its ad has loaded, which is
     * what the wait checks.
     */
    private static View showBanner(Activity activity, String slot) {
        final ViewGroup content = activity.findViewById(android.R.id.content);
        NormalAdManager.showBanner(activity, slot, Gravity.BOTTOM, null);
        final View banner = content.getChildAt(content.getChildCount() - 1);
        waitFor("the banner of " + slot, () -> banner.getVisibility() == View.VISIBLE);
        return banner;
    }

    @Test
    public void bannerShowsAtTheBottomAndAsksAgainAfterTheInterval() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View banner = showBanner(activity, "banner_1");
        ViewGroup content = (ViewGroup) banner.getParent();
        assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
        assertEquals(content.getWidth(), banner.getWidth());
        // The height is 0.16 of the content width, truncated to int: a content width of 320 gives
        // 51.2, so 51.
        assertEquals((int) (content.getWidth() * 0.16), banner.getHeight());
        // Bottom gravity puts the banner's bottom edge on the content's bottom edge.
        assertEquals(content.getHeight(), banner.getBottom());
        assertNotNull(((ImageView) ((ViewGroup) banner).getChildAt(0)).getDrawable());
        awaitRequest("/track/banner_1/imp");
        // Exactly one ad request so far; requests matches the URL-encoded adslot_id in the
        // request's query.
        assertEquals(1, requests("adslot_id%22%3A%22banner_1").size());

        // 60 s until the server's interval (30 s) arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        // The refresh runs from the idled looper, but the new impression goes out from another
        // thread, so the test polls for it.
        waitFor("the second display", () -> requests("/track/banner_1/imp").size() == 2);
        assertEquals(2, requests("adslot_id%22%3A%22banner_1").size());

        // Once detached, the banner must not ask again, even over three more 30 s intervals, so
        // the count stays at 2.
        content.removeView(banner);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
        waitFor("nothing", () -> true);
        assertEquals(2, requests("adslot_id%22%3A%22banner_1").size());
    }

    @Test
    public void coveredBannerSkipsItsTurn() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        showBanner(activity, "banner_1");
        View cover = new View(activity);
        cover.setBackgroundColor(Color.BLACK);
        // A full-size black view laid over the content hides the banner, and no second ad request
        // may go out across 60 s.
        activity.addContentView(cover, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        waitFor("nothing", () -> true);
        assertEquals(1, requests("adslot_id%22%3A%22banner_1").size());

        ((ViewGroup) cover.getParent()).removeView(cover);
        // With the cover gone, a single 30 s interval is enough for the next request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        waitFor("the next request", () -> requests("adslot_id%22%3A%22banner_1").size() == 2);
        // Both displays, so that no tracker of this test reaches the next one.
        waitFor("the second display", () -> requests("/track/banner_1/imp").size() == 2);
    }

    @Test
    public void mixBannerShowsTheServersTextAndColoursAndClosesOnItsSign() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View banner = showBanner(activity, "banner_mix");
        // The mix creative is the banner's first child: a ViewGroup with the server's background
        // colour, holding text views and image views.
        ViewGroup mix = (ViewGroup) ((ViewGroup) banner).getChildAt(0);
        assertEquals(Color.parseColor("#1b5e20"), ((ColorDrawable) mix.getBackground()).getColor());
        List<String> texts = new ArrayList<String>();
        // Every child that is not a TextView must be an ImageView with a drawable; otherwise the
        // cast fails.
        for (int i = 0; i < mix.getChildCount(); i++) {
            if (mix.getChildAt(i) instanceof TextView) {
                TextView text = (TextView) mix.getChildAt(i);
                texts.add(text.getText().toString());
                if (text.getText().toString().equals("Zendalia Mix")) {
                    assertEquals(Color.parseColor("#ffeb3b"), text.getCurrentTextColor());
                }
            } else {
                assertNotNull(((ImageView) mix.getChildAt(i)).getDrawable());
            }
        }
        assertTrue(texts.toString(), texts.contains("Zendalia Mix") && texts.contains("A mix creative"));
        awaitRequest("/track/banner_mix/imp");

        // draw returns the texts drawn, which must include the close sign.
        assertTrue(draw(banner).contains("×"));
        // A tap 4 px from the top-right corner must remove the banner from its parent.
        tap(banner, banner.getWidth() - 4, 4);
        assertEquals(null, banner.getParent());
    }
}
