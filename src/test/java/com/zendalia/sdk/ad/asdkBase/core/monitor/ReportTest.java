/*
 * Runs the SDK end to end under Robolectric and checks what reaches the local HTTP server that
 * AdTestSupport.start brings up. Impression trackers and error reports that fail while the server
 * is down must be stored in TrackerStore and EroMsgDatabase, then sent once it is back. Ad errors
 * go both to /ad/ero and to the listener. Crashes on SDK threads are posted to /ad/exception once
 * an ad answer allows it, and are always passed on to the handler that was installed before.
 */
package com.zendalia.sdk.ad.asdkBase.core.monitor;

import static com.zendalia.sdk.ad.asdkBase.common.AdTestSupport.awaitRequest;
import static com.zendalia.sdk.ad.asdkBase.common.AdTestSupport.draw;
import static com.zendalia.sdk.ad.asdkBase.common.AdTestSupport.requests;
import static com.zendalia.sdk.ad.asdkBase.common.AdTestSupport.showInsert;
import static com.zendalia.sdk.ad.asdkBase.common.AdTestSupport.tap;
import static com.zendalia.sdk.ad.asdkBase.common.AdTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.zendalia.sdk.ad.asdkBase.common.AdTestSupport;
import com.zendalia.sdk.ad.asdkBase.common.utils.DrawableUtils;
import com.zendalia.sdk.ad.asdkBase.common.utils.HjExceptionHandler;
import com.zendalia.sdk.ad.asdkBase.common.utils.HjUIUtils;
import com.zendalia.sdk.ad.asdkBase.core.eromsg.EroMsgDatabase;
import com.zendalia.sdk.ad.ssp_sdk.normalAd.NormalAdManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Trackers, error reports and crash reports, with their caches and retries.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {

    /**
     * Collects the error codes the SDK hands to the listener; errors is that same list, read by
     * the assertions.
     */
    private final AdTestSupport.ErrorCodes listener = new AdTestSupport.ErrorCodes();
    private final List<Integer> errors = listener.codes;

    @Before
    public void setUp() throws Exception {
        AdTestSupport.start();
    }

    @Test
    public void failedTrackersAndTheirErrorReportAreKeptAndSentWhenTheServerIsBack() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NormalAdManager.showInsertAdView(activity, "insert_1", null);
        // The ad has rendered and waits on the main looper to show: the server goes down.
        long end = System.currentTimeMillis() + 20000;
        // Polls with real sleeps, for up to 20 s, until the main looper has a queued task. The
        // server is then stopped after the ad request and before that task, which shows the ad,
        // can fire its impression tracker.
        while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        AdTestSupport.stopServer();
        // With the server stopped, running the queued task makes the tracker send fail, so the
        // tracker and its error can only end up in the local stores.
        shadowOf(Looper.getMainLooper()).idle();
        // The test fails here unless both the tracker and the error report were stored.
        waitFor("the stored tracker", () -> !new TrackerStore().loadValidTrackers().isEmpty());
        waitFor("the cached error", () -> !new EroMsgDatabase().loadErrorMessages().isEmpty());

        // Brings the server back, so showing another ad lets the stored tracker go out.
        AdTestSupport.start();
        View next = showInsert("gif_1", null);
        // Waits for the stored tracker's exact URL; the store must then be empty.
        awaitRequest("/track/insert_1/imp?ua=&ch=100023");
        waitFor("the tracker sent", () -> new TrackerStore().loadValidTrackers().isEmpty());

        // Closing an ad sends the cached error reports.
        draw(next);
        // The close sign sits near the top-right corner, as InsertAdTest checks, so a tap 8 px in
        // from both edges closes the ad.
        tap(next, next.getWidth() - 8, 8);
        // The report's JSON travels URL-encoded in the query, so %22eroCode%22%3A-10 matches
        // "eroCode":-10 in the cached error.
        assertTrue(awaitRequest("/ad/ero").contains("%22eroCode%22%3A-10"));
        waitFor("the error sent", () -> new EroMsgDatabase().loadErrorMessages().isEmpty());
    }

    @Test
    public void adErrorsWithAnSdkCodeAreReported() {
        // An unknown slot gets the server's error_code 6, and only through the listener, as the
        // single /ad/ero request asserted below shows.
        NormalAdManager.showInsertAdView(Robolectric.buildActivity(Activity.class).setup().get(), "no_such_slot", listener);
        // A splash ad asked for by an interstitial: error -6.
        NormalAdManager.showInsertAdView(Robolectric.buildActivity(Activity.class).setup().get(), "splash_1", listener);
        String report = awaitRequest("/ad/ero");
        assertTrue(report, report.contains("%22eroCode%22%3A-6"));
        assertTrue(report, report.contains("%22adslot_id%22%3A%22splash_1%22"));
        assertTrue(errors.contains(6) && errors.contains(-6));
        // Exactly one report: the server's code 6 is not posted back, only the SDK's own -6.
        assertEquals(1, requests("/ad/ero").size());
    }

    @Test
    public void crashInSdkCodeIsPostedWhenTheServerAllowsItAndHandedOn() throws Exception {
        final List<Throwable> handedOn = new ArrayList<Throwable>();
        // The recording handler is installed first, so that HjExceptionHandler, set up after it,
        // has a handler to pass crashes on to; handedOn counts them.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn.add(e));
        HjExceptionHandler.initExceptionHandler(RuntimeEnvironment.getApplication());

        // The null argument is expected to make the SDK call throw on its own thread.
        crashInSdk(() -> HjUIUtils.getApplicationContext(null));
        waitFor("the crash handed on", () -> handedOn.size() == 1);
        // No ad answer yet: the switch is 0, below the network type.
        assertEquals(0, requests("/ad/exception").size());

        showInsert("insert_1", null);
        // After showInsert has loaded an ad answer, the same kind of crash must be posted.
        crashInSdk(() -> DrawableUtils.createSelector(null, null));
        // The body arrives gzip'ed, and the server logs it unzipped, so the JSON can be matched as
        // plain text.
        String report = awaitRequest("POST /ad/exception");
        assertTrue(report, report.contains("DrawableUtils.createSelector"));
        assertTrue(report, report.contains("\"app_id\":\"" + AdTestSupport.APP_ID + "\""));
        // Both crashes reach the earlier handler, whether they were posted or not.
        assertEquals(2, handedOn.size());
    }

    /**
     * Runs the call on a new thread and joins it, so its exception goes to the default uncaught
     * handler instead of failing the test thread. The handler has run before this method returns.
     */
    private static void crashInSdk(Runnable sdkCall) throws InterruptedException {
        Thread thread = new Thread(sdkCall);
        thread.start();
        thread.join();
    }
}
