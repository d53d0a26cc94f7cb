// Stand-in for Android-BluetoothKit (com.inuker.bluetooth.library), which no registry serves: a small
// working replacement on Android's own BluetoothAdapter / BluetoothGatt, with only the members the
// app calls (com.dalberix.bluetooth, SmbRealTimeDataFragment).
package com.inuker.bluetooth.library.connect.listener;

/**
 * Told when the phone's Bluetooth is switched on (true) or off (false).
 */
public abstract class BluetoothStateListener {

    public abstract void onBluetoothStateChanged(boolean openOrClosed);
}
