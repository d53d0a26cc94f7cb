package com.yf.qinkeshi.common.bluetooth;

import android.bluetooth.BluetoothDevice;

/**
 * What a screen hears directly from its BleWrapper. Connection, notification and read results
 * are posted on EventBus instead (BluetoothConfigEvent, BluetoothReadEvent, BleReadValueEvent).
 */
public interface BleWrapperUiCallbacks {

    /**
     * One advertisement received while scanning, on the scan's thread (not the main thread).
     */
    void uiDeviceFound(BluetoothDevice device, int rssi, byte[] record);

    /**
     * Does nothing; screens subclass it and override what they need.
     */
    class Null implements BleWrapperUiCallbacks {
        @Override
        public void uiDeviceFound(BluetoothDevice device, int rssi, byte[] record) {
        }
    }
}
