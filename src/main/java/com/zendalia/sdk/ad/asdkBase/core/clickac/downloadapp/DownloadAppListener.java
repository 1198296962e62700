package com.zendalia.sdk.ad.asdkBase.core.clickac.downloadapp;

/**
 * Callbacks for one download's lifecycle, from its start to the downloaded app being installed and
 * opened.
 */
public interface DownloadAppListener {

    public void onDownloadStart(DownloadAppInfo info);

    public void onDownloadProgress(DownloadAppInfo info, long downloadedSize);

    public void onDownloadError(DownloadAppInfo info);

    public void onDownloadComplete(DownloadAppInfo info);

    public void onAppInstalled(DownloadAppInfo info);

    public void onAppOpenResult(DownloadAppInfo info, boolean opened);

}
