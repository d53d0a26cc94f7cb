// Stand-in for the Baidu map SDK's SDKInitializer (com.baidu.mapapi), which no registry serves.
// The map renderer here is a plain stand-in (see map.MapView); initialize must come before a
// MapView is made, as with the real SDK.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    private static volatile Context appContext;

    private SDKInitializer() {
    }

    public static void initialize(Context context) {
        appContext = context.getApplicationContext();
    }

    /** Whether initialize has been called in this process. */
    public static boolean isInitialized() {
        return appContext != null;
    }
}
