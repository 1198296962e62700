/*
 * Builds a full-screen in-app browser: a WebView above a bottom toolbar of four buttons, overlaid
 * by a hidden error panel and a thin progress bar that is created on demand. The constructor
 * builds the whole view tree once. The owner then takes getRootView, calls loadUrl, and forwards
 * lifecycle events to onResume, onPause and destroy. Clicks on the toolbar cells and on the error
 * image all reach onClick and are told apart by their string tags. Page events, close requests and
 * download states go back through LoopWebListener, and downloadingUrls keeps a URL from being
 * fetched twice at the same time.
 */
package com.zendalia.sdk.ad.asdkBase.core.clickac.loopweb;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.zendalia.sdk.ad.asdkBase.common.ConstantPool;
import com.zendalia.sdk.ad.asdkBase.common.utils.DrawableUtils;
import com.zendalia.sdk.ad.asdkBase.common.utils.HjAdLogUtils;
import com.zendalia.sdk.ad.asdkBase.common.utils.HjUIUtils;
import com.zendalia.sdk.ad.asdkBase.core.clickac.downloadapp.DownloadAppHelper;
import com.zendalia.sdk.ad.asdkBase.core.clickac.downloadapp.DownloadAppInfo;
import com.zendalia.sdk.ad.asdkBase.core.clickac.downloadapp.DownloadAppListener;
import com.zendalia.sdk.ad.asdkBase.core.clickac.downloadapp.DownloadManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Acts as the click listener only for the views it builds itself, each of which carries a String
 * tag that onClick dispatches on.
 */
public class LoopWebLayout implements View.OnClickListener {

    /**
     * 加载失败布局
     */
    private ViewGroup errorLayout;
    /**
     * 进度条
     */
    private ProgressBar progressBar;

    /**
     * webview容器
     */
    private ViewGroup rootLayout;
    private WebView webView;
    private Context context;

    /**
     * 高度
     */
    private int barHeight;
    /**
     * Each entry is used both as a toolbar cell's view tag and as the name of its icon asset, and
     * onClick matches them by index 0 to 3. Reordering, renaming or removing an entry therefore
     * needs matching changes in onClick and in the assets.
     */
    private static final String[] NAV_ACTIONS = {"back", "forward", "refesh", "close"};
    /**
     * 正在下载的url
     */
    private ArrayList<String> downloadingUrls = new ArrayList<String>();
    private LoopWebListener listener;

    LoopWebLayout(Context context, LoopWebListener listener) {
        // Every size in the layout derives from this value. For example, if index 0 of
        // getScreenSize is 1080, the bar is 151 px high, the error image 604 px, each toolbar icon
        // 75 px, each divider 120 px and the progress bar 10 px.
        barHeight = (int) (HjUIUtils.getScreenSize(context, true)[0] * 0.14);
        this.listener = listener;
        // An IOException from loading a toolbar icon ends buildLayout before rootLayout is
        // assigned, so getRootView then returns null.
        try {
            this.context = context;
            buildLayout();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    View getRootView() {
        return rootLayout;
    }

    /**
     * Child order sets the drawing order. The web content is at the bottom, the error panel covers
     * it, and the toolbar is drawn over both. The progress bar is added later by the chrome
     * client, so it lands on top.
     */
    private void buildLayout() throws IOException {
        FrameLayout root = new FrameLayout(context);
        FrameLayout.LayoutParams webParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // The bottom margin of barHeight keeps the page content from sitting under the toolbar.
        webParams.setMargins(0, 0, 0, barHeight);
        root.addView(createWebView(), webParams);
        root.addView(createErrorView(), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        root.addView(createToolbar(), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, barHeight, Gravity.BOTTOM));
        rootLayout = root;
    }

    /**
     * 创建加载失败布局
     */
    @SuppressLint("NewApi")
    private View createErrorView() {
        // Asset failures here are caught locally, so the panel is still returned, without its
        // image. Toolbar asset failures are not caught and propagate instead.
        try {
            errorLayout = new FrameLayout(context);
            errorLayout.setBackgroundColor(Color.parseColor("#ffffff"));
            // Starts hidden. onReceivedError shows it, and onPageFinished hides it again only when
            // the last load did not fail.
            errorLayout.setVisibility(View.INVISIBLE);
            ImageView iv = new ImageView(context);
            iv.setOnClickListener(this);
            // The tag makes onClick treat a tap on the error image as a reload.
            iv.setTag("hj_error");
            InputStream in = context.getAssets().open(String.format("zendalia_ad/%s.png", "hj_error"));
            Drawable d = Drawable.createFromStream(in, "hj_error");
            in.close();

            // The deprecated setBackgroundDrawable is used on older platform levels, and
            // setBackground above them.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
                iv.setBackgroundDrawable(d);
            } else {
                iv.setBackground(d);
            }
            int size = barHeight * 4;
            errorLayout.addView(iv, new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return errorLayout;
    }

    /**
     * 创建返回，刷新等操作的工具栏
     */
    @SuppressLint("NewApi")
    private View createToolbar() throws IOException {
        LinearLayout navBar = new LinearLayout(context);
        navBar.setOrientation(LinearLayout.HORIZONTAL);

        // Every cell has width 0 and the same weight of 4, so the four cells share the bar width
        // equally.
        for (int i = 0; i < NAV_ACTIONS.length; i++) {
            FrameLayout layout = new FrameLayout(context);
            layout.setTag(NAV_ACTIONS[i]);
            StateListDrawable sd = DrawableUtils.createSelector(
                    Color.rgb(0xf8, 0xf7, 0xf7),
                    Color.rgb(0xe2, 0xe2, 0xe2)
            );
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
                layout.setBackgroundDrawable(sd);
            } else {
                layout.setBackground(sd);
            }
            layout.setOnClickListener(this);
            layout.setLayoutParams(new LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    4f));
            navBar.addView(layout);
            ImageView iv = new ImageView(context);
            // Loads the icon from the asset path zendalia_ad/<action>.png. A missing file throws
            // IOException, which aborts the whole layout.
            InputStream in = context.getAssets().open(String.format("zendalia_ad/%s.png", NAV_ACTIONS[i]));
            Drawable d = Drawable.createFromStream(in, NAV_ACTIONS[i]);
            in.close();

            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
                iv.setBackgroundDrawable(d);
            } else {
                iv.setBackground(d);
            }
            int size = (int) (barHeight * 0.5);
            layout.addView(iv, new FrameLayout.LayoutParams(
                    size,
                    size,
                    Gravity.CENTER));
            // The last cell gets no divider; each other cell gets a 1 px line at its right edge,
            // 80% of the bar height.
            if (i != NAV_ACTIONS.length - 1) {
                View grayLine = new View(context);
                grayLine.setBackgroundColor(Color.parseColor("#d5d4d4"));
                layout.addView(grayLine, new FrameLayout.LayoutParams(1, (int) (barHeight * 0.8), Gravity.CENTER_VERTICAL | Gravity.RIGHT));
            }
        }

        return navBar;
    }

