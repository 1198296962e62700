/*
 * Runs one ad slot's lifecycle: requesting an ad, checking the response, handling clicks, firing
 * tracking reports, sending error reports and testing whether the ad view is covered. A request
 * goes requestAd → getAd → adProcessor.process, and the NetProcessor callbacks hand ads or
 * failures to the AdStateChangListener. getAd stores parameter, adType and startTime; the network
 * callbacks store request_id and the request and return times; reportEro copies all of these into
 * every error report. Click handling picks a web page, an app download or loopWeb from the ad's
 * interaction_type. Flags on each Ad make sure each kind of tracker is sent at most once per Ad
 * object.
 */
package com.zendalia.sdk.ad.asdkBase.core.adProxy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.zendalia.sdk.ad.asdkBase.common.AbsHjAd.Ad;
import com.zendalia.sdk.ad.asdkBase.common.ConstantPool;
import com.zendalia.sdk.ad.asdkBase.common.HjConfig;
import com.zendalia.sdk.ad.asdkBase.common.interfaces.AdControlInterface;
import com.zendalia.sdk.ad.asdkBase.common.interfaces.AdInnerViewInterface;
import com.zendalia.sdk.ad.asdkBase.common.listeners.AdStateChangListener;
import com.zendalia.sdk.ad.asdkBase.common.listeners.ClickAdStateChangListener;
import com.zendalia.sdk.ad.asdkBase.common.listeners.TrackerTaskListener;
import com.zendalia.sdk.ad.asdkBase.common.schedule.ThreadManager;
import com.zendalia.sdk.ad.asdkBase.common.utils.HjAdLogUtils;
import com.zendalia.sdk.ad.asdkBase.common.utils.HjNetworkUtils;
import com.zendalia.sdk.ad.asdkBase.common.utils.HjSystemUtils;
import com.zendalia.sdk.ad.asdkBase.common.utils.HjUIUtils;
import com.zendalia.sdk.ad.asdkBase.core.image.ImageLoadHelper;
import com.zendalia.sdk.ad.asdkBase.core.clickac.downloadapp.DownloadAppHelper;
import com.zendalia.sdk.ad.asdkBase.core.clickac.downloadapp.DownloadAppInfo;
import com.zendalia.sdk.ad.asdkBase.core.clickac.downloadapp.DownloadAppListener;
import com.zendalia.sdk.ad.asdkBase.core.clickac.downloadapp.DownloadManager;
import com.zendalia.sdk.ad.asdkBase.core.clickac.loopweb.BrowserActivity;
import com.zendalia.sdk.ad.asdkBase.core.clickac.loopweb.LoopWebDialog;
import com.zendalia.sdk.ad.asdkBase.core.eromsg.EroMsgInfo;
import com.zendalia.sdk.ad.asdkBase.core.eromsg.EroMsgReportTask;
import com.zendalia.sdk.ad.asdkBase.core.monitor.TrackerTask;
import com.zendalia.sdk.ad.asdkBase.core.net.NetProcessor;
import com.zendalia.sdk.ad.asdkBase.core.net.NetTask;
import com.zendalia.sdk.ad.asdkBase.core.net.http.HttpHelper;
import com.zendalia.sdk.ad.asdkBase.core.request.AdParameter;
import com.zendalia.sdk.ad.asdkBase.core.request.AdRequestTask;
import com.zendalia.sdk.ad.asdkBase.core.request.AdResponse;

import java.util.List;

/**
 * 广告包对其他所有包的统一控制类
 */
public class HjAdController implements AdControlInterface, TrackerTaskListener {

    /**
     * The listener set here gets every tracker result after onTrackersRetrun has already reported
     * any failure; with null, results are not passed on.
     */
    @Override
    public void setTrackerTaskListener(TrackerTaskListener listener) {
        this.trackerListener = listener;
    }

    private TrackerTaskListener trackerListener;

    /**
     * Starts empty and is replaced by each parsed response, so error reports made before the first
     * response carry an empty response id.
     */
    private String request_id = "";
    private Context context;
    private String adslot_id;
    private AdParameter parameter;
    private AdStateChangListener adStateListener;
    protected ConstantPool.AdType adType;

