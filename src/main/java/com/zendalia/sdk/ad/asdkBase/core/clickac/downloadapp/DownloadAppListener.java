package com.zendalia.sdk.ad.asdkBase.core.clickac.downloadapp;

/**
 * Callbacks for one download's lifecycle. DownloadAppHelper calls onDownloadPause when the download
 * fails, onDownloadFailed when the app has been installed, and onInstallResult when the installed
 * app has been opened.
 */
public interface DownloadAppListener {

    public void onDownloadStart(DownloadAppInfo info);

    public void onDownloadProgress(DownloadAppInfo info, long downloadedSize);

    public void onDownloadPause(DownloadAppInfo info);

    public void onDownloadComplete(DownloadAppInfo info);

    public void onDownloadFailed(DownloadAppInfo info);

    public void onInstallResult(DownloadAppInfo info, boolean result);

}
