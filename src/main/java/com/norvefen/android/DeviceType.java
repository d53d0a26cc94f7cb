/*
 * A parcelable holder for the detected device kind and its user and record capacity, so it can
 * travel in a Message Bundle. The Parcel constructor reads the four ints in the order
 * writeToParcel writes them, and CREATOR hands that constructor to Android when the Bundle is
 * unpacked.
 */
package com.norvefen.android;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What CommandDetectDevice found on the other end of the link, sent in its 2011 message under
 * "DeviceType". Type codes: 1 blood pressure, 2 blood glucose, 5 infrared thermometer, NONE when
 * the header could not be read (the counts are then -1).
 */
public class DeviceType implements Parcelable {

    public static final int NONE = 0;

    /**
     * Starts as NONE, so an object whose setter is never called reports no device.
     */
    private int deviceType = NONE;
    private int currentUser;
    private int totalUsers;
    private int maxRecordsPerUser;

    public DeviceType() {
    }

    /**
     * The read order must match writeToParcel field for field; since all four are ints, swapping
     * two reads would silently swap the values.
     */
    protected DeviceType(Parcel in) {
        deviceType = in.readInt();
        currentUser = in.readInt();
        totalUsers = in.readInt();
        maxRecordsPerUser = in.readInt();
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public int getCurrentUser() {
        return currentUser;
    }

    public void setCurrentUser(int currentUser) {
        this.currentUser = currentUser;
    }

    public int getTotalUsers() {
        return totalUsers;
    }

    public void setTotalUsers(int totalUsers) {
        this.totalUsers = totalUsers;
    }

    public int getMaxRecordsPerUser() {
        return maxRecordsPerUser;
    }

    public void setMaxRecordsPerUser(int maxRecordsPerUser) {
        this.maxRecordsPerUser = maxRecordsPerUser;
    }

    @Override
    public int describeContents() {
        // Nothing but ints is written, so there are no special contents to flag.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(deviceType);
        dest.writeInt(currentUser);
        dest.writeInt(totalUsers);
        dest.writeInt(maxRecordsPerUser);
    }

    /**
     * Android finds this field by name when it rebuilds the object from a Parcel, so it must stay
     * public, static and named CREATOR.
     */
    public static final Creator<DeviceType> CREATOR = new Creator<DeviceType>() {
        @Override
        public DeviceType createFromParcel(Parcel in) {
            return new DeviceType(in);
        }

        @Override
        public DeviceType[] newArray(int size) {
            return new DeviceType[size];
        }
    };
}
