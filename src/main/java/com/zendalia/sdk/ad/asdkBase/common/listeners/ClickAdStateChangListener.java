/*
 * Receives the state of an ad click as an integer code.
 */
package com.zendalia.sdk.ad.asdkBase.common.listeners;

/**
 * 广告点击后的状态监听
 */
public interface ClickAdStateChangListener {

    void onClickAdStateChang(int state);

}
