/*
 * A parcelable holder for a remote device's address, name and type, so it can be put in Message
 * Bundles. The Parcel constructor reads the fields in the order writeToParcel writes them, and
 * CREATOR gives Android that constructor.
 */
package com.norvefen.android.bt;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One remote device as the library reports it: address, name and Bluetooth device type
 * (BluetoothDevice.DEVICE_TYPE_*). Put in every command message under "BTInfo" and in the scan
 * list "ONLINE_DEVICE_LIST".
 */
public class BTInfo implements Parcelable {

    private String deviceAddress;
    private String deviceName;
    private int type;

    public BTInfo() {
    }

    /**
     * Reads two strings and then an int, matching writeToParcel. Parcel.readString gives back null
     * where null was written, so a device with no name keeps a null name.
     */
    protected BTInfo(Parcel in) {
        deviceAddress = in.readString();
        deviceName = in.readString();
        type = in.readInt();
    }

    public String getDeviceAddress() {
        return deviceAddress;
    }

    public void setDeviceAddress(String deviceAddress) {
        this.deviceAddress = deviceAddress;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(deviceAddress);
        dest.writeString(deviceName);
        dest.writeInt(type);
    }

    public static final Creator<BTInfo> CREATOR = new Creator<BTInfo>() {
        @Override
        public BTInfo createFromParcel(Parcel in) {
            return new BTInfo(in);
        }

        @Override
        public BTInfo[] newArray(int size) {
            return new BTInfo[size];
        }
    };
}
