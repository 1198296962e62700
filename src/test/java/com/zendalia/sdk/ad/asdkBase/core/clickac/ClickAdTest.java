/*
 * Drives taps on ads served by the local AdServer and checks what each kind of ad does. A web
 * splash opens its page in a dialog, a download ad asks for confirmation, then downloads, installs
 * and opens its app, and a browser ad starts a VIEW intent. Trackers and error reports are checked
 * as requests reaching the server, and started activities through the Robolectric application
 * shadow. The last test starts BrowserActivity straight from an intent's extras, then checks its
 * page-load tracker, its download reports and that it finishes when no url is given.
 */
package com.zendalia.sdk.ad.asdkBase.core.clickac;

import static com.zendalia.sdk.ad.asdkBase.common.AdTestSupport.awaitRequest;
import static com.zendalia.sdk.ad.asdkBase.common.AdTestSupport.find;
import static com.zendalia.sdk.ad.asdkBase.common.AdTestSupport.requests;
import static com.zendalia.sdk.ad.asdkBase.common.AdTestSupport.showInsert;
import static com.zendalia.sdk.ad.asdkBase.common.AdTestSupport.tap;
import static com.zendalia.sdk.ad.asdkBase.common.AdTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.zendalia.sdk.ad.asdkBase.common.AdTestSupport;
import com.zendalia.sdk.ad.asdkBase.common.utils.HjAdFileUtils;
import com.zendalia.sdk.ad.asdkBase.common.utils.KeyUtil;
import com.zendalia.sdk.ad.asdkBase.core.clickac.downloadapp.DownloadAppHelper;
import com.zendalia.sdk.ad.asdkBase.core.clickac.loopweb.BrowserActivity;
import com.zendalia.sdk.ad.ssp_sdk.normalAd.NormalAdManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.time.Duration;

import stubs.AdServer;

/**
 * A tap on a shown ad, for each interaction type, and BrowserActivity from its intent.
 */
@RunWith(RobolectricTestRunner.class)
public class ClickAdTest {

