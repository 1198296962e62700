/*
 * Test helper that starts the SDK against a local AdServer serving files from stubs/ads, then lets
 * tests drive the Robolectric main looper until background work shows its results. start creates
 * the server once and reuses it across tests. It also records how many requests the server already
 * had, so requests() and awaitRequest() see only the running test's requests. It then initialises
 * HjAdManager and clears AbsHjAd.sAdIds. waitFor polls a condition while idling the main looper,
 * up to a wall-clock limit. The view helpers build, search, draw and tap the views the SDK adds.
 */
package com.zendalia.sdk.ad.asdkBase.common;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.zendalia.sdk.ad.ssp_sdk.HjAdManager;
import com.zendalia.sdk.ad.ssp_sdk.listener.HjAdListener;
import com.zendalia.sdk.ad.ssp_sdk.normalAd.NormalAdManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.AdServer;

/**
 * Starts the SDK as an app does, against the stand-in ad server of stubs/, and waits for what the
 * SDK does off the main thread.
 */
public class AdTestSupport {

    /**
     * Passed to HjAdManager.init, and used by tests that build intents carrying an app id.
     */
    public static final String APP_ID = "app_test";

    /** An app's listener that keeps the error codes it hears. */
    public static class ErrorCodes implements HjAdListener {
        /**
         * Filled in call order, one entry per onAdError.
         */
        public final List<Integer> codes = new ArrayList<Integer>();

        @Override
        public void onAdError(String msg, int errorCode) {
            codes.add(errorCode);
        }
    }

    /** The page a splash goes on to. */
    public static class NextActivity extends Activity {
    }
    /**
     * Shared by every test in the JVM and kept running until stopServer, after which the next
     * start builds a new one.
     */
    private static AdServer server;
    /** How many requests had come before the running test. */
    private static int earlier;

    public static AdServer start() throws Exception {
        if (server == null) {
            server = new AdServer(AdServer.configuredAddress(), new File("stubs/ads"));
        }
        // Taken before init, so requests sent during init count as this test's.
        earlier = server.requests().size();
        HjAdManager.init(RuntimeEnvironment.getApplication(), APP_ID);
        // Downloads go to the test's own external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // An ad a test left open would keep its slot from the next test.
        AbsHjAd.sAdIds.clear();
        return server;
    }

    public static void stopServer() {
        server.stop();
        server = null;
    }

    /** Runs the main looper's due tasks until cond holds. */
    public static void waitFor(String what, BooleanSupplier cond) {
        // Duration.ZERO runs only the tasks already due, without moving the clock.
        waitFor(what, cond, Duration.ZERO);
    }

    /** As waitFor, moving the main looper's clock on by step at each turn. */
    public static void waitFor(String what, BooleanSupplier cond, Duration step) {
        // Twenty seconds of real time, because the SDK's network threads run outside the looper's
        // virtual clock.
        long end = System.currentTimeMillis() + 20000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            // Moves the clock on by step and runs what falls due, then sleeps so other threads can
            // progress before the next check.
            shadowOf(Looper.getMainLooper()).idleFor(step);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One last idle runs the tasks posted by whatever made cond true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The requests of this test that arrived at the server with fragment in them. */
    public static List<String> requests(String fragment) {
        List<String> all = server.requests();
        List<String> found = new ArrayList<String>();
        // Math.min keeps subList in range if the server holds fewer requests than earlier.
        for (String line : all.subList(Math.min(earlier, all.size()), all.size())) {
            if (line.contains(fragment)) {
                found.add(line);
            }
        }
        return found;
    }

    /** An interstitial of slot, shown over a new activity. */
    public static View showInsert(String slot, HjAdListener listener) {
        // A fresh activity on each call, so each interstitial gets its own empty content frame.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NormalAdManager.showInsertAdView(activity, slot, listener);
        final ViewGroup content = activity.findViewById(android.R.id.content);
        waitFor("the interstitial of " + slot, () -> content.getChildCount() > 0);
        // The interstitial is the first child, since HjInsertAd adds it to that empty frame.
        return content.getChildAt(0);
    }

    /** The first view of type under root. */
    public static <T extends View> T find(View root, Class<T> type) {
        // Searches depth-first, checking root itself first, and returns null when nothing under
        // root matches.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Draws view, as the screen would, and gives the texts drawn. */
    public static List<String> draw(View view) {
        final List<String> texts = new ArrayList<String>();
        // Only the drawText(String, float, float, Paint) overload is recorded. The bitmap takes
        // the view's current size, so the view must already be laid out with a non-zero width and
        // height, or createBitmap throws.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }
        });
        return texts;
    }

    /** A finger's tap at (x, y) of view. */
    public static void tap(View view, float x, float y) throws InterruptedException {
        // HjUIUtils.isFastDoubleClick drops a tap within 500 ms of the last one.
        Thread.sleep(510);
        // A down and an up at the same point, with zero times, make a tap rather than a move.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    public static String awaitRequest(final String fragment) {
        waitFor("a request with " + fragment, () -> !requests(fragment).isEmpty());
        // The earliest matching request of this test.
        return requests(fragment).get(0);
    }
}
