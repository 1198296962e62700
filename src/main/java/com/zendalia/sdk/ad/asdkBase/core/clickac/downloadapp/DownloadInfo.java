/*
 * Holds the state of one app download built from a DownloadAppInfo: ids, url, target .apk path,
 * total and downloaded sizes, and status. The total size is saved in the shared preferences keyed
 * by file name, so a later create for the same name with an unknown size recovers it. Size getters
 * and setters are synchronized on the instance for threads that read progress while another writes
 * it.
 */
package com.zendalia.sdk.ad.asdkBase.core.clickac.downloadapp;

import com.zendalia.sdk.ad.asdkBase.common.utils.HjAdFileUtils;
import com.zendalia.sdk.ad.asdkBase.common.utils.HjAdLogUtils;
import com.zendalia.sdk.ad.asdkBase.common.utils.HjUIUtils;

class DownloadInfo {
    private String id;
    private String packageName;
    private long totalSize = 0;
    /**
     * Starts at STATE_NONE; create sets it again, so every new instance begins there.
     */
    private int status = DownloadManager.STATE_NONE;
    private long downloadedSize = 0;
    private String fileName;
    private String url;
    private String path;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public static DownloadInfo create(DownloadAppInfo info) {
        DownloadInfo downloadInfo = new DownloadInfo();
        downloadInfo.id = info.getId();
        downloadInfo.packageName = info.getPackageName();
        // The file name is also the preference key, so two downloads with the same name share one
        // stored size.
        downloadInfo.fileName = info.getName();
        // A size of 0 or less means unknown: use the size last saved for this file name, or 0 if
        // none was saved.
        if (info.getSize() > 0) {
            downloadInfo.totalSize = info.getSize();
        } else {
            // E.g. a size of -1 with 5242880 stored under the name gives totalSize 5242880.
            downloadInfo.totalSize = HjUIUtils.getSp().getLong(downloadInfo.fileName, 0);
        }
        downloadInfo.status = DownloadManager.STATE_NONE;
        // The downloaded size is never persisted, so every create starts progress at 0.
        downloadInfo.downloadedSize = 0;
        downloadInfo.url = info.getUrl();
        HjAdLogUtils.d("  HjAdFileUtils.getDownloadDir()   ==   null ? :  " + (HjAdFileUtils.getDownloadDir() == null));
        // The directory string is joined to the file name with no separator added.
        downloadInfo.path = HjAdFileUtils.getDownloadDir() + downloadInfo.fileName + ".apk";
        return downloadInfo;
    }

    public String getPath() {
        return this.path;
    }

    public synchronized String getUrl() {
        return url;
    }

    public synchronized String getId() {
        return id;
    }

    public synchronized long getTotalSize() {
        return totalSize;
    }

    public synchronized void setTotalSize(long totalSize) {
        // Preferences are written only when the size changes, so repeated equal updates cost
        // nothing; commit() writes synchronously.
        if (this.totalSize != totalSize) {
            this.totalSize = totalSize;
            // Keyed by fileName, the same key create reads when the incoming size is unknown.
            HjUIUtils.getSp().edit().putLong(fileName, totalSize).commit();
        }
    }

    public synchronized long getDownloadedSize() {
        return downloadedSize;
    }

    public synchronized void setDownloadedSize(long downloadedSize) {
        this.downloadedSize = downloadedSize;
    }

    public synchronized int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