    /**
     * Starts at the banner default and is replaced by the response's sameViewInterval only when a
     * response has business code 0; getReqadTimeInterval returns the current value.
     */
    private long ad_interval = HjConfig.BANNER_REQUEST_INTERVAL;

    @Override
    public long getReqadTimeInterval() {
        return ad_interval;
    }

    /**
     * getAd sets startTime, the processor's onStart sets requestTime, and every network result or
     * error sets returnTime. They always describe the latest request and are attached to error
     * reports.
     */
    private long startTime, requestTime, returnTime;

    /**
     * Only stores its arguments; nothing is fetched until requestAd is called.
     */
    public HjAdController(Context context, String adslot_id, AdStateChangListener adStateListener) {
        super();
        this.context = context;
        this.adslot_id = adslot_id;
        this.adStateListener = adStateListener;
    }

    @Override
    public final void requestAd(int adType, int[] adslotSize) {
        // Same flow as the four-argument overload, but with an empty appId and packageName.
        // reportEro later treats an empty appId as absent.
        getAd("", "", adType, adslotSize);
    }

    @Override
    public final void requestAd(String appId, String packageName, int adType, int[] adslotSize) {
        getAd(appId, packageName, adType, adslotSize);

    }

    /**
     * 封装网络请求流程。
     *
     * @param appId       String
     * @param packageName String
     * @param adType      int
     * @param adslotSize  int[]
     */
    private synchronized void getAd(String appId, String packageName, int adType, int[] adslotSize) {
        // parameter, startTime and adType are replaced before the network check. A request that
        // fails at once for lack of network or an empty slot id still leaves these fields
        // describing that attempt for later error reports.
        this.parameter = new AdParameter(appId, adslot_id, packageName, adslotSize);
        startTime = System.currentTimeMillis();
        // The int type is mapped to an AdType here. The response's first ad is later compared
        // against it.
        this.adType = ConstantPool.AdType.getAdTypeByType(adType);
        // A network type of -1 means no connection, so the failure is reported without contacting
        // the server.
        if (HjNetworkUtils.getNetworkType() != -1) {

            HjAdLogUtils.i(getClass().getSimpleName() + "showAd start");

            HjAdLogUtils.i("广告开始:" + EroMsgInfo.formatTime(System.currentTimeMillis()));
            if (!TextUtils.isEmpty(adslot_id)) {
                // The processor builds its task through createNetTask, which reads the parameter
                // assigned just above. That is why the assignment must come before this call.
                adProcessor.process();// 开始拉取广告
            } else {
                onAdLoadFailed("广告 id 为空", ConstantPool.EroType.PARAMS_ERO);
            }

        } else {
            onAdLoadFailed("无网络", ConstantPool.EroType.WITHOUT_NET);
        }
    }

    /**
     * 文件描述：请求开始
     */
    private void onStart() {
        // Also set by adProcessor.onStart just before it calls this method, so both paths leave
        // the same value.
        requestTime = System.currentTimeMillis();

        HjAdLogUtils.i("广告开始请求:" + EroMsgInfo.formatTime(System.currentTimeMillis()));
        if (adStateListener != null) {
            adStateListener.onStart();
        }
    }

    private void onAdLoadFailed(final String msg, final int errorCode) {
        // The failure reaches the listener through HjUIUtils.post rather than a direct call. If
        // there is no listener, the failure is dropped without logging.
        HjUIUtils.post(new Runnable() {
            @Override
            public void run() {
                if (adStateListener != null) {
                    HjAdLogUtils.d("onAdLoadFailed errorMsg:" + msg);
                    HjAdLogUtils.d("onAdLoadFailed errorCode:" + errorCode);
                    adStateListener.onAdError(msg, errorCode);
                }
            }
        });
    }