    /**
     * 创建WebView
     */
    private View createWebView() {
        FrameLayout root = new FrameLayout(context);
        webView = new WebView(context);
        webView.setInitialScale(0);// 默认缩放
        configureWebView(context, webView,
                new WebViewClient() {
                    // Tracks the current page's load status. It is reset to 200 when a page
                    // starts, replaced by the error code on failure, and read when the page
                    // finishes to decide whether the error panel may be hidden.
                    private int statusCode;

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        HjAdLogUtils.i("shouldOverrideUrlLoading   :   " + url);
                        //处理scheme: tel://
                        if (url.startsWith("tel:")) {
                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                            if (context != null) {
                                context.startActivity(intent);
                            }
                            return true;
                        }
                        //处理scheme: sms://
                        if (url.startsWith("smsto:") || url.startsWith("sms:")) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            if (context != null) {
                                context.startActivity(intent);
                            }
                            return true;
                        }
                        if (url.startsWith("http://") || url.startsWith("https://")) {
                            try {
                                // A tapped anchor is loaded explicitly in this view and returns
                                // true. Unknown hit types, such as redirects, and all other types
                                // return false so the WebView loads the URL itself. If the hit
                                // test throws, false is returned.
                                WebView.HitTestResult hr = view.getHitTestResult();
                                if (hr.getType() == WebView.HitTestResult.SRC_ANCHOR_TYPE) { //超链
                                    HjAdLogUtils.d("shouldOverrideUrlLoading    超链     ：   " + url);
                                    view.loadUrl(url);
                                    return true;
                                } else if (hr.getType() == WebView.HitTestResult.UNKNOWN_TYPE) { //302跳转
                                    HjAdLogUtils.d("shouldOverrideUrlLoading     302    ：   " + url);
                                    return false;
                                } else {
                                    return false;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                return false;
                            }
                        }

                        return true;
                    }

                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        HjAdLogUtils.d("onPageStarted     页面开始加载    ：   " + url);
                        // Assumes success until onReceivedError says otherwise for this load.
                        statusCode = 200;
                        if (listener != null) {
                            listener.onPageStart();
                        }
                    }

                    public void onPageFinished(WebView view, String url) {
                        HjAdLogUtils.d("onPageFinished     页面加载完成    ：   " + url);
                        if (statusCode == 200) {
                            errorLayout.setVisibility(View.INVISIBLE);
                        }
                        if (listener != null) {
                            listener.onPageFinish();
                        }
                    }

                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description,
                                                String failingUrl) {
                        statusCode = errorCode;
                        // The panel stays visible because onPageFinished sees a status code other
                        // than 200 and leaves it alone.
                        errorLayout.setVisibility(View.VISIBLE);
                        HjAdLogUtils.i("onReceivedError() \n errorCode:" + errorCode + "\n description" + description + "\n failingUrl" + failingUrl);
                    }

