// Stand-in for Android-BluetoothKit (com.inuker.bluetooth.library), which no registry serves: a small
// working replacement on Android's own BluetoothAdapter / BluetoothGatt, with only the members the
// app calls (com.dalberix.bluetooth, SmbRealTimeDataFragment).
package com.inuker.bluetooth.library.connect.response;

import java.util.UUID;

/**
 * Answer to BluetoothClient.indicate (onResponse: 0 switched on, -1 failed) and then every value
 * the characteristic sends (onNotify), on the main thread.
 */
public interface BleNotifyResponse {

    void onNotify(UUID service, UUID character, byte[] value);

    void onResponse(int code);
}
