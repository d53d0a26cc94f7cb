// Stand-in for Android-BluetoothKit (com.inuker.bluetooth.library), which no registry serves: a small
// working replacement on Android's own BluetoothAdapter / BluetoothGatt, with only the members the
// app calls (com.dalberix.bluetooth, SmbRealTimeDataFragment).
package com.inuker.bluetooth.library.connect.listener;

/**
 * Told when a device's link comes up (status 16, BluetoothClient.STATUS_DEVICE_CONNECTED, once its
 * services are known) or goes down or fails to come up (32, STATUS_DEVICE_DISCONNECTED).
 */
public abstract class BleConnectStatusListener {

    public abstract void onConnectStatusChanged(String mac, int status);
}
