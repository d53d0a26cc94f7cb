/*
 * Packages a BleWrapper with two Android GATT characteristics, one kept for writing and one for
 * reading, so all three can be passed on as a single object. The constructor sets all three at
 * once, and the setters can replace each one afterwards; none of them checks for null.
 */
package com.yf.qinkeshi.event;

import android.bluetooth.BluetoothGattCharacteristic;

import com.yf.qinkeshi.common.bluetooth.BleWrapper;

/**
 * 蓝牙特征值载体事件
 */

public class BleParamsEvent {
    private BleWrapper _bleWrapper = null;
    private BluetoothGattCharacteristic _BTGattCharacteristicWrite = null;
    private BluetoothGattCharacteristic _BTGattCharacteristicRead = null;


    /**
     * Argument order matters: the second parameter becomes the write characteristic and the third
     * the read one. Both have the same type, so swapping them still compiles but reverses their
     * roles.
     */
    public BleParamsEvent(BleWrapper bleWrapper, BluetoothGattCharacteristic btWrite, BluetoothGattCharacteristic btRead) {
        _bleWrapper = bleWrapper;
        _BTGattCharacteristicWrite = btWrite;
        _BTGattCharacteristicRead = btRead;
    }


    public BleWrapper get_bleWrapper() {
        return _bleWrapper;
    }

    public void set_bleWrapper(BleWrapper _bleWrapper) {
        this._bleWrapper = _bleWrapper;
    }

    public BluetoothGattCharacteristic get_BTGattCharacteristicRead() {
        return _BTGattCharacteristicRead;
    }

    public void set_BTGattCharacteristicRead(BluetoothGattCharacteristic _BTGattCharacteristicRead) {
        this._BTGattCharacteristicRead = _BTGattCharacteristicRead;
    }

    public BluetoothGattCharacteristic get_BTGattCharacteristicWrite() {
        return _BTGattCharacteristicWrite;
    }

    public void set_BTGattCharacteristicWrite(BluetoothGattCharacteristic _BTGattCharacteristicWrite) {
        this._BTGattCharacteristicWrite = _BTGattCharacteristicWrite;
    }
}
