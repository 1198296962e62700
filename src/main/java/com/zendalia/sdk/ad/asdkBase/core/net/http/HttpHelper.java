/*
 * Wraps the Apache HttpClient in GET, POST and resumable download helpers, each built on execute.
 * execute creates a new client per call, retries failures through the client's own retry handler
 * and returns null when no response is obtained. An HttpResult keeps the response, client and
 * request together so a caller can read the status, Location header and body. Callers must call
 * close() to abort the request and free the connection. getMsgByEorroCode turns a status code into
 * a readable message from the tables at the end.
 */
package com.zendalia.sdk.ad.asdkBase.core.net.http;

import android.text.TextUtils;

import com.zendalia.sdk.ad.asdkBase.common.utils.HjAdFileUtils;
import com.zendalia.sdk.ad.asdkBase.common.utils.HjAdLogUtils;
import com.zendalia.sdk.ad.asdkBase.common.utils.HjUIUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.SyncBasicHttpContext;

/**
 *
 * @Description HTTP请求工具
 */

public class HttpHelper {
    public static class HttpResult {
        private HttpResponse mResponse = null;
        private InputStream mIn = null;
        /**
         * Caches the decoded body so getString reads the stream once.
         */
        private String mStr = null;
        private HttpClient mHttpClient = null;
        private HttpRequestBase mRequestBase = null;

        public HttpResult(HttpResponse response, HttpClient client,
                          HttpRequestBase requestBase) {
            mResponse = response;
            mHttpClient = client;
            mRequestBase = requestBase;
        }

        /**
         * Returns null when the response has no Location header.
         */
        public String getLocation() {
            String location = null;
            Header header = mResponse.getFirstHeader("Location");
            if (header != null) {
                location = header.getValue();
            }
            return location;
        }

        public int getCode() {
            return mResponse.getStatusLine().getStatusCode();
        }

        /**
         * Reads the whole body as UTF-8 in 4096-byte chunks and caches it, then closes this
         * result, so the stream cannot be used afterwards. Returns null for status 400 and up, or
         * when the stream cannot be opened or read.
         */
        public String getString() {

            if (!TextUtils.isEmpty(mStr)) {
                return mStr;
            } else {
                InputStream in = getInputStream();
                ByteArrayOutputStream baos = null;
                if (in != null) {
                    try {
                        baos = new ByteArrayOutputStream();
                        byte[] buf = new byte[4096];
                        int realSize = -1;
                        while ((realSize = in.read(buf)) != -1) {
                            baos.write(buf, 0, realSize);
                        }
                        mStr = new String(baos.toByteArray(), "utf-8");
                    } catch (Exception e) {
                        HjAdLogUtils.w(e);
                    } finally {
                        HjAdFileUtils.close(baos);
                        close();
                    }
                }
                return mStr;
            }
        }

        /**
         * For status below 400 it returns the entity's declared length, which HttpEntity gives as
         * negative when unknown. It returns 0 for error statuses.
         */
        public long getLenth() {

            if (getCode() < 400) {
                return mResponse.getEntity().getContentLength();
            }
            return 0;
        }

        public InputStream getInputStream() {
            // Opened once and only for status below 400, so error responses give null.
            if (mIn == null && getCode() < 400) {
                HttpEntity entity = mResponse.getEntity();
                try {
                    mIn = entity.getContent();
                } catch (Exception e) {
                    HjAdLogUtils.w(e);
                }
            }
            return mIn;
        }

        /**
         * Aborts the request before closing the stream, which releases the connection without
         * reading the rest of the body. It then clears the client's expired connections.
         */
        public void close() {
            if (mRequestBase != null) {
                mRequestBase.abort();
            }
            HjAdFileUtils.close(mIn);
            if (mHttpClient != null) {
                mHttpClient.getConnectionManager().closeExpiredConnections();
            }
        }

        /**
         * Codes below 300 give "". For 3xx, 4xx and 5xx a prefix with the code is built, and the
         * table entry at code minus 300, 400 or 500 is appended when the index is in range.
         * Example: 404 uses index 4 of the 18-entry 4xx table, while 418 has index 18 and gets
         * only the prefix.
         */
        public static String getMsgByEorroCode(int code) {
            String costomDefineMsg = "";

            if (300 <= code && code < 400) {
                costomDefineMsg = "重定向:" + code;
                int arrayIndex = code - 300;
                if (arrayIndex < HttpHelper.httpCode3XXs.length) {
                    costomDefineMsg += "----->" + HttpHelper.httpCode3XXs[arrayIndex];
                }
            }
            if (400 <= code && code < 500) {
                costomDefineMsg = "客户端错误:" + code;
                int arrayIndex = code - 400;
                if (arrayIndex < HttpHelper.httpCode4XXs.length) {
                    costomDefineMsg += "----->" + HttpHelper.httpCode4XXs[arrayIndex];
                }
            } else if (500 <= code) {
                costomDefineMsg = "服务器错误:" + code;
                int arrayIndex = code - 500;
                if (arrayIndex < HttpHelper.httpCode5XXs.length) {
                    costomDefineMsg += "----->" + HttpHelper.httpCode5XXs[arrayIndex];
                }
            }
            return costomDefineMsg;
        }

    }

