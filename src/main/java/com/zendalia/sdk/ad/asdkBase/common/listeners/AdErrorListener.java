/*
 * Receives an ad error as a message and a code; HjAdListener extends it.
 */
package com.zendalia.sdk.ad.asdkBase.common.listeners;

/**
 * 广告错误监听
 */
public interface AdErrorListener {

    void onAdError(String msg, int errorCode);

}
