package com.zendalia.sdk.ad.ssp_sdk.normalAd;

import static com.zendalia.sdk.ad.asdkBase.common.AdTestSupport.awaitRequest;
import static com.zendalia.sdk.ad.asdkBase.common.AdTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zendalia.sdk.ad.asdkBase.common.AdTestSupport;
import com.zendalia.sdk.ad.ssp_sdk.listener.HjAdListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SplashAdTest {

    public static class NextActivity extends Activity {
    }

    private final List<Integer> errors = new ArrayList<Integer>();
    private final HjAdListener listener = new HjAdListener() {
        @Override
        public void onAdError(String msg, int errorCode) {
            errors.add(errorCode);
        }
    };

    @Before
    public void setUp() throws Exception {
        AdTestSupport.start();
    }

    @Test
    public void splashCoversContentThenOpensNextPage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NormalAdManager.showSplashAd(activity, NextActivity.class, "splash_1", listener);

        final ViewGroup content = activity.findViewById(android.R.id.content);
        waitFor("the splash view", () -> content.getChildCount() > 0);
        View adView = content.getChildAt(0);
        assertTrue(adView instanceof HjSplashAd.HjSplashAdView);
        assertEquals(View.VISIBLE, adView.getVisibility());
        ImageView image = (ImageView) ((ViewGroup) adView).getChildAt(0);
        assertTrue(image.getDrawable() != null);
        awaitRequest("/track/splash_1/imp");

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(NextActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertTrue(errors.isEmpty());
    }
}
