/*
 * Checks the code HjNetworkUtils.getNetworkType returns for each kind of active network, set
 * through Robolectric's ConnectivityManager shadow. Each row of cases holds a connection type, a
 * mobile subtype and the expected code. A disconnected network and an absent one both give -1.
 */
package com.zendalia.sdk.ad.asdkBase.common.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class HjNetworkUtilsTest {

    @Test
    public void networkTypeIsTheRequestsConnectType() {
        // HjUIUtils is initialised with the application before getNetworkType is called.
        HjUIUtils.init(RuntimeEnvironment.getApplication());
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Rows are {type, subtype, expected}. The subtype matters only for TYPE_MOBILE, where EDGE
        // gives 4, HSPA 5, LTE 6 and an unknown subtype 3; Bluetooth gives 0.
        int[][] cases = {
                {ConnectivityManager.TYPE_WIFI, 0, 2},
                {ConnectivityManager.TYPE_ETHERNET, 0, 1},
                {ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE, 4},
                {ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_HSPA, 5},
                {ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, 6},
                {ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UNKNOWN, 3},
                {ConnectivityManager.TYPE_BLUETOOTH, 0, 0},
        };
        for (int[] c : cases) {
            // Replaces the active network on each turn, so each assertion sees only its own row.
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.CONNECTED, c[0], c[1], true, NetworkInfo.State.CONNECTED));
            assertEquals(c[2], HjNetworkUtils.getNetworkType());
        }
        // Wi-Fi that is present but disconnected still counts as no network.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.DISCONNECTED));
        assertEquals(-1, HjNetworkUtils.getNetworkType());
        // With no active network info at all, the result is also -1.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(-1, HjNetworkUtils.getNetworkType());
    }
}