    /**
     * 广告请求的网络流程及其回调
     */
    protected NetProcessor adProcessor = new NetProcessor() {

        @Override
        public void onStart() {
            // Marks the moment the network task actually begins, as distinct from startTime, which
            // getAd set when the request was made.
            requestTime = System.currentTimeMillis();
            HjAdController.this.onStart();
        }

        @Override
        public void onNetworkError() {
            // A transport failure is reported under the same WITHOUT_NET code as the no-connection
            // check in getAd.
            returnTime = System.currentTimeMillis();
            onAdLoadFailed("网络异常", ConstantPool.EroType.WITHOUT_NET);
            HjAdLogUtils.i("广告返回:" + EroMsgInfo.formatTime(System.currentTimeMillis()));
        }

        @Override
        public void onErrorReceived(String errorMsg, int errorCode) {
            returnTime = System.currentTimeMillis();
            onAdLoadFailed(errorMsg, errorCode);
            HjAdLogUtils.i("广告错误:" + EroMsgInfo.formatTime(returnTime));
        }

        @Override
        public void onDataReceived(HttpHelper.HttpResult result) throws Exception {
            // Set before parsing, so the return time is recorded even if parsing throws.
            returnTime = System.currentTimeMillis();
            HjAdLogUtils.i("广告返回:" + EroMsgInfo.formatTime(returnTime));

            HjAdLogUtils.i(getClass().getSimpleName() + "onDataReceived");
            // Parsing may throw; the method declares throws Exception, so a parse failure leaves
            // here without calling onAdLoadFailed. request_id is updated for every parsed
            // response, whatever its error code.
            AdResponse resp = AdResponse.parse(result.getString());
            request_id = resp.request_id;
            int errcode = resp.errorCode;
            // Only on success does the response change the static HjConfig.expiration_time, which
            // all controllers share, and this controller's ad_interval.
            if (errcode == 0) {// 有广告时业务错误码为0
                HjAdLogUtils.i(getClass().getSimpleName() + "onAdReceive");
                HjConfig.expiration_time = resp.expiration_time;
                ad_interval = resp.sameViewInterval;
                List<Ad> ads = resp.ads;
                if (ads != null && !ads.isEmpty()) {
                    // Only the first ad's type and rqto are checked, but the whole list is passed
                    // to onAdReach.
                    int adType = ads.get(0).ad_type;

                    HjAdLogUtils.d("请求超时时间   ：   " + ads.get(0).rqto);
                    // The time since getAd is compared with rqto in milliseconds. Example:
                    // startTime 1000, now 4500, rqto 3000 gives an elapsed time of 3500 > 3000, so
                    // LOAD_AD_TIMEOUT is reported and no ads are delivered.
                    if (System.currentTimeMillis() - startTime > ads.get(0).rqto) {
                        HjAdLogUtils.d("请求超时   ：   " + ads.get(0).rqto);
                        onAdLoadFailed("广告请求超时", ConstantPool.EroType.LOAD_AD_TIMEOUT);
                        return;
                    }
                    //广告类型不符
                    if (adType != HjAdController.this.adType.getType() && (!HjConfig.A_SDK.equals(HjConfig.SDK_NAME) || HjAdController.this.adType != ConstantPool.AdType.API)) {
                        // Reached when the returned type differs from the requested one. The
                        // exception is when this SDK is A_SDK and the request was of type API; in
                        // that case a mismatched type still goes on to onAdReach.
                        onAdLoadFailed(HjAdController.this.adType.getName()
                                + "不支持展示" + ConstantPool.AdType.getAdTypeByType(adType).getName() + "的信息", ConstantPool.EroType.ADTYPE_NOT_SUPPORT);
                        return;
                    }
                    // Unlike failures, successful ads go to the listener directly on the thread
                    // running this callback, not through HjUIUtils.post.
                    if (adStateListener != null) {
                        adStateListener.onAdReach(ads);
                    }
                } else {
                    // A success code with a null or empty ad list is reported as BACK_EMPTY.
                    onAdLoadFailed("广告返回0，广告数据集没有广告数据", ConstantPool.EroType.BACK_EMPTY);
                }
            } else if (errcode == 6) {
                // 没广告时业务错误码为6
                onAdLoadFailed("无广告", errcode);
            } else {

                // Business code 6 means no ad. Any other nonzero code is passed on as both the
                // error code and part of the message.
                onAdLoadFailed("business_error_code:" + errcode, errcode);
            }
        }

        @Override
        protected NetTask createNetTask() {
            // Called by the processor for each request; it reads parameter at that moment, so a
            // later getAd changes what the next request sends.
            return new AdRequestTask(parameter);
        }
    };