    private String server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        AdTestSupport.start();
        // The base of every expected page, file and tracker url.
        server = AdServer.configuredAddress().toString();
        app = RuntimeEnvironment.getApplication();
    }

    private static void tapCentre(View adView) throws InterruptedException {
        // The view's centre point, in its own coordinates.
        tap(adView, adView.getWidth() / 2f, adView.getHeight() / 2f);
    }

    /**
     * Registers com.example.game with a MAIN/LAUNCHER activity, so the package manager can resolve
     * a launch intent for it.
     */
    private void installGame() {
        PackageManager pm = app.getPackageManager();
        PackageInfo game = new PackageInfo();
        game.packageName = "com.example.game";
        game.applicationInfo = new ApplicationInfo();
        game.applicationInfo.packageName = game.packageName;
        shadowOf(pm).installPackage(game);
        ComponentName main = new ComponentName(game.packageName, "com.example.game.Main");
        shadowOf(pm).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(pm).addIntentFilterForActivity(main, launcher);
    }

    /** What the web view's client hears of a page that loads. */
    private static void loadPage(WebView web) {
        // Uses the last loaded url for both callbacks, started then finished, as a real load would
        // report them.
        String url = shadowOf(web).getLastLoadedUrl();
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
    }

    private Intent nextStarted() {
        // Takes the intent off the queue, so each call sees the next activity started.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void webAdOpensItsPageInADialogAndClosingItEndsTheSplash() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NormalAdManager.showSplashAd(activity, AdTestSupport.NextActivity.class, "splash_1", null);
        final ViewGroup content = activity.findViewById(android.R.id.content);
        waitFor("the splash", () -> content.getChildCount() > 0);

        tapCentre(content.getChildAt(0));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View root = dialog.getWindow().getDecorView();
        WebView web = find(root, WebView.class);
        assertEquals(server + "/files/landing.html", shadowOf(web).getLastLoadedUrl());

        // ctop 2: the click tracker goes once, when the page has finished.
        loadPage(web);
        awaitRequest("/track/splash_1/clk");
        // A second full load, which must not send the tracker again; the count is checked at the
        // end.
        loadPage(web);
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "offline", server);
        // The error view's parent is the layer that onReceivedError makes visible, and clicking
        // the error view reloads the page once.
        View error = root.findViewWithTag("hj_error");
        assertEquals(View.VISIBLE, ((View) error.getParent()).getVisibility());
        error.performClick();
        assertEquals(1, shadowOf(web).getReloadInvocations());

        root.findViewWithTag("close").performClick();
        assertFalse(dialog.isShowing());
        // The next activity starts only after the looper clock has moved on by a second here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(AdTestSupport.NextActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Two finished loads gave a single click tracker.
        assertEquals(1, requests("/track/splash_1/clk").size());
    }

    @Test
    public void downloadAdDownloadsInstallsAndOpensItsApp() throws Exception {
        View adView = showInsert("download_1", null);
        tapCentre(adView);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(confirm.isShowing());
        // The positive button confirms the download.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // ctop 3: the click tracker goes before the download.
        awaitRequest("/track/download_1/clk");
        awaitRequest("/track/download_1/done");
        // The apk is stored in the download dir, named by the MD5 of its url, and has the full
        // size of the served file.
        File apk = new File(HjAdFileUtils.getDownloadDir() + KeyUtil.getMD5(server + "/files/app.apk") + ".apk");
        assertEquals(new File("stubs/ads/files/app.apk").length(), apk.length());
        // The download ends with an install intent for the file's uri.
        Intent install = nextStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(Uri.fromFile(apk), install.getData());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());

        installGame();
        // The broadcast for the new package sends the installed and opened trackers and starts the
        // game.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game")));
        awaitRequest("/track/download_1/installed");
        awaitRequest("/track/download_1/opened");
        assertEquals("com.example.game", nextStarted().getComponent().getPackageName());

        // A helper built from a url and a size alone installs its download too.
        DownloadAppHelper.download(new DownloadAppHelper(server + "/files/app.apk", apk.length()));
        // peek leaves the intent for nextStarted to take.
        waitFor("the install", () -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(Intent.ACTION_VIEW, nextStarted().getAction());
    }

    @Test
    public void installedAppOpensAndCancelledOrFailedDownloadsGetNothing() throws Exception {
        installGame();
        View adView = showInsert("download_1", null);
        tapCentre(adView);
        // With the game already installed, the tap starts it.
        assertEquals("com.example.game", nextStarted().getComponent().getPackageName());

        shadowOf(app.getPackageManager()).deletePackage("com.example.game");
        // The count of apk fetches before the cancelled tap.
        int fetched = requests("/files/app.apk").size();
        tapCentre(adView);
        // The negative button cancels, so no new fetch is made.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // A condition that is already true just idles the main looper once.
        waitFor("nothing", () -> true);
        assertEquals(fetched, requests("/files/app.apk").size());

        View broken = showInsert("download_2", null);
        tapCentre(broken);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // download_2 fails, which gives an error report with eroCode -8, matched in its
        // URL-encoded form.
        awaitRequest("%22eroCode%22%3A-8");
    }

    @Test
    public void browserAdSendsItsClickAndOpensTheBrowser() throws Exception {
        View adView = showInsert("browser_1", null);
        tapCentre(adView);
        // The click tracker is awaited before the browser intent is checked.
        awaitRequest("/track/browser_1/clk");
        Intent browser = nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse(server + "/files/landing.html"), browser.getData());
    }

    /** Records whether web contents debugging was switched on. */
    @Implements(WebView.class)
    public static class DebugSwitchWebView extends ShadowWebView {
        /**
         * Static, and written by the shadow's replacement of the static WebView method; it stays
         * false unless some code passes true.
         */
        static boolean debugging;

        @Implementation
        public static void setWebContentsDebuggingEnabled(boolean enabled) {
            debugging = enabled;
        }
    }

    @Test
    @Config(shadows = DebugSwitchWebView.class)
    public void browserActivityShowsItsPageAndReportsClicksAndDownloads() {
        // ctop 1, with a direct tracker list whose url is sent once the page loads.
        Intent intent = new Intent(app, BrowserActivity.class)
                .putExtra("url", server + "/files/landing.html")
                .putExtra("app_id", AdTestSupport.APP_ID)
                .putExtra("ad_id", "direct_7")
                .putExtra("ctop", 1)
                .putExtra("is_direct", true)
                .putExtra("trck_url", new String[]{server + "/track/browser_activity/clk"});
        Activity activity = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
        WebView web = find(activity.getWindow().getDecorView(), WebView.class);
        assertEquals(server + "/files/landing.html", shadowOf(web).getLastLoadedUrl());

        loadPage(web);
        awaitRequest("/track/browser_activity/clk");

        shadowOf(web).getDownloadListener().onDownloadStart(server + "/files/app.apk", "", "",
                "application/vnd.android.package-archive", new File("stubs/ads/files/app.apk").length());
        // A download start reports state 3 for the ad id taken from the intent.
        awaitRequest("/ad/dreport?ad_id=direct_7&state=3");
        // A download that failed is fetched again when its link is clicked again.
        final String missing = server + "/files/missing.apk";
        // Each poll starts the download again, until the server has had two requests for the
        // missing file. This shows a failed download is not kept as done.
        waitFor("a second try", () -> {
            shadowOf(web).getDownloadListener().onDownloadStart(missing, "", "",
                    "application/vnd.android.package-archive", 100);
            return requests("/files/missing.apk").size() >= 2;
        });
        // The app isn't debuggable, so its web pages can't be inspected.
        assertFalse(DebugSwitchWebView.debugging);

        // Without a url extra, the activity is finishing as soon as it has been created.
        Activity withoutUrl = Robolectric.buildActivity(BrowserActivity.class,
                new Intent(app, BrowserActivity.class).putExtra("app_id", "a")).create().get();
        assertTrue(withoutUrl.isFinishing());
    }
}
