/*
 * Initializes the SDK: it stores the context and app id, installs the crash handler only on the
 * first successful call, and sets the user agent. isAdInit reports whether any call has succeeded.
 */
package com.zendalia.sdk.ad.ssp_sdk;

import android.content.Context;
import android.text.TextUtils;

import com.zendalia.sdk.ad.asdkBase.common.HjConfig;
import com.zendalia.sdk.ad.asdkBase.common.utils.HjExceptionHandler;
import com.zendalia.sdk.ad.asdkBase.common.utils.HjSystemUtils;
import com.zendalia.sdk.ad.asdkBase.common.utils.HjUIUtils;

/**
 * SDK 入口: init must run before any ad is shown.
 */
public class HjAdManager {

    private static boolean isInit;
    private static boolean isExceptionHandlerInit;

    public static synchronized boolean init(Context context, String appId) {
        // Invalid input returns false without changing any state, so an earlier successful init
        // stays in effect.
        if (context == null || TextUtils.isEmpty(appId)) {
            return false;
        }
        // Everything else reads its context, so it goes first.
        HjUIUtils.init(context);
        HjConfig.init(appId);
        // Later calls redo the other steps but never install the handler a second time.
        if (!isExceptionHandlerInit) {
            isExceptionHandlerInit = true;
            HjExceptionHandler.initExceptionHandler(context);
        }
        HjSystemUtils.initUserAgent();
        isInit = true;
        return true;
    }

    public static boolean isAdInit() {
        return isInit;
    }
}
