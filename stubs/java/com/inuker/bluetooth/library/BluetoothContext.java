// Stand-in for Android-BluetoothKit (com.inuker.bluetooth.library), which no registry serves: a small
// working replacement on Android's own BluetoothAdapter / BluetoothGatt, with only the members the
// app calls (com.dalberix.bluetooth, SmbRealTimeDataFragment).
package com.inuker.bluetooth.library;

import android.content.Context;

/**
 * Holds the application context the library works with.
 */
public class BluetoothContext {

    private static Context sContext;

    private BluetoothContext() {
    }

    public static void set(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Context get() {
        return sContext;
    }
}