                    @Override
                    public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error) {
                        // Any certificate error cancels the load, without asking the user.
                        handler.cancel();
                    }
                },
                new WebChromeClient() {
                    // Last progress value pushed to the bar, used to skip small steps.
                    private int lastProgress;

                    @Override
                    public void onProgressChanged(WebView view, int newProgress) {
                        HjAdLogUtils.i("newProgress:" + newProgress);
                        // At 100 the bar is hidden and reset to 0. Below 100, the first call only
                        // creates the bar and attaches it to the top of rootLayout. Later calls
                        // update it only when progress has moved more than 4 points: from 10, a
                        // value of 14 is skipped and 15 is shown.
                        if (newProgress > 99) {
                            if (progressBar != null) {
                                progressBar.setVisibility(View.INVISIBLE);
                                progressBar.setProgress(lastProgress = 0);
                            }
                        } else {
                            if (progressBar == null) {
                                progressBar = new ProgressBar(context,
                                        null,
                                        android.R.attr.progressBarStyleHorizontal);

                                // A horizontal ClipDrawable with left gravity reveals the solid
                                // colour from the left in step with the bar's progress level.
                                Drawable d = new ClipDrawable(
                                        new ColorDrawable(Color.parseColor("#ff8800")),
                                        Gravity.LEFT,
                                        ClipDrawable.HORIZONTAL);
                                progressBar.setProgressDrawable(d);
                                rootLayout.addView(progressBar,
                                        new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, barHeight / 15, Gravity.TOP));
                            } else if ((newProgress - lastProgress) > 4) {
                                progressBar.setProgress(lastProgress = newProgress);
                                progressBar.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
        webView.setDownloadListener(new DownloadListener() {

            // Remember only the most recent newly started download, so the installed-or-retry
            // branch applies just to a repeat of that one URL.
            private DownloadAppInfo appInfo;
            private DownloadAppHelper downloadHelper;

            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                        String mimetype, long contentLength) {
                // Ignores empty URLs and downloads whose length is unknown or zero, so such links
                // do nothing.
                if (!TextUtils.isEmpty(url) && contentLength > 0) {
                    // A URL already in the list only shows a toast. A repeat of the last URL opens
                    // the app if its package is installed, otherwise it retries with the same
                    // helper. Any other URL gets a new info and helper.
                    if (!downloadingUrls.contains(url)) {
                        if (appInfo != null && url.equals(appInfo.getUrl())) {
                            String packageName = appInfo.getPackageName();
                            if (DownloadManager.isAppInstalled(packageName)) { // 已下载并且安装了，直接打开
                                DownloadManager.open(packageName);
                                HjAdLogUtils.i("WebView 打开 已安装 app--->" + packageName);
                            } else { // 下载失败或未安装，再次下载
                                downloadingUrls.add(url);
                                DownloadAppHelper.download(downloadHelper);
                            }
                        } else {
                            downloadingUrls.add(url);
                            appInfo = new DownloadAppInfo(url, contentLength);
                            downloadHelper = new DownloadAppHelper(appInfo);
                            // The listener captures this url, so an error or completion removes
                            // exactly this URL from the list and allows a later tap to start it
                            // again.
                            downloadHelper.setListener(new DownloadAppListener() {

                                @Override
                                public void onDownloadStart(DownloadAppInfo info) {
                                }

                                @Override
                                public void onDownloadError(DownloadAppInfo info) {
                                    downloadingUrls.remove(url);
                                }

                                @Override
                                public void onDownloadProgress(DownloadAppInfo info, long progress) {
                                }

                                @Override
                                public void onDownloadComplete(DownloadAppInfo info) {
                                    downloadingUrls.remove(url);
                                    // Completion, installation and open results are forwarded to
                                    // the owner as ConstantPool.TrackerType values.
                                    notifyDownloadState(ConstantPool.TrackerType.DOWNLOADED, info.getPackageName());
                                }

                                @Override
                                public void onAppInstalled(DownloadAppInfo info) {
                                    notifyDownloadState(ConstantPool.TrackerType.INSTALLED, info.getPackageName());
                                }

                                @Override
                                public void onAppOpenResult(DownloadAppInfo info, boolean result) {
                                    notifyDownloadState(ConstantPool.TrackerType.OPEN, info.getPackageName());
                                }
                            });
                            DownloadAppHelper.download(downloadHelper);
                        }
                    } else {
                        HjUIUtils.showToastSafe("正在下载...");
                    }
                }
            }
        });
        root.addView(webView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        return root;
    }

    /**
     * 加载url
     *
     * @param url 点击跳转网页的url
     */
    void loadUrl(String url) {
        // Clearing history before loading keeps the back button from returning to pages shown
        // before this URL.
        if (webView != null && !TextUtils.isEmpty(url)) {
            webView.clearHistory();
            webView.loadUrl(url);
        }
    }

    @Override
    public void onClick(View v) {
        // The cast relies on every view that uses this listener having a String tag.
        String tag = (String) v.getTag();
        if (NAV_ACTIONS[0].equals(tag)) {
            goBack();
        } else if (NAV_ACTIONS[1].equals(tag)) {
            this.goForward();
        } else if (NAV_ACTIONS[2].equals(tag) || "hj_error".equals(tag)) {
            this.reload();
        } else if (NAV_ACTIONS[3].equals(tag)) {
            if (listener != null) {
                listener.onClose();
            }
        }
    }

    /**
     * Reloads whatever the WebView currently holds, including a page that just failed.
     */
    void reload() {
        if (webView != null) {
            webView.reload();
        }
    }

    private boolean goForward() {
        if (webView != null && webView.canGoForward()) {
            webView.goForward();
            return true;
        }
        return false;
    }

    boolean goBack() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    /**
     * resumeTimers and pauseTimers act on all WebViews in the process, not only this one, so the
     * calls must stay paired with the owner's lifecycle.
     */
    void onResume() {
        if (webView != null) {
            webView.resumeTimers();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                webView.onResume();
            }
        }
    }

    void onPause() {
        if (webView != null) {
            webView.pauseTimers();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                webView.onPause();
            }
            // Clears the disk cache as well on every pause, so each resume fetches resources
            // again.
            webView.clearCache(true);
        }
    }

    /**
     * Notifies the listener with onClose before destroying the WebView, so destroying this layout
     * also reports a close to the owner.
     */
    void destroy() {
        if (listener != null) {
            listener.onClose();
        }
        if (webView != null) {
            webView.destroy();
        }
    }

    /**
     * Static so it can be applied to any WebView. It enables JavaScript, automatic pop-up windows,
     * zoom, wide viewport, DOM storage and a 5 MB (5,242,880 byte) app cache in the context's
     * cache directory.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public static void configureWebView(Context context, WebView webView, WebViewClient webViewClient, WebChromeClient webChromeClient) {
        WebSettings set = webView.getSettings();
        set.setSupportZoom(true);
        set.setJavaScriptEnabled(true);
        set.setJavaScriptCanOpenWindowsAutomatically(true);
        set.setBuiltInZoomControls(true);
        set.setUseWideViewPort(true);
        set.setLoadWithOverviewMode(true);

        // Web contents can be inspected only in a debuggable app.
        boolean debuggable = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        if (debuggable) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        set.setDomStorageEnabled(true);
        set.setAppCacheMaxSize(1024 * 1024 * 5);
        set.setAppCachePath(context.getCacheDir().getAbsolutePath());
        set.setAllowFileAccess(true);
        set.setAppCacheEnabled(true);

        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) webView.getContext().getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getMetrics(dm);
        int mDensity = dm.densityDpi;

        // Maps screen density to a default zoom. High, extra-high and TV densities get FAR, medium
        // gets MEDIUM and low gets CLOSE. Any other density, such as 480 dpi, keeps the WebView's
        // default.
        if (mDensity == DisplayMetrics.DENSITY_HIGH) {
            set.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else if (mDensity == DisplayMetrics.DENSITY_MEDIUM) {
            set.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        } else if (mDensity == DisplayMetrics.DENSITY_LOW) {
            set.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        } else if (mDensity == DisplayMetrics.DENSITY_XHIGH) {
            set.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else if (mDensity == DisplayMetrics.DENSITY_TV) {
            set.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        }

        // A null client leaves the WebView's current client in place.
        if (webViewClient != null) {
            webView.setWebViewClient(webViewClient);
        }
        if (webChromeClient != null) {
            webView.setWebChromeClient(webChromeClient);
        }

        webView.setHorizontalScrollBarEnabled(false);//水平不显示小方块
        webView.setVerticalScrollBarEnabled(false); //垂直不显示小方块
    }

    /**
     * Drops the event silently when no listener was given.
     */
    private void notifyDownloadState(int state, String packageName) {
        if (listener != null) {
            listener.onDownloadState(state, packageName);
        }
    }

    /**
     * Callbacks the owner implements. onPageStart and onPageFinish follow each page load, onClose
     * comes from the close button or from destroy, and onDownloadState carries a
     * ConstantPool.TrackerType value with the package name.
     */
    interface LoopWebListener {
        void onPageStart();

        void onPageFinish();

        void onClose();

        /**
         * 下载状态
         */
        void onDownloadState(int state, String packageName);
    }
}
