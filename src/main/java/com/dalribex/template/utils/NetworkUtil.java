/*
 * Connectivity checks on the device's active network.
 */
package com.dalribex.template.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

    /**
     * Null when the device has no default network; both checks then give false.
     */
    private static NetworkInfo activeNetwork(Context context) {
        return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifi(Context context) {
        NetworkInfo info = activeNetwork(context);
        // Judges by network type alone; unlike isNetworkAvailable, it does not ask whether the
        // link is connected.
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