    @Override
    public void clickAd(final Ad adInfo, ClickAdStateChangListener listener) {
        // 当前网络是否可用
        HjAdLogUtils.i("clickAd----" + EroMsgInfo.formatTime(System.currentTimeMillis()));
        // The network type is read once. It decides whether the click proceeds and, for downloads,
        // whether confirmation is needed; -1 shows a toast instead.
        int netType = HjNetworkUtils.getNetworkType();
        // 弹出网页、或执行下载
        if (netType != -1) {
            String clk = adInfo.clkurl;
            // An empty click URL, or monkey-test mode, ignores the click without any listener
            // callback.
            if (!TextUtils.isEmpty(clk)) {

                // 如果是monkeyTest，不接收点击
                if (!HjConfig.isMonkeyTest()) {
                    // interaction_type 1 opens a web page, 2 starts a download or opens an
                    // installed app, and 3 sends the click tracker at once and then calls loopWeb.
                    // Any other value does nothing.
                    int iType = adInfo.interaction_type;
                    if (iType == 1) {
                        openWebPage(adInfo, listener, clk); // 弹出网页
                    } else if (iType == 2) {
                        executeDonwload(adInfo, netType, listener);// 执行下载
                    }else if (iType == 3) {
                        // isSubmitClkTrk is shared by every click path of the same Ad, so the
                        // click tracker is sent only once, however many times the ad is clicked.
                        if(!adInfo.isSubmitClkTrk){
                            adInfo.isSubmitClkTrk = true;
                            submitTracker(adInfo, ConstantPool.TrackerType.CLICK);//发送点击监播
                        }
                        HjSystemUtils.loopWeb(clk);
                    }
                }

            }
        } else {
            HjUIUtils.showToastSafe("无网络");
        }

    }

    private void openWebPage(final Ad ad, final ClickAdStateChangListener aslistener, final String clk) {
        // This wrapper passes each state to the caller's listener and sends the click tracker at
        // the point ctop selects: ctop 1 when state 3 arrives, ctop 2 when state 4 arrives. Other
        // ctop values send nothing from here.
        ClickAdStateChangListener listener = new ClickAdStateChangListener() {

            @Override
            public void onClickAdStateChang(int state) {

                HjAdLogUtils.i("onClickAdStateChang----" + state + EroMsgInfo.formatTime(System.currentTimeMillis()));
                if (aslistener != null) {
                    aslistener.onClickAdStateChang(state);
                }
                if (ad.ctop == 1 && state == 3) {
                    HjAdLogUtils.i("web 页开始加载   页面开始加载发送点击监播");
                    if (!ad.isSubmitClkTrk) {
                        ad.isSubmitClkTrk = true;
                        submitTracker(ad, ConstantPool.TrackerType.CLICK);// 点击监播
                    }
                }
                if (ad.ctop == 2 && state == 4) {
                    HjAdLogUtils.i("web 页加载完毕   页面加载完毕之后发送点击监播");
                    if (!ad.isSubmitClkTrk) {
                        ad.isSubmitClkTrk = true;
                        submitTracker(ad, ConstantPool.TrackerType.CLICK);// 点击监播
                    }

                }
            }
        };
         // The SSP path casts context to Activity, so it needs an Activity context; any other
         // context throws ClassCastException. If the SDK name matches neither branch, the click
         // opens nothing.
         if (HjConfig.SSP_SDK.equalsIgnoreCase(HjConfig.SDK_NAME)) {
            LoopWebDialog lwebDialog = new LoopWebDialog((Activity) context);
            lwebDialog.setListener(listener);
            lwebDialog.show(clk, false);

        } else if (HjConfig.A_SDK.equalsIgnoreCase(HjConfig.SDK_NAME)) {

            // In the A_SDK path the wrapper listener is never used. The browser gets the click
            // tracker URLs and ctop as extras and handles them itself. Reading parameter here
            // relies on an earlier requestAd, or a NullPointerException follows.
            Intent intent = new Intent(context, BrowserActivity.class);
            intent.putExtra("url", ad.clkurl);
            intent.putExtra("trck_url", ad.trackerGroup.get(ConstantPool.TrackerType.CLICK));
            intent.putExtra("is_direct", ad.ispush);
            intent.putExtra("app_id", parameter.getAppId());
            intent.putExtra("ad_id", parameter.getAdslotId());
            intent.putExtra("ctop", ad.ctop);
            if (context instanceof Activity) {
                context.startActivity(intent);
            } else {
                // Starting an activity from a non-Activity context requires
                // FLAG_ACTIVITY_NEW_TASK, so the application context is used with that flag.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                HjUIUtils.getApplicationContext(context).startActivity(intent);
            }
        }

    }

