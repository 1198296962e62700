/*
 * Builds an Apache DefaultHttpClient with a 10-second connect time-out and a 20-second socket read
 * time-out, both in milliseconds.
 */
package com.zendalia.sdk.ad.asdkBase.core.net.http;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Builds the HTTP clients of HttpHelper. A DefaultHttpClient reaches http and https addresses,
 * and its retry handler tries a failed request three more times.
 */
public class HttpClientFactory {

    private static final int CONNECT_TIME_OUT = 10 * 1000;
    private static final int READ_TIME_OUT = 20 * 1000;

    public static DefaultHttpClient create(boolean https) {
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, CONNECT_TIME_OUT);
        HttpConnectionParams.setSoTimeout(params, READ_TIME_OUT);
        return new DefaultHttpClient(params);
    }
}
