/*
 * Holds the parts of one Bluetooth read: an int command type, a string value, a string timestamp
 * and a raw byte array. It has only the default constructor, so fields left unset stay 0 or null.
 */
package com.yf.qinkeshi.event;

/**
 *  蓝牙读特征事件
 */

public class BluetoothReadEvent {
    private int cmdType = 0;
    private String value = null;
    private String timesTamp = null;
    private byte[] data = null;

    public int getCmdType() {
        return cmdType;
    }

    public void setCmdType(int cmdType) {
        this.cmdType = cmdType;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getTimesTamp() {
        return timesTamp;
    }

    public void setTimesTamp(String timesTamp) {
        this.timesTamp = timesTamp;
    }

    public byte[] getData() {
        return data;
    }

    /**
     * Stores the array reference as given, so later writes to that array by the caller show
     * through getData.
     */
    public void setData(byte[] data) {
        this.data = data;
    }

}
