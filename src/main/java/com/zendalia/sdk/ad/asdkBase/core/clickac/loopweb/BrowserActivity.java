/*
 * Shows an ad landing page full screen in portrait, in a LoopWebLayout, using the url, app_id and
 * other extras of the starting intent. It finishes at once when url or app_id is missing, when the
 * SDK can't be initialised with app_id, or when the layout has no root view. Page callbacks send
 * the click tracking urls at most once: at page start when ctop is 1, or at page finish when ctop
 * is 2. For direct ads, download-state callbacks send a report built from D_REPORT.
 */
package com.zendalia.sdk.ad.asdkBase.core.clickac.loopweb;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;

import com.zendalia.sdk.ad.asdkBase.common.ConstantPool;
import com.zendalia.sdk.ad.asdkBase.common.ParameterInfoProducer;
import com.zendalia.sdk.ad.asdkBase.common.schedule.ThreadManager;
import com.zendalia.sdk.ad.asdkBase.common.utils.HjAdLogUtils;
import com.zendalia.sdk.ad.asdkBase.core.monitor.TrackerTask;
import com.zendalia.sdk.ad.asdkBase.core.net.http.HttpUrlSetting;
import com.zendalia.sdk.ad.ssp_sdk.HjAdManager;

import java.io.UnsupportedEncodingException;

public class BrowserActivity extends Activity implements LoopWebLayout.LoopWebListener {

    private LoopWebLayout webView;
    /**
     * Chooses when click tracking is sent. 1 means page start, and 2, the default, means page
     * finish; with any other value none is sent.
     */
    private int ctop;
    /**
     * Keeps click tracking to one send per activity, even when later pages load.
     */
    private boolean reported;
    private String[] trackUrls;
    private String appId = "";
    private String adId = "";
    private boolean isDirect;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Intent it = getIntent();
        String url = it.getStringExtra("url");
        appId = it.getStringExtra("app_id");
        ctop = it.getIntExtra("ctop", 2);
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(appId)) {
            finish();
            return;
        }
        // The SDK is set up here with the intent's app_id if it isn't ready yet; on failure the
        // page is never shown.
        if (!HjAdManager.isAdInit()) {
            if (!HjAdManager.init(this, appId)) {
                Log.e("zendalia_ad", "HjAdManager.init() faile in BrowserActivity");
                finish();
                return;
            }
        }
        adId = it.getStringExtra("ad_id");
        isDirect = it.getBooleanExtra("is_direct", false);
        trackUrls = it.getStringArrayExtra("trck_url");
        webView = new LoopWebLayout(this, this);
        if (webView.getRootView() == null) {
            finish();
            return;
        }
        setContentView(webView.getRootView());
        webView.loadUrl(url);
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    protected void onDestroy() {
        // Null when onCreate finished before creating the layout.
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onClose() {
        if (!isFinishing()) {
            finish();
        }
    }

    @Override
    public void onPageStart() {
        HjAdLogUtils.d("页面开始加载" + trackUrls);
        if (ctop == 1 && !reported && (trackUrls != null)) {
            reported = true;
            HjAdLogUtils.d("页面开始加载，发送点击监播    ：  " + trackUrls);
            ThreadManager.getSinglePool().execute(new TrackerTask(ConstantPool.TrackerType.CLICK, trackUrls));
        }
    }

    @Override
    public void onPageFinish() {
        if (ctop == 2 && !reported && (trackUrls != null)) {
            reported = true;
            HjAdLogUtils.d("页面加载完成，发送点击监播    ：  " + trackUrls);
            ThreadManager.getSinglePool().execute(new TrackerTask(ConstantPool.TrackerType.CLICK, trackUrls));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps back in the web history. Only when there is no earlier page does it
        // finish the activity and consume the key; other keys return false.
        boolean result = (keyCode == KeyEvent.KEYCODE_BACK && !webView.goBack());
        if (result && !isFinishing()) {
            finish();
        }
        return result;
    }

    @Override
    public void onDownloadState(int state, String packageName) {
        // Only direct ads report download state. The report url is D_REPORT filled with ad id,
        // state and the encoded package name, then the common parameters.
        if ("zendalia_ad".equals("zendalia_ad") && isDirect) {
            try {
                // The ad id and state fill the format's placeholders, and the package name is
                // encoded first; if encoding throws, the exception is printed and nothing is sent.
                String url = String.format(HttpUrlSetting.D_REPORT, adId, state, ParameterInfoProducer.getEncodeValue(packageName));
                url += ParameterInfoProducer.appendComParamEvolve(appId);
                // The download state doubles as the tracker type.
                ThreadManager.getSinglePool().execute(new TrackerTask(state, new String[]{url}));

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }
}
