/*
 * Classifies the active network through the ConnectivityManager service of the application
 * context, and getNetState returns one of the three constants below.
 */
package com.yf.qinkeshi.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The current network kind: 0 no connection, 1 Wi-Fi (or Ethernet), 2 mobile data or any other
 * connected network.
 */
public class InternetHelper {

    public static final int NET_NONE = 0;
    public static final int NET_WIFI = 1;
    public static final int NET_MOBILE = 2;

    public static int getNetState(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service yields NET_NONE instead of a NullPointerException.
        if (cm == null) {
            return NET_NONE;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // A network that exists but is not yet connected also counts as none.
        if (info == null || !info.isConnected()) {
            return NET_NONE;
        }
        int type = info.getType();
        if (type == ConnectivityManager.TYPE_WIFI || type == ConnectivityManager.TYPE_ETHERNET) {
            return NET_WIFI;
        }
        // Every other connected type, mobile or not, falls through to here.
        return NET_MOBILE;
    }
}
