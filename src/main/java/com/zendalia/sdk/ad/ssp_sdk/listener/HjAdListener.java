package com.zendalia.sdk.ad.ssp_sdk.listener;

import com.zendalia.sdk.ad.asdkBase.common.listeners.AdErrorListener;

/**
 * The app's listener of an ad.
 */
public interface HjAdListener extends AdErrorListener {
}