    public static HttpResult get(String url) {
        return get(url, null);
    }

    /**
     * 发送get请求,并返回响应结果对象
     *
     * @param url
     * @param headers
     * @return 返回null,说明网络异常.
     */
    public static HttpResult get(String url, HashMap<String, String> headers) {
        try {
            HttpGet request = new HttpGet(url.trim());
            request.setHeader("User-Agent", HjUIUtils.getSp().getString("UA_KEY", ""));
            if (headers == null || headers.size() == 0) {
            } else {
                Set<String> keys = headers.keySet();
                for (String key : keys) {
                    request.setHeader(key, headers.get(key));
                }
            }

            // The scheme check in execute uses the URL as passed, not the trimmed one.
            return execute(url, request);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static HttpResult post(String url, byte[] body) {
        return post(url, body, null);
    }

    /**
     * 发送post请求,并返回响应结果对象
     *
     * @param url
     * @return 返回null,说明网络异常.
     */
    public static HttpResult post(String url, byte[] body,
                                  HashMap<String, String> headers) {
        try {
            HttpPost request = new HttpPost(url.trim());
            if (headers == null || headers.size() == 0) {
            } else {
                Set<String> keys = headers.keySet();
                for (String key : keys) {
                    request.setHeader(key, headers.get(key));
                }
            }

            if (body != null && body.length != 0) {
                request.setEntity(new ByteArrayEntity(body));
            }
            return execute(url, request);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static HttpResult download(String url) {
        return download(url, 0);
    }

    /**
     * Identity encoding keeps byte offsets and lengths in terms of the raw file. For 301 or 302
     * with a Location, it closes this result and recurses on the new address.
     */
    public static HttpResult download(String url, long offset) {
        try {
            HttpGet request = new HttpGet(url.trim());
            //不去请求压缩包
            request.setHeader("Accept-Encoding", "identity");
            //可以支持断点续传
            if (offset > 0) {
                // For example, offset 1024 sends "bytes=1024-".
                request.addHeader("Range", "bytes=" + offset + "-");
            }
            HttpResult result = execute(url, request);
            if (result != null) {
                int code = result.getCode();
                if (code == HttpStatus.SC_MOVED_PERMANENTLY || code == HttpStatus.SC_MOVED_TEMPORARILY) {
                    //重定向
                    String location = result.getLocation();
                    if (!TextUtils.isEmpty(location)) {
                        result.close();
                        return download(location);
                    }
                }
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static HttpResult execute(String url, HttpRequestBase request) {
        DefaultHttpClient httpClient = HttpClientFactory.create(url
                .startsWith("https://"));
        BasicHttpContext httpContext = new SyncBasicHttpContext(
                new BasicHttpContext());
        @SuppressWarnings("deprecation")
        HttpRequestRetryHandler retryHandler = httpClient
                .getHttpRequestRetryHandler();
        int executionCount = 0;
        boolean retry = true;
        while (retry) {
            try {
                HttpResponse response = httpClient.execute(request, httpContext);
                if (response != null) {
                    return new HttpResult(response, httpClient, request);
                }
            } catch (Exception e) {
                e.printStackTrace();
                IOException exception = new IOException(e.getMessage());
                executionCount++;
                retry = retryHandler.retryRequest(exception, executionCount,
                        httpContext);
            }
        }
        return null;
    }

    /**
     * Applies URLEncoder's form encoding in UTF-8, which turns a space into "+".
     */
    public static String getEncodeValue(String stringValue)
            throws UnsupportedEncodingException {
        return URLEncoder.encode(stringValue, "utf-8");
    }

    /**
     * Indexed by status code minus 300, 400 or 500 in getMsgByEorroCode; index 6 of this table is
     * empty, so 306 gets an empty suffix.
     */
    private static final String[] httpCode3XXs = new String[]{"多选项", "永久移动",
            "临时移动", "参见其他", "未改动", "使用代理", "", "暂时重定向"};
    private static final String[] httpCode4XXs = new String[]{"错误请求", "未授权",
            "要求付费", "禁止", "未找到", "不允许的方法", "不被采纳", "要求代理授权", "请求超时", "冲突",
            "过期的", "要求的长度", "前提不成立", "请求实例太大", "请求URI太大", "不支持的媒体类型",
            "无法满足的请求范围", "失败的预期"};
    private static final String[] httpCode5XXs = new String[]{"内部服务器错误",
            "未被使用", "网关错误", "不可用的服务", "网关超时", "HTTP版本未被支持"};

}