    // 执行下载
    private void executeDonwload(final Ad adInfo, int networkType, final ClickAdStateChangListener listener) {
        // The trimmed package name decides the path. An already installed app is just opened, with
        // no tracker sent and no listener state reported.
        String pkg = adInfo.bundle.trim();
        if (DownloadManager.isAppInstalled(pkg)) {
            DownloadManager.open(pkg);
            HjAdLogUtils.i("打开 已安装 app--->" + pkg);

        } else {
            loadApppPatchNet(adInfo, networkType, listener);
        }
    }

    private void loadApppPatchNet(final Ad adInfo, int networkType,
                                  final ClickAdStateChangListener listener) {
        // When the network type is not 2 and the dwlconfirm preference (default true) is set, the
        // download waits for the user's choice; otherwise it starts at once. States reported: 32
        // when the dialog is shown, 33 when it is cancelled by button or dismissal, 34 when
        // confirmed.
        if (networkType != 2
                && HjUIUtils.getSp().getBoolean("dwlconfirm", true)) {
            AlertDialog creatDialog = new AlertDialog.Builder(context)
                    .setTitle("提示")
                    .setMessage("是否在非wifi环境下下载？")
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (listener != null) {
                                listener.onClickAdStateChang(33);// 取消app下载
                            }
                        }
                    })
                    .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (listener != null) {
                                listener.onClickAdStateChang(34);// app下载确认
                            }
                            downLoadApp(adInfo, listener);
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // 取消app下载
                            if (listener != null) {
                                listener.onClickAdStateChang(33);// 取消app下载
                            }
                        }
                    }).create();
            if (creatDialog != null) {
                // A dialog from a non-Activity context has no activity window to attach to. In the
                // A_SDK case its window type is therefore set to a system alert, a type that needs
                // the system alert window permission.
                if ((HjConfig.A_SDK.equals(HjConfig.SDK_NAME)) && !(context instanceof  Activity)) {
                    Window win = creatDialog.getWindow();
                    win.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);// 系统级

                }
                if (!creatDialog.isShowing()) {
                    creatDialog.show();
                }

                // State 32 is reported right after show, before the user answers, so it always
                // comes before 33 or 34.
                if (listener != null) {
                    listener.onClickAdStateChang(32);// 弹出app下载框
                }
            }
        } else {
            downLoadApp(adInfo, listener);
        }
    }

    private void downLoadApp(final Ad ad,
                             final ClickAdStateChangListener aslistener) {

        // ctop picks when the click tracker is sent on the download path: 3 sends it before the
        // download is handed off, 4 once the download starts. Other values send none here.
        if (ad.ctop == 3) {
            if (!ad.isSubmitClkTrk) {
                HjAdLogUtils.d("立即发送点击监播");
                ad.isSubmitClkTrk = true;
                submitTracker(ad, ConstantPool.TrackerType.CLICK);// 发送点击地址
            }

        }

        // Each stage reports a state to the caller: 16 start, 17 complete, 18 error, 19 installed,
        // 20 open result. The downloaded, installed and open trackers each have their own flag on
        // the Ad, so each is sent once per Ad.
        DownloadAppHelper.download(ad, new DownloadAppListener() {

            @Override
            public void onDownloadStart(DownloadAppInfo info) {
                HjAdLogUtils.i("onStartDownLoadApp----" + EroMsgInfo.formatTime(System.currentTimeMillis()));

                if (ad.ctop == 4 && !ad.isSubmitClkTrk) {
                    HjAdLogUtils.d("开始下载后发送点击监播");
                    ad.isSubmitClkTrk = true;
                    submitTracker(ad, ConstantPool.TrackerType.CLICK);// 发送点击地址
                }
                if (aslistener != null) {
                    aslistener.onClickAdStateChang(16);
                }
            }

            @Override
            public void onDownloadError(DownloadAppInfo info) {
                HjAdLogUtils.i("onDownLoadedEro----" + EroMsgInfo.formatTime(System.currentTimeMillis()));
                if (aslistener != null) {
                    aslistener.onClickAdStateChang(18);
                }

                // A failed download sends an error report with the click URL and package name, and
                // no tracker.
                EroMsgInfo infoEro = new EroMsgInfo();
                infoEro.eroCode = ConstantPool.EroType.DOWNLOAD_FAILD;
                infoEro.isShow = "1";
                infoEro.eroMsg = "app 下载失败！" + "url="
                        + ad.clkurl + ",pk=" + ad.bundle;
                reportEro(infoEro, ad);
            }

            @Override
            public void onDownloadComplete(DownloadAppInfo info) {
                HjAdLogUtils.i("onDownLoadedApp----" + EroMsgInfo.formatTime(System.currentTimeMillis()));

                if (aslistener != null) {
                    aslistener.onClickAdStateChang(17);
                }
                HjAdLogUtils.d("adInfo   下载祹");
                if (!ad.isSubLoadTrk) {
                    ad.isSubLoadTrk = true;
                    submitTracker(ad, ConstantPool.TrackerType.DOWNLOADED); //发送下载完成监播
                }
            }

            @Override
            public void onAppInstalled(DownloadAppInfo info) {
                HjAdLogUtils.i("onAppInsalled----" + EroMsgInfo.formatTime(System.currentTimeMillis()));

                if (aslistener != null) {
                    aslistener.onClickAdStateChang(19);
                }
                if (!ad.isSubInstallTrk) {
                    submitTracker(ad, ConstantPool.TrackerType.INSTALLED);// 发送安装监播
                    ad.isSubInstallTrk = true;
                }
                HjAdLogUtils.i("app 安装成功");

            }

            @Override
            public void onAppOpenResult(DownloadAppInfo info, boolean isSuccess) {
                HjAdLogUtils.i("onAppOpen----" + EroMsgInfo.formatTime(System.currentTimeMillis()));

                if (aslistener != null) {
                    aslistener.onClickAdStateChang(20);
                }
                if (isSuccess) {
                    if (!ad.isSubOpenTrk) {
                        ad.isSubOpenTrk = true;
                        submitTracker(ad, ConstantPool.TrackerType.OPEN);// 发送激活地址
                    }
                    HjAdLogUtils.i("app 打开成功");
                } else {
                    // A failed app open is reported as OPEN_APP_FAILD, and the open tracker is not
                    // sent, so a later successful open can still send it.
                    EroMsgInfo infoEro = new EroMsgInfo();
                    infoEro.eroCode = ConstantPool.EroType.OPEN_APP_FAILD;
                    infoEro.eroMsg = "app 激活监播未触发！";
                    infoEro.isShow = "1";
                    reportEro(infoEro, ad);
                    HjAdLogUtils.i(infoEro.eroMsg);
                }
            }

            @Override
            public void onDownloadProgress(DownloadAppInfo info, long position) {
            }
        });
    }

    @Override
    public synchronized void reportDisCase(final Ad adInfo) {
        // The flag is checked and set inside this synchronized method, so concurrent calls send
        // one display tracker per Ad. displayTime is recorded only then, and later error reports
        // include it.
        if (!adInfo.isSubDisTrk) {
            adInfo.isSubDisTrk = true;
            adInfo.displayTime = System.currentTimeMillis();
            HjAdLogUtils.i("广告展示:" + EroMsgInfo.formatTime(adInfo.displayTime));
            submitTracker(adInfo, ConstantPool.TrackerType.DISPALY);  //展示监播
        }
    }

    private void submitTracker(Ad adInfo, int trackerType) {
        // A null ad is ignored. The task runs on the long-task pool and reports back to
        // onTrackersRetrun on this controller.
        if (adInfo != null) {
            TrackerTask trackerTask = new TrackerTask(adInfo, trackerType);
            trackerTask.setListener(this);
            ThreadManager.getLongPool().execute(trackerTask);
        }
    }

    @Override
    public void onTrackersRetrun(Ad adInfo, int trackerType, String msg) {
        // Any result other than exactly "Ok" becomes an error report: REPORT_SULTE trackers use
        // code 0, all others BAD_TRACK. The result is passed to trackerListener whether or not it
        // failed.
        if (!"Ok".equals(msg)) {
            EroMsgInfo infoEro = new EroMsgInfo();
            infoEro.isShow = "1";
            infoEro.eroCode = trackerType == ConstantPool.TrackerType.REPORT_SULTE ? 0 : ConstantPool.EroType.BAD_TRACK;
            infoEro.eroMsg = msg;
            reportEro(infoEro, adInfo);
        }

        if (trackerListener != null) {
            trackerListener.onTrackersRetrun(adInfo, trackerType, msg);
        }
    }

    @Override
    public void reportEro(final Ad adInfo, final String msg, boolean doShow) {
        try {
            HjAdLogUtils.d("error msg    :    " + msg);
            // The error code is parsed from the text after ",errorCode:". Example:
            // "timeout,errorCode:12" gives 12. Without that marker the code stays -100, which is
            // reported only if isEroCodeValid accepts it. A non-numeric suffix or a null msg
            // throws, and the catch below drops the report.
            int errorCode = -100;
            String identifier = ",errorCode:";
            int identiferLen = identifier.length();
            if (msg.contains(identifier)) {
                String code = msg.substring(msg.indexOf(identifier) + identiferLen, msg.length());
                errorCode = Integer.parseInt(code);
            }

            if (EroMsgInfo.isEroCodeValid(errorCode)) {
                EroMsgInfo infoEro = new EroMsgInfo();
                infoEro.isShow = doShow ? "1" : "0";
                infoEro.eroCode = errorCode;
                infoEro.eroMsg = msg;
                reportEro(infoEro, adInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void reportEro(EroMsgInfo info, Ad adInfo) {
        // With the error switch off, nothing is reported or flushed, not even cached errors.
        if (!EroMsgInfo.isEroSwitchOn()) {
            return;
        }
        EroMsgReportTask task = null;
        // A null info is not reported itself; it triggers sending of the cached errors instead.
        if (info == null) {
            EroMsgReportTask.reportCachedErrors();

        } else {
            if (EroMsgInfo.isEroCodeValid(info.eroCode)) {
                // The report is filled from the latest request: response id, ad type, slot id and
                // app id from parameter. An empty app id falls back to HjConfig.mAppId only under
                // the SSP SDK. Without any parameter, the constructor's slot id and the global app
                // id are used.
                info.setResponseId(request_id);
                info.setAdType(adType);
                if (parameter != null) {
                    info.setAdslotId(parameter.getAdslotId());

                    String appId = parameter.getAppId();
                    if (!TextUtils.isEmpty(appId)) {
                        info.setAppId(appId);
                    } else if (HjConfig.SSP_SDK.equals(HjConfig.SDK_NAME)) {
                        info.setAppId(HjConfig.mAppId);
                    }

                } else {
                    info.setAdslotId(adslot_id);
                    info.setAppId(HjConfig.mAppId);

                }
                info.setStartTime(startTime);
                info.setRequestAdTime(requestTime);
                info.setReturnAdTime(returnTime);
                if (adInfo != null) {
                    info.setDisplayAdTime(adInfo.displayTime);
                    info.setCloseAdTime(adInfo.closeTime);
                }

                task = new EroMsgReportTask(info);
            }
        }
        if (task != null) {
            // Reports are queued on the pool named "ReportEro"; an invalid code leaves task null
            // and nothing is queued.
            ThreadManager.getSinglePool("ReportEro").execute(task);
        }
    }

    @Override
    public void recordAdClose(Ad adInfo) {
        // closeTime is recorded even offline, so later error reports include it. Cached errors are
        // flushed only when a network is present, on a pool named after EroMsgReportTask rather
        // than the one reportEro uses.
        adInfo.closeTime = System.currentTimeMillis();
        if (HjNetworkUtils.getNetworkType() != -1) {
            ThreadManager.getSinglePool(EroMsgReportTask.class.getSimpleName()).execute(new Runnable() {
                @Override
                public void run() {
                    EroMsgReportTask.reportCachedErrors();
                }
            });
        }
    }


    @Override
    public boolean isViewCovered(final View myView, float rate) {
        try {
            // Returns true when the view counts as covered. rate is first clamped to the range 0
            // to 1 and serves both as the minimum visible share and as the maximum allowed share
            // covered by any one sibling.
            if (rate < 0) {
                rate = 0;
            } else if (rate > 1) {
                rate = 1;
            }

            // The measured size gives the full area. If it is zero, the ratios below become
            // Infinity or NaN, which never compare below or above rate, so such a view is judged
            // only by visibility and ancestor checks.
            final float myViewArea = myView.getMeasuredHeight() * myView.getMeasuredWidth();
            View currentView = myView;
            Rect currentViewRect = new Rect();
            boolean currentVisible = currentView.getGlobalVisibleRect(currentViewRect);
            HjAdLogUtils.i("currentViewRect:" + currentViewRect.toShortString());
            if (currentVisible) {
                // Example: a 200x100 view (area 20000) with a 200x60 visible rect (12000) has
                // ratio 0.6; with rate 0.7 it counts as covered.
                float visibleArea = (currentViewRect.bottom - currentViewRect.top) * (currentViewRect.right - currentViewRect.left);
                float rateVisibleToTotal = visibleArea / myViewArea;
                if (rateVisibleToTotal < rate) {
                    return true;
                }
            } else {
                return true;
            }

            // Walks up the parents; any ancestor that is not VISIBLE makes the view covered. At
            // each level, only siblings after the current child are checked, so views earlier in
            // the child list never count.
            while (currentView.getParent() instanceof ViewGroup) {
                ViewGroup currentParent = (ViewGroup) currentView.getParent();
                if (currentParent.getVisibility() != View.VISIBLE) {
                    return true;
                }
                // If the current view is not found among the parent's children, start stays at the
                // child count and no sibling at that level is checked.
                int start = currentParent.getChildCount();
                int index = 0;
                while (index < currentParent.getChildCount()) {
                    if (currentParent.getChildAt(index) == currentView) {
                        start = index + 1;
                        break;
                    }
                    index++;
                }
                for (int i = start; i < currentParent.getChildCount(); i++) {
                    Rect myViewRect = new Rect();
                    myView.getGlobalVisibleRect(myViewRect);
                    View otherView = currentParent.getChildAt(i);
                    Rect otherViewRect = new Rect();
                    otherView.getGlobalVisibleRect(otherViewRect);
                    HjAdLogUtils.i("viewRect:" + myViewRect.toShortString());
                    HjAdLogUtils.i("otherViewRect:" + otherViewRect.toShortString());
                    // A sibling counts only if it is visible, overlaps the view, and has a
                    // background or is clickable. Each sibling is measured alone, so overlaps from
                    // several siblings are never added together.
                    if (otherView.getVisibility() == View.VISIBLE && Rect.intersects(myViewRect, otherViewRect)) {
                        // 如果有背景色或者有点击事件
                        if (otherView.getBackground() != null || otherView.isClickable()) {
                            float coveredArea = 0;
                            // 有图层交集
                            int left = Math.max(myViewRect.left, otherViewRect.left);
                            int top = Math.max(myViewRect.top, otherViewRect.top);
                            int right = Math.min(myViewRect.right, otherViewRect.right);
                            int bottom = Math.min(myViewRect.bottom, otherViewRect.bottom);

                            if (left < right && top < bottom) {
                                // Example: a view at (0,0,200,100) and a sibling at
                                // (150,0,300,100) overlap in a 50x100 area, 5000/20000 = 0.25;
                                // with rate 0.2 this counts as covered.
                                coveredArea = (right - left) * (bottom - top);
                            }
                            float rateCoveredToTotal = coveredArea / myViewArea;
                            if (rateCoveredToTotal > rate) {
                                return true;
                            }
                        }

                    }

                }
                currentView = currentParent;
            }
        } catch (Exception e) {
            // Any exception during the check gives false, so the view is then treated as not
            // covered.
            e.printStackTrace();
        }


        return false;
    }

	@Override
	public void loadImage(View view, String url){
		// Loading is handed to ImageLoadHelper unchanged, with no check on view or url here.
		ImageLoadHelper.load(view, url);
	}
	/**
	 * 创建广告展示view
	 */
	@Override
	public AdInnerViewInterface getAdInnerView(Context context, int totalWidth) {
		// A new AdInnerView is built on each call; nothing is cached in this controller.
		return new AdInnerView(context, totalWidth);
	}

	/**
	 * 创建广告展示view
	 */
	@Override
	public AdInnerViewInterface getAdInnerView(Context context, int totalWidth, int totalHeight) {
		return new AdInnerView(context, totalWidth, totalHeight);
	}

}
