/*
 * Holds a single BleWrapper reference, which stays null until set_bleWrapper is called because no
 * constructor takes one.
 */
package com.yf.qinkeshi.event;

import com.yf.qinkeshi.common.bluetooth.BleWrapper;

/**
 * 蓝牙参数事件
 */

public class BlueParamsEvent {
    private BleWrapper _bleWrapper = null;

    public BleWrapper get_bleWrapper() {
        return _bleWrapper;
    }

    public void set_bleWrapper(BleWrapper _bleWrapper) {
        this._bleWrapper = _bleWrapper;
    }
}
