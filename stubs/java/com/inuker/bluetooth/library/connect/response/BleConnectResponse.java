// Stand-in for Android-BluetoothKit (com.inuker.bluetooth.library), which no registry serves: a small
// working replacement on Android's own BluetoothAdapter / BluetoothGatt, with only the members the
// app calls (com.dalberix.bluetooth, SmbRealTimeDataFragment).
package com.inuker.bluetooth.library.connect.response;

import com.inuker.bluetooth.library.model.BleGattProfile;

/**
 * Answer to BluetoothClient.connect, on the main thread: code 0 with the device's services, or
 * -1 and null when the connection failed or timed out.
 */
public interface BleConnectResponse {

    void onResponse(int code, BleGattProfile data);
}
