/*
 * Carries a single boolean connection flag.
 */
package com.yf.qinkeshi.event;

/**
 * 连接蓝牙配置事件
 */

public class BluetoothConfigEvent {
    public BluetoothConfigEvent(boolean isConntected){
        this.isConntected = isConntected;
    }
    /**
     * The false initializer runs before the constructor body, so the constructor's argument is the
     * value that remains.
     */
    private boolean isConntected = false;

    public boolean isConntected() {
        return isConntected;
    }

    public void setConntected(boolean conntected) {
        isConntected = conntected;
    }
}
