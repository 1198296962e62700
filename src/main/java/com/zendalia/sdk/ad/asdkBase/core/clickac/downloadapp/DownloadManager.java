/*
 * Singleton that downloads app packages, tracks each one by package name and reports status and
 * progress to registered observers. download() creates or reuses a DownloadInfo in mDownloadMap.
 * From an idle, paused or failed state it submits a DownloadTask to the download pool, which
 * streams the URL into info.getPath() and then compares sizes to report DOWNLOADED or ERROR.
 * install() cancels the running task and opens the system installer on the file. A package-added
 * receiver, registered once the first observer arrives, marks the matching entry INSTALLED.
 * Observers are called synchronously on whichever thread changed the status, while the
 * observer-list lock is held.
 */
package com.zendalia.sdk.ad.asdkBase.core.clickac.downloadapp;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.zendalia.sdk.ad.asdkBase.common.ConstantPool;
import com.zendalia.sdk.ad.asdkBase.common.HjConfig;
import com.zendalia.sdk.ad.asdkBase.common.schedule.HjTask;
import com.zendalia.sdk.ad.asdkBase.common.schedule.ThreadManager;
import com.zendalia.sdk.ad.asdkBase.common.utils.HjAdFileUtils;
import com.zendalia.sdk.ad.asdkBase.common.utils.HjAdLogUtils;
import com.zendalia.sdk.ad.asdkBase.common.utils.HjUIUtils;
import com.zendalia.sdk.ad.asdkBase.core.eromsg.EroMsgInfo;
import com.zendalia.sdk.ad.asdkBase.core.eromsg.EroMsgReportTask;
import com.zendalia.sdk.ad.asdkBase.core.net.http.HttpHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DownloadManager {

    /**
     * Usual path: NONE, then WAITING in download(), DOWN_START when the task runs, DOWNLOADED or
     * ERROR in checkFile, then INSTALLED from the receiver. This class never sets PAUSED but
     * accepts it as restartable and reports it unchanged in checkFile.
     */
    public static final int STATE_ERROR = -1; // Error
    public static final int STATE_NONE = 0; // init state
    public static final int STATE_WAITING = 1; // Wait to download
    public static final int STATE_DOWN_START = 2; // Being downloaded
    public static final int STATE_PAUSED = 3; // Pause download
    public static final int STATE_DOWNLOADED = 4; // Downloaded
    public static final int STATE_INSTALLED = 5; // install success

    /**
     * Volatile so the unlocked first check in getInstance never sees a partly built instance.
     */
    private static volatile DownloadManager instance;

    private DownloadManager() {

    }

    /**
     * Package name to download record. It is package-private so DownloadAppHelper can re-key
     * entries and the receiver can look them up. It is concurrent because tasks, callers and the
     * receiver all touch it.
     */
    Map<String, DownloadInfo> mDownloadMap = new ConcurrentHashMap<>();
    /**
     * Only read or changed inside synchronized (mObservers).
     */
    private List<DownloadObserver> mObservers = new ArrayList<>();
    /**
     * Running task per package name, used by stopDownload. A task removes its own entry when run
     * ends.
     */
    private Map<String, DownloadTask> mTaskMap = new ConcurrentHashMap<>();

    /**
     * Double-checked locking: the second null test inside the lock stops two racing threads from
     * each creating an instance.
     */
    public static DownloadManager getInstance() {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }

    /**
     * @param observer 注册观察者
     */
    public void registerObserver(DownloadObserver observer) {
        synchronized (mObservers) {
            if (!mObservers.contains(observer))
                mObservers.add(observer);

            // 注册广播，接收安装情况
            if (mObservers.size() > 0)
                AppInstallBroadcast.register(HjUIUtils.getContext());
        }
    }

    /**
     * @param observer 反注册观察者
     */
    public void unRegisterObserver(DownloadObserver observer) {
        synchronized (mObservers) {
            if (mObservers.contains(observer))
                mObservers.remove(observer);
            if (mObservers.size() == 0) {
            }
        }
    }

    /**
     * @param info 通知下载任务状态改变
     */
    public void notifyDownloadStateChanged(DownloadInfo info) {
        // Callbacks run while this lock is held. An unregister from another thread, such as
        // DownloadAppHelper's cleanup on the short pool, therefore waits until the whole loop has
        // finished.
        synchronized (mObservers) {
            for (DownloadObserver observer : mObservers) {

                if (observer != null)
                    observer.onDownloadStateChanged(info);
            }
        }
    }

    /**
     * @param info 通知下载任务进度发生改变
     */
    public void notifyDownloadProgressed(DownloadInfo info) {
        synchronized (mObservers) {
            for (DownloadObserver observer : mObservers) {
                if (observer != null)
                    observer.onDownloadProgressed(info);
            }
        }
    }

    /**
     * 下载
     */
    public synchronized void download(DownloadAppInfo downApp) {

        // 判断，是不是新添加的下载任务
        DownloadInfo info = mDownloadMap.get(downApp.getPackageName());
        // First request for a package name creates its record through DownloadInfo.create.
        if (info == null) {
            info = DownloadInfo.create(downApp);
            mDownloadMap.put(downApp.getPackageName(), info);
        }
        // Restartable states move to WAITING and notify observers. A new task then replaces any
        // older one in mTaskMap and is queued on the download pool.
        if (info.getStatus() == STATE_NONE || info.getStatus() == STATE_PAUSED
                || info.getStatus() == STATE_ERROR) {
            info.setStatus(STATE_WAITING);
            notifyDownloadStateChanged(info);
            DownloadTask downloadTask = new DownloadTask(info);
            mTaskMap.put(info.getPackageName(), downloadTask);
            ThreadManager.getDownloadPool().execute(downloadTask);
            HjUIUtils.showToastSafe("开始下载...");
        } else if (info.getStatus() == STATE_WAITING
                || info.getStatus() == STATE_DOWN_START) {
            // Already queued or running: only a toast, and no second task.
            HjUIUtils.showToastSafe("正在下载...");
        } else if (info.getStatus() == STATE_DOWNLOADED
                || info.getStatus() == STATE_INSTALLED) {
            // If the finished file still exists, DOWN_START and then the earlier state are
            // replayed without downloading again. For example, a DOWNLOADED replay makes
            // DownloadAppHelper install once more.
            File file = new File(info.getPath());
            if (file.exists()) {
                int preState = info.getStatus();
                info.setStatus(STATE_DOWN_START);
                notifyDownloadStateChanged(info);
                info.setStatus(preState);
                notifyDownloadStateChanged(info);
            } else {
                // The file is gone, so the status is reset to NONE and download() is called again.
                // The NONE state always takes the first branch, so the recursion starts a fresh
                // download and ends there.
                info.setStatus(STATE_NONE);
                download(downApp);
            }
        }
    }

    /**
     * 安装
     */
    synchronized void install(DownloadAppInfo downApp) {
        // The task is cancelled first so nothing is still writing the file. Without a map entry
        // nothing is launched.
        stopDownload(downApp);

        DownloadInfo info = mDownloadMap.get(downApp.getPackageName());
        try {
            if (info != null) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(Uri.parse("file://" + info.getPath()),
                        "application/vnd.android.package-archive");
                HjUIUtils.getContext().startActivity(intent);
            }
        } catch (Exception e) {
            // A failed launch of the installer is logged and, when the error switch is on,
            // reported with the package name and the stack trace.
            e.printStackTrace();
            try {
                HjAdLogUtils.e("安装失败   :  " + e.getMessage());
                e.printStackTrace();
                // 上传异常信息
                EroMsgReportTask mTask = null;
                EroMsgInfo ero = new EroMsgInfo();
                ero.eroCode = ConstantPool.EroType.INSTALL_FAILD;
                ero.eroMsg = "安装失败  packageName  ：    " + info.getPackageName() + "   -------    " + readCrashInfo(e);
                if (EroMsgInfo.isEroSwitchOn()) {
                    if (ero != null) {
                        ero.setAppId(HjConfig.mAppId);
                        mTask = new EroMsgReportTask(ero);
                    }
                    if (mTask != null) {
                        ThreadManager.getSinglePool("ReportEro").execute(mTask);
                    }
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }

        }
    }

    /**
     * Writes the trace of ex and then the trace of each nested cause, in order, into one string
     * for error reports.
     */
    private static String readCrashInfo(Throwable ex) {
        StringBuffer errorInfo = new StringBuffer();
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);
        Throwable cause = ex.getCause();
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.close();
        errorInfo.append(writer.toString());
        return errorInfo.toString();

    }

    /**
     * 开启
     *
     * @param packageName 要启动的应用包名
     */
    public synchronized static boolean open(String packageName) {
        // Tries the package's launch intent first. Without one, it queries launcher activities in
        // that package and builds an explicit intent from the first result. Any exception,
        // including an empty query result, ends in a report and false; true means startActivity
        // returned.
        try {
            Context mContext = HjUIUtils.getContext();
            PackageManager pm = mContext.getPackageManager();
            Intent intent = pm.getLaunchIntentForPackage(packageName);
            if (intent == null) {
                intent = new Intent(Intent.ACTION_MAIN, null);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.setPackage(packageName);
                ResolveInfo info = pm.queryIntentActivities(intent, 0).iterator().next();
                if (info != null) {
                    packageName = info.activityInfo.packageName;
                    String className = info.activityInfo.name;
                    intent = new Intent(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    intent.setComponent(new ComponentName(packageName,
                            className));
                }
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
            return true;
        } catch (Exception e) {

            HjAdLogUtils.w(e);
            try {
                HjAdLogUtils.e("启动失败   :  " + e.getMessage());
                e.printStackTrace();
                // 上传异常信息
                EroMsgReportTask mTask = null;
                EroMsgInfo ero = new EroMsgInfo();
                ero.eroCode = ConstantPool.EroType.START_FAILD;
                // packageName may already be replaced by the resolved activity's package at this
                // point.
                ero.eroMsg = "启动失败   ：   packageName   " + packageName + "    --------   " + readCrashInfo(e);
                if (EroMsgInfo.isEroSwitchOn()) {
                    if (ero != null) {
                        ero.setAppId(HjConfig.mAppId);
                        mTask = new EroMsgReportTask(ero);
                    }
                    if (mTask != null) {
                        ThreadManager.getSinglePool("ReportEro").execute(mTask);
                    }
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }

        }
        return false;
    }

    /**
     * @param packageName 该包是否已经安装
     */
    public static boolean isAppInstalled(String packageName) {
        // A null or empty name returns false without asking the package manager; otherwise
        // installed apps are scanned until one matches.
        boolean result = false;
        if (TextUtils.isEmpty(packageName)) {
            return result;
        }
        List<ApplicationInfo> packages;
        PackageManager pm;
        pm = HjUIUtils.getContext().getPackageManager();
        packages = pm.getInstalledApplications(0);
        for (ApplicationInfo packageInfo : packages) {
            if (packageInfo.packageName.equals(packageName)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * @param downApp 停止下载任务
     */
    private void stopDownload(DownloadAppInfo downApp) {
        // Removing the entry first means a later call for the same package finds nothing; if the
        // task already finished, there is nothing to cancel.
        DownloadTask task = mTaskMap.remove(downApp.getPackageName());
        if (task != null) {
            ThreadManager.getDownloadPool().cancel(task);
        }
    }

    /**
     * @ClassName: DownloadTask
     * @Description: 下载任务类
     */
    public class DownloadTask implements HjTask {
        private DownloadInfo info;

        public DownloadTask(DownloadInfo info) {
            this.info = info;
        }

        @Override
        public void run() {
            // Status must be DOWN_START before copying, because downloadFile's loop continues only
            // while it stays DOWN_START.
            info.setStatus(STATE_DOWN_START);
            notifyDownloadStateChanged(info);

            HjAdLogUtils.d("  文件 路径 ：  " + info.getPath());

            File file = new File(info.getPath());
            // An existing file is reused when it is non-empty and its length equals the expected
            // total. For example, 5,000,000 bytes against a total of 5,000,000 skips the network.
            if (file.exists() && file.length() != 0L && file.length() == info.getTotalSize()) {
                info.setDownloadedSize(info.getTotalSize());
            } else {
                downloadFile(file);
            }
            // checkFile always decides the final status, and only then is the task entry dropped.
            checkFile(file);
            mTaskMap.remove(info.getPackageName());
        }


        private void checkFile(File file) {
            // Success needs a positive count equal to the total, for example 4096 of 4096. A count
            // of 0 with a total of 0 falls through to ERROR.
            if (info.getDownloadedSize() > 0
                    && info.getDownloadedSize() == info.getTotalSize()) {
                info.setStatus(STATE_DOWNLOADED);
                notifyDownloadStateChanged(info);
            } else if (info.getStatus() == STATE_PAUSED) {
                // A paused download is re-announced with its status unchanged, and the file is
                // kept.
                notifyDownloadStateChanged(info);
            } else {
                HjAdLogUtils.d("checkFile   文件错误");
                HjAdLogUtils.d("info.getDownloadState()   ：   " + info.getStatus());
                HjAdLogUtils.d("info.getCurrentSize()   ：   " + info.getDownloadedSize());
                HjAdLogUtils.d("info.getAppSize()   ：   " + info.getTotalSize());


                // Any other result is announced as ERROR before the count is reset and the partial
                // file deleted.
                info.setStatus(STATE_ERROR);
                notifyDownloadStateChanged(info);
                info.setDownloadedSize(0);
                file.delete();
            }
        }

        private void downloadFile(File file) {
            InputStream stream = null;
            HttpHelper.HttpResult result;
            FileOutputStream fos = null;
            // Each attempt starts from zero. If the old file cannot be deleted, this returns with
            // the count at 0, so checkFile reports ERROR.
            info.setDownloadedSize(0);
            if (file.exists()) {
                if (!file.delete()) {
                    HjAdLogUtils.d("文件存在且删除失败");
                    return;
                }
            }
            String url = getSafeDownloadUrl(info.getUrl());
            HjAdLogUtils.d("   download   url  :  " + url);
            result = HttpHelper.download(url);
            // With no response or body, ERROR is announced here, and checkFile then announces it
            // again.
            if (result == null || (stream = result.getInputStream()) == null) {
                HjAdLogUtils.e("no download content   下载失败");
                info.setStatus(STATE_ERROR);
                notifyDownloadStateChanged(info);
                return;
            }
            // The expected total comes from the response length; checkFile compares against it.
            info.setTotalSize(result.getLenth());
            try {
                HjAdLogUtils.d("file path   :   " + file.getAbsolutePath());
                // Append mode still starts empty, because any old file was deleted above.
                fos = new FileOutputStream(file, true);
                int length = -1;
                byte[] buffer = new byte[1024 * 4];
                // Reads 4 KB chunks, then writes, flushes, counts and announces progress for each
                // one. The loop also stops as soon as the status leaves DOWN_START.
                while ((length = stream.read(buffer)) != -1 && info.getStatus() == STATE_DOWN_START) {
                    fos.write(buffer, 0, length);
                    fos.flush();
                    info.setDownloadedSize(info.getDownloadedSize() + length);
                    notifyDownloadProgressed(info);
                }

            } catch (Exception e) {
                HjAdLogUtils.w(e);
                // A stream or write failure resets the count and deletes the file, so checkFile
                // reports ERROR.
                info.setDownloadedSize(0);
                file.delete();
            } finally {
                HjAdFileUtils.close(fos);
                if (result != null)
                    result.close();
            }
        }


        // 对链接中的文件名做 URLEncoder 编码，已编码过的不再处理
        private String getSafeDownloadUrl(String url) {
            // The file name is the text after the last "/", up to "?" or the end. If it is
            // non-empty and has no "%", every occurrence in the URL is replaced by its UTF-8 form
            // with "+" turned into "%20". For example, "a b.apk?x=1" becomes "a%20b.apk?x=1". On
            // any exception the URL is returned unchanged.
            try {
                int i = url.indexOf("?");
                String fileName = null;
                if (i == -1) {
                    fileName = url.substring(url.lastIndexOf("/") + 1,
                            url.length());
                } else {
                    fileName = url.substring(url.lastIndexOf("/") + 1, i);
                }

                HjAdLogUtils.d("getSafeDownloadUrl   :   " + url);
                HjAdLogUtils.d("fileName   :   " + fileName);
                HjAdLogUtils.d("URLEncoder.encode(fileName, \"utf-8\")   :   " + URLEncoder.encode(fileName, "utf-8"));
                if (!TextUtils.isEmpty(fileName) && !fileName.contains("%")) {
                    url = url.replace(fileName,
                            URLEncoder.encode(fileName, "utf-8").replace("+", "%20"));
                }
                HjAdLogUtils.d("  -  --  --  url   :   " + url);

            } catch (Exception e) {
                e.printStackTrace();

            }
            return url;

        }

        @Override
        public LaunchMode getLaunchMode() {
            return LaunchMode.ADD_NEW;
        }

        @Override
        public String getName() {
            return info.getId() + "";
        }
    }

    /**
     * @ClassName: AppInstallBroadcast
     * @Description: 包安装的广播
     */
    public static class AppInstallBroadcast extends BroadcastReceiver {
        /**
         * A single static receiver instance; a non-null intentFilter means it is registered, so
         * both register and unregister act only once.
         */
        private static AppInstallBroadcast receiver = new AppInstallBroadcast();
        private static IntentFilter intentFilter = null;

        public synchronized static void register(Context context) {
            try {
                if (intentFilter == null) {
                    intentFilter = new IntentFilter();
                    // PACKAGE_ADDED broadcasts carry a package: URI, so without this data scheme
                    // the filter would not match.
                    intentFilter.addDataScheme("package");
                    intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
                    context.registerReceiver(receiver, intentFilter);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public synchronized static void unregister(Context context) {

            try {
                if (intentFilter != null) {
                    intentFilter = null;
                    context.unregisterReceiver(receiver);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The scheme-specific part of a package: URI is the package name.
            String packageName = intent.getData().getSchemeSpecificPart();

            HjAdLogUtils.d("安装完成   packageName   :  " + packageName);

            if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                DownloadManager manager = DownloadManager.getInstance();
                // A tracked package is marked INSTALLED and announced. An untracked one, such as
                // an entry removed after an error or another app's install, is only reported when
                // the error switch is on.
                DownloadInfo info = manager.mDownloadMap.get(packageName);
                if (info != null) {
                    info.setStatus(STATE_INSTALLED);
                    info.setPackageName(packageName);
                    manager.notifyDownloadStateChanged(info);
                } else {
                    try {
                        HjAdLogUtils.d("用户安装其他应用，或由于安装时间较长等原因导致超过了60分钟");
                        EroMsgReportTask mTask = null;
                        EroMsgInfo ero = new EroMsgInfo();
                        ero.eroCode = ConstantPool.EroType.INSTALL_FAILD;
                        ero.eroMsg = "用户安装其他应用，或由于安装时间较长等原因导致超过了60分钟" + "  packageName  ：  " + packageName;
                        if (EroMsgInfo.isEroSwitchOn()) {
                            if (ero != null) {
                                ero.setAppId(HjConfig.mAppId);
                                mTask = new EroMsgReportTask(ero);
                            }
                            if (mTask != null) {
                                ThreadManager.getSinglePool("ReportEro").execute(mTask);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * 移除该下载应用的通知
     */
    public void removeNotification(DownloadAppInfo downApp) {
        NotificationManager nManager = (NotificationManager) HjUIUtils.getContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels the id setNotificationBuilder posts under, downApp.hashCode().
        nManager.cancel(downApp.hashCode());
    }

    /*
     * @Title: setNotificationBuilder
     *
     * @Description: 设置通知状态
     */
    @SuppressWarnings("deprecation")
    public void setNotificationBuilder(DownloadAppInfo downApp)
            throws Exception {

        // No record for the package means no notification.
        DownloadInfo info = mDownloadMap.get(downApp.getPackageName());
        if (info == null) {
            return;
        }

        // Notification.Builder.build needs API 16, so older devices get no notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {// ≥4.1
            Notification nfc = null;
            String ticker = "下载完成";
            String contentTitle = "点击安装";
            Intent mIntent;

            // For an installed package, a tap opens the app and the texts switch. Otherwise a tap
            // opens the installer on the downloaded file.
            if (isAppInstalled(downApp.getPackageName())) {
                ticker = "安装完成";
                contentTitle = "点击打开";
                PackageManager pm = HjUIUtils.getContext().getPackageManager();
                mIntent = pm.getLaunchIntentForPackage(downApp
                        .getPackageName());
                mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } else {
                mIntent = new Intent(Intent.ACTION_VIEW);
                mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mIntent.setDataAndType(Uri.parse("file://" + info.getPath()),
                        "application/vnd.android.package-archive");
            }
            // FLAG_UPDATE_CURRENT lets a repeated call refresh a matching pending intent instead
            // of creating a second one.
            PendingIntent pendingIntent = PendingIntent.getActivity(HjUIUtils.getContext(), 0,
                    mIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            android.app.Notification.Builder builder = new android.app.Notification.Builder(
                    HjUIUtils.getContext());
            // Always shows a full 100-of-100 bar and "100%", and the title is the package name.
            builder.setTicker(ticker)
                    .setSmallIcon(android.R.drawable.stat_sys_download_done)
                    .setWhen(System.currentTimeMillis())
                    .setContentTitle(downApp.getPackageName())
                    .setContentText(contentTitle).setContentInfo(100 + "%")
                    .setDefaults(32)
                    .setProgress(100, 100, false)
                    .setContentIntent(pendingIntent);

            nfc = builder.build();
            NotificationManager nManager = (NotificationManager) HjUIUtils.getContext()
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            // Keyed by downApp.hashCode(), so repeated calls for the same object replace one
            // notification, for example the download-complete one becoming the installed one.
            nManager.notify(downApp.hashCode(), nfc);
        }
    }

    /**
     * 下载观察者
     */
    public interface DownloadObserver {

        // 下载进度发生变化
        public abstract void onDownloadProgressed(DownloadInfo info);

        // 下载状态发生变化
        public abstract void onDownloadStateChanged(DownloadInfo info);

    }

}
