package com.yf.qinkeshi.domain;

/**
 * The stored position of a device, as the server's obtainDeviceLocInfos lists it (parsed with
 * Jackson). state is the device's last bed state code, which picks the map marker's icon.
 */
public class DevExtraInfo {
    private String devId;
    private int state;
    private double latitude;
    private double longitude;

    public DevExtraInfo() {
    }

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
