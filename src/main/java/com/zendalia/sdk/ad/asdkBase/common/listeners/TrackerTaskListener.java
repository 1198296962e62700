/*
 * Receives the outcome of reporting an ad's trackers: the ad, the tracker type and a message.
 */
package com.zendalia.sdk.ad.asdkBase.common.listeners;

import com.zendalia.sdk.ad.asdkBase.common.AbsHjAd;

/**
 * 监播上报结果监听: msg is "Ok" when every url was reported.
 */
public interface TrackerTaskListener {

    void onTrackersRetrun(AbsHjAd.Ad adInfo, int trackerType, String msg);

}
