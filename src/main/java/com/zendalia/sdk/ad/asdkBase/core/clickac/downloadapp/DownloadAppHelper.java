/*
 * Links one ad's app download to the shared DownloadManager and passes its events on to a
 * DownloadAppListener. The static download methods hand the helper's DownloadAppInfo to the
 * manager and mark the helper as waiting. They register the helper as an observer only when it is
 * idle, failed or finished, and the ad-based overload also caches helpers by ad UUID. Every
 * observer receives every task's callbacks, so each callback is filtered by package name. After a
 * completed download the helper removes itself from the cache and unregisters one hour later;
 * after an error or an install it does so at once on a pool thread.
 */
package com.zendalia.sdk.ad.asdkBase.core.clickac.downloadapp;

import com.zendalia.sdk.ad.asdkBase.common.AbsHjAd;
import com.zendalia.sdk.ad.asdkBase.common.schedule.ThreadManager;
import com.zendalia.sdk.ad.asdkBase.common.utils.HjAdFileUtils;
import com.zendalia.sdk.ad.asdkBase.common.utils.HjAdLogUtils;
import com.zendalia.sdk.ad.asdkBase.common.utils.HjUIUtils;
import com.zendalia.sdk.ad.asdkBase.common.utils.KeyUtil;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class DownloadAppHelper implements DownloadManager.DownloadObserver {

    /**
     * May be null; every callback checks it before use, so events are then simply dropped.
     */
    private DownloadAppListener listener;
    public DownloadAppInfo appInfo;
    /**
     * Last status received from the manager. The download methods read it to decide whether to
     * register again, and overwrite it with STATE_WAITING after each request.
     */
    private int load_state = DownloadManager.STATE_NONE;

    /**
     * Ad UUID to helper, filled only by download(Ad, listener) and emptied by task. It is
     * synchronized because task can run on a pool thread.
     */
    private static Map<String, DownloadAppHelper> helpers = Collections.synchronizedMap(new HashMap<String, DownloadAppHelper>());

    public void setListener(DownloadAppListener listener) {
        this.listener = listener;
    }

    /**
     * 移除本任务类并取消观察下载
     */
    private Runnable task = new Runnable() {

        @Override
        public void run() {
            // Shared cleanup for every outcome. It drops the cache entry under the id the ad
            // overload used, stops manager callbacks, and removes any pending delayed post of
            // itself, so an immediate run also cancels the one-hour timer.
            helpers.remove(appInfo.getId());
            DownloadManager.getInstance().unRegisterObserver(DownloadAppHelper.this);
            HjUIUtils.removeCallbacks(this);
        }
    };

    /**
     * The name is the MD5 of the untrimmed click URL, while the URL itself is stored trimmed. The
     * install branch rebuilds the apk path from this name.
     */
    private DownloadAppHelper(AbsHjAd.Ad ad) {
        appInfo = new DownloadAppInfo(ad);
        appInfo.setId(ad.adUUID);
        HjAdLogUtils.d("ad.clkurl.trim()   :   " + ad.clkurl.trim());
        appInfo.setUrl(ad.clkurl.trim());
        appInfo.setPackageName(ad.bundle);
        appInfo.setName(KeyUtil.getMD5(ad.clkurl));

    }

    /**
     * Standalone download for a raw URL with a random id and no package name. It is never cached,
     * and it gets an empty Ad so the download-complete branch can write ad.bundle.
     */
    public DownloadAppHelper(String url, long appSize) {
        appInfo = new DownloadAppInfo();
        appInfo.setId(UUID.randomUUID().toString());
        appInfo.setUrl(url.trim());
        appInfo.setPackageName(null);
        appInfo.setName(KeyUtil.getMD5(url));
        appInfo.setSize(appSize);
        appInfo.ad = new AbsHjAd.Ad();
    }

    public DownloadAppHelper(DownloadAppInfo appInfo) {
        this.appInfo = appInfo;
    }


    /**
     * Same flow as the ad overload but without caching or a listener; it locks on the class, as
     * the other overload does.
     */
    public static synchronized void download(DownloadAppHelper helper) {
        DownloadManager manager = DownloadManager.getInstance();
        if (helper.load_state == DownloadManager.STATE_NONE
                || helper.load_state == DownloadManager.STATE_ERROR
                || helper.load_state == DownloadManager.STATE_DOWNLOADED) {
            manager.registerObserver(helper);
        }
        manager.download(helper.appInfo);
        helper.load_state = DownloadManager.STATE_WAITING;
    }

    public static synchronized void download(AbsHjAd.Ad ad, DownloadAppListener listener) {
        // Repeat clicks for the same ad reuse one helper and its state, and the newest listener
        // replaces the previous one.
        DownloadAppHelper helper = helpers.get(ad.adUUID);

        if (helper == null) {
            helper = new DownloadAppHelper(ad);
            helpers.put(ad.adUUID, helper);
        }
        helper.setListener(listener);
        DownloadManager manager = DownloadManager.getInstance();
        if (helper.load_state == DownloadManager.STATE_NONE
                || helper.load_state == DownloadManager.STATE_ERROR
                || helper.load_state == DownloadManager.STATE_DOWNLOADED) {
            manager.registerObserver(helper);
        }
        manager.download(helper.appInfo);
        // Set after the call returns, so it overrides any status the manager reported
        // synchronously during manager.download.
        helper.load_state = DownloadManager.STATE_WAITING;
    }


    @Override
    public void onDownloadStateChanged(DownloadInfo info) {

        if (appInfo.getPackageName().equals(info.getPackageName())) {

            load_state = info.getStatus();
            if (load_state == DownloadManager.STATE_DOWN_START) {

                if (listener != null) {
                    listener.onDownloadStart(appInfo);
                }

            } else if (load_state == DownloadManager.STATE_DOWNLOADED) {

                HjAdLogUtils.i("app 下载成功");

                HjUIUtils.showToastSafe("下载成功！");

                DownloadManager manager = DownloadManager.getInstance();
                // 此时  下载列表更新
                if (appInfo.packageNameGenerated) {
                    // When the package name was generated, the map entry is re-keyed. It is
                    // removed under the generated key, renamed to what readPackageName returns for
                    // the downloaded path, and stored again, so the install receiver's lookup by
                    // real package name finds it.
                    DownloadInfo download = manager.mDownloadMap.remove(appInfo.getPackageName());
                    if (download != null) {
                        appInfo.readPackageName(info.getPath());
                        download.setPackageName(appInfo.getPackageName());
                        appInfo.ad.bundle = appInfo.getPackageName();
                        manager.mDownloadMap.put(appInfo.getPackageName(), download);
                    }
                }

                try {
                    // A notification failure is only printed, so installation still proceeds.
                    manager.setNotificationBuilder(appInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                manager.install(appInfo);

                // 一小时后移除本任务类
                int delayed = 60 * 60 * 1000;
                // 60 * 60 * 1000 = 3,600,000 ms. Until then the helper keeps observing, so an
                // install that finishes within the hour reaches onAppInstalled.
                HjUIUtils.postDelayed(task, delayed);
                HjAdLogUtils.i("postDelayed task Delayed---->" + delayed);

                if (listener != null) {
                    listener.onDownloadComplete(appInfo);
                }

            } else if (load_state == DownloadManager.STATE_ERROR) {

                HjUIUtils.showToastSafe("下载失败！");

                DownloadManager manager = DownloadManager.getInstance();

                // Forgets the failed entry so the next download() builds a fresh DownloadInfo.
                manager.mDownloadMap.remove(appInfo.getPackageName());

                ThreadManager.getShortPool().execute(task);
                HjAdLogUtils.i("ThreadManager execute task ");


                if (listener != null) {
                    listener.onDownloadError(appInfo);
                }

            } else if (load_state == DownloadManager.STATE_INSTALLED) {

                if (listener != null) {
                    listener.onAppInstalled(appInfo);
                }

                // 侦测到安装成功后删除下载的apk
                if (DownloadManager.isAppInstalled(appInfo.getPackageName())) {
                    String apkPath = HjAdFileUtils.getDownloadDir() + appInfo.getName() + ".apk";
                    File file = new File(apkPath);

                    if (file.exists() && file.delete()) {
                        HjAdLogUtils.i(info.getPackageName() + "下载完毕，被删除");
                    }
                }
                // The listener hears only about successful launches, and only then is the
                // notification refreshed.
                boolean opened = DownloadManager.open(appInfo.getPackageName());
                if (listener != null && opened) {
                    listener.onAppOpenResult(appInfo, opened);
                    try {
                        DownloadManager.getInstance().setNotificationBuilder(appInfo);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                ThreadManager.getShortPool().execute(task);
                HjAdLogUtils.i("ThreadManager execute task ");


            }
        }
    }

    @Override
    public void onDownloadProgressed(DownloadInfo info) {

        // Progress reports the cumulative downloaded byte count for the matching package only.
        if (listener != null && appInfo.getPackageName().equals(info.getPackageName())) {
            listener.onDownloadProgress(appInfo, info.getDownloadedSize());
        }
    }

}
