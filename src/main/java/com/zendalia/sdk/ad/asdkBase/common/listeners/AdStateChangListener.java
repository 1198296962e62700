/*
 * Callbacks for an ad request: start, an error with message and code, or the list of ads received.
 */
package com.zendalia.sdk.ad.asdkBase.common.listeners;

import com.zendalia.sdk.ad.asdkBase.common.AbsHjAd;

import java.util.List;

/**
 * 广告请求状态监听: onAdReach runs on the request's thread.
 */
public interface AdStateChangListener {

    void onStart();

    void onAdError(String msg, int errorCode);

    void onAdReach(List<AbsHjAd.Ad> ads);

}
