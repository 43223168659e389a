/*
 * Reads the active NetworkInfo from the application context's ConnectivityManager and reduces it
 * to connected or not, and to a Wi-Fi, mobile or none code. A null context or a missing service
 * counts as no network.
 */
package com.renmelio.common.fastread.doudou.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The state of the active network.
 */
public class NetUtils {

    /**
     * Codes returned by getNetConnectType; they are private, so outside callers only see -1, 0 and
     * 1.
     */
    private static final int NET_NONE = -1;
    private static final int NET_WIFI = 0;
    private static final int NET_MOBILE = 1;

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected(Context context) {
        return getNetConnectType(context) == NET_WIFI;
    }

    /**
     * NET_WIFI (0) on Wi-Fi (and Ethernet), NET_MOBILE (1) on any other connected network,
     * NET_NONE (-1) when not connected.
     */
    public static int getNetConnectType(Context context) {
        NetworkInfo info = activeNetwork(context);
        // A network that exists but is not yet connected counts as NET_NONE, the same as no
        // network at all.
        if (info == null || !info.isConnected()) {
            return NET_NONE;
        }
        int type = info.getType();
        return type == ConnectivityManager.TYPE_WIFI || type == ConnectivityManager.TYPE_ETHERNET ? NET_WIFI : NET_MOBILE;
    }

    private static NetworkInfo activeNetwork(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null here reaches both callers, which treat it as not connected.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}
