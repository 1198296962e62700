/*
 * Callbacks through which NetTask reports a request's start, its received data, an HTTP error or a
 * missing response.
 */
package com.zendalia.sdk.ad.asdkBase.core.net;

import com.zendalia.sdk.ad.asdkBase.core.net.http.HttpHelper;

/**
 * @Description 网络请求监听
 */
public interface NetListener {

    public void onStart();

    public void onDataReceived(HttpHelper.HttpResult result) throws Exception;

    public void onErrorReceived(String msg, int code);

    public void onNetworkError();

}
