/*
 * Provides one shared HjDexManager, created on the first call under the class lock. Each
 * getAdControl call builds a fresh HjAdController for the given slot id and listener, so
 * controllers are never shared between ads.
 */
package com.zendalia.sdk.ad.asdkBase.common.sdkdexloader;

import android.content.Context;

import com.zendalia.sdk.ad.asdkBase.common.interfaces.AdControlInterface;
import com.zendalia.sdk.ad.asdkBase.common.listeners.AdStateChangListener;
import com.zendalia.sdk.ad.asdkBase.core.adProxy.HjAdController;

/**
 * Hands each ad its controller; one instance per process.
 */
public class HjDexManager {

    private static HjDexManager instance;

    private HjDexManager() {
    }

    public static synchronized HjDexManager getInstance(Context context) {
        if (instance == null) {
            instance = new HjDexManager();
        }
        return instance;
    }

    public AdControlInterface getAdControl(Context context, String adslot_id, AdStateChangListener listener) {
        return new HjAdController(context, adslot_id, listener);
    }

}
