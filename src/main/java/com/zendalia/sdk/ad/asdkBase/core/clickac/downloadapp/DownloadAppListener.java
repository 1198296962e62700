package com.zendalia.sdk.ad.asdkBase.core.clickac.downloadapp;

/**
 * Callbacks for one download's lifecycle; onInstallResult tells whether installing succeeded.
 */
public interface DownloadAppListener {

    public void onDownloadStart(DownloadAppInfo info);

    public void onDownloadProgress(DownloadAppInfo info, long downloadedSize);

    public void onDownloadPause(DownloadAppInfo info);

    public void onDownloadComplete(DownloadAppInfo info);

    public void onDownloadFailed(DownloadAppInfo info);

    public void onInstallResult(DownloadAppInfo info, boolean result);

}
