/*
 * Carries one device count, which is 0 until setDevNum is called.
 */
package com.yf.qinkeshi.event;

/**
 * 蓝牙设备数量事件
 */

public class BluetoothDevNumEvent {
    private int devNum = 0;
    public void setDevNum(int devNum) {
        this.devNum = devNum;
    }

    public int getDevNum() {
        return devNum;
    }
}
