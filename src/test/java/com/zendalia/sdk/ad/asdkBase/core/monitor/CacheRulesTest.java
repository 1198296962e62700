/*
 * Tests three rules: the expiry of trackers saved in TrackerStore, sending cached error reports at
 * most once per half hour, and the error-reporting switch. HjConfig.expiration_time and the
 * reporting switch are static. So setUp saves the expiry, and tearDown restores it and turns
 * reporting back on for later tests.
 */
package com.zendalia.sdk.ad.asdkBase.core.monitor;

import static com.zendalia.sdk.ad.asdkBase.common.AdTestSupport.requests;
import static com.zendalia.sdk.ad.asdkBase.common.AdTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.zendalia.sdk.ad.asdkBase.common.AdTestSupport;
import com.zendalia.sdk.ad.asdkBase.common.HjConfig;
import com.zendalia.sdk.ad.asdkBase.common.utils.HjUIUtils;
import com.zendalia.sdk.ad.asdkBase.core.eromsg.EroMsgDatabase;
import com.zendalia.sdk.ad.asdkBase.core.eromsg.EroMsgInfo;
import com.zendalia.sdk.ad.asdkBase.core.eromsg.EroMsgReportTask;
import com.zendalia.sdk.ad.ssp_sdk.normalAd.NormalAdManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * The rules of the tracker store and of the error report cache.
 */
@RunWith(RobolectricTestRunner.class)
public class CacheRulesTest {

    /**
     * The expiry in force before the test, restored afterwards.
     */
    private long expiration;

    @Before
    public void setUp() throws Exception {
        AdTestSupport.start();
        expiration = HjConfig.expiration_time;
    }

    @After
    public void tearDown() {
        HjConfig.expiration_time = expiration;
        EroMsgInfo.setEroSwitchOn(true);
    }

    @Test
    public void storedTrackersExpire() throws Exception {
        TrackerStore store = new TrackerStore();
        store.saveTrackers(Arrays.asList("http://127.0.0.1:1/old"));
        // Still fresh under the normal expiry.
        assertEquals(1, store.loadValidTrackers().size());
        // An expiry of 1 followed by a 5 ms sleep makes the saved tracker too old.
        HjConfig.expiration_time = 1;
        Thread.sleep(5);
        assertTrue(store.loadValidTrackers().isEmpty());
        HjConfig.expiration_time = expiration;
        // Restoring the normal expiry doesn't bring it back: the expired tracker is gone from the
        // store, not just filtered out.
        assertTrue(store.loadValidTrackers().isEmpty());
    }

    @Test
    public void cachedErrorsGoAtMostEveryHalfHour() {
        EroMsgDatabase database = new EroMsgDatabase();
        database.saveMessage("{\"eroCode\":-4}");
        // A lastPostEro of 29 minutes ago is inside the half hour, so the cached error stays
        // unsent and stored.
        HjUIUtils.getSp().edit().putLong("lastPostEro", System.currentTimeMillis() - 29 * 60 * 1000).commit();
        EroMsgReportTask.reportCachedErrors();
        assertEquals(0, requests("/ad/ero").size());
        assertEquals(1, database.loadErrorMessages().size());

        // 31 minutes ago is past it, so the error is sent, URL-encoded in the request, and removed
        // from the database. Both are checked with no wait after the call.
        HjUIUtils.getSp().edit().putLong("lastPostEro", System.currentTimeMillis() - 31 * 60 * 1000).commit();
        EroMsgReportTask.reportCachedErrors();
        assertTrue(requests("/ad/ero").get(0).contains("%22eroCode%22%3A-4"));
        assertTrue(database.loadErrorMessages().isEmpty());
    }

    @Test
    public void reportingSwitchedOffSendsNothing() throws Exception {
        EroMsgInfo.setEroSwitchOn(false);
        // A splash ad asked for by an interstitial: error -6, which is reported when the switch is on.
        AdTestSupport.ErrorCodes listener = new AdTestSupport.ErrorCodes();
        // Asking for slot splash_1 through an interstitial call makes the listener hear an error.
        NormalAdManager.showInsertAdView(Robolectric.buildActivity(Activity.class).setup().get(), "splash_1", listener);
        waitFor("the error", () -> !listener.codes.isEmpty());
        // Leaves 300 ms for any report to arrive before counting none.
        Thread.sleep(300);
        assertEquals(0, requests("/ad/ero").size());
    }
}
