/*
 * Checks HjAdManager's start-up with its private static isInit flag cleared through reflection.
 * Any show must throw until init succeeds, and init refuses an empty app id or a null activity. A
 * successful init must record the app id, install HjExceptionHandler as the default handler and
 * keep the application context.
 */
package com.zendalia.sdk.ad.ssp_sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;

import com.zendalia.sdk.ad.asdkBase.common.HjConfig;
import com.zendalia.sdk.ad.asdkBase.common.utils.HjExceptionHandler;
import com.zendalia.sdk.ad.ssp_sdk.normalAd.NormalAdManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class HjAdManagerTest {

    @Test
    public void initStartsTheSdkAndEveryShowWaitsForIt() throws Exception {
        // Reflection clears the static flag, which other tests in the same JVM may have set, so
        // the before-init path can be reached.
        Field isInit = HjAdManager.class.getDeclaredField("isInit");
        isInit.setAccessible(true);
        isInit.set(null, false);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        try {
            NormalAdManager.showBanner(activity, "banner_1", 0, null);
            fail("a show before init must throw");
        } catch (RuntimeException expected) {
            assertEquals("HjAdManager.init() not call", expected.getMessage());
        }

        // Neither refused call may mark the SDK as initialised.
        assertFalse(HjAdManager.init(activity, ""));
        assertFalse(HjAdManager.init(null, "app_1"));
        assertFalse(HjAdManager.isAdInit());

        assertTrue(HjAdManager.init(activity, "app_1"));
        assertTrue(HjAdManager.isAdInit());
        assertEquals("app_1", HjConfig.mAppId);
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof HjExceptionHandler);
        assertEquals(RuntimeEnvironment.getApplication(), com.zendalia.sdk.ad.asdkBase.common.utils.HjUIUtils.getContext());
    }
}
