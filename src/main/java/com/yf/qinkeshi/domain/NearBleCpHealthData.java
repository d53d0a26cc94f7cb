package com.yf.qinkeshi.domain;

/**
 * A reading taken by the phone from a nearby Bluetooth device and assigned to a care person.
 * It goes to the server as JSON (Gson) through putNearBleCpHealthData. value is the reading's
 * own JSON text (e.g. a HealthData.HamnatodynamometerData), devType the Device simple name, mac
 * the device's address bytes and recordTime when it was assigned (ms).
 */
public class NearBleCpHealthData {
    private String cpId;
    private String cpName;
    private String devType;
    private byte[] mac;
    private String value;
    private long recordTime;

    public NearBleCpHealthData() {
    }

    public String getCpId() {
        return cpId;
    }

    public void setCpId(String cpId) {
        this.cpId = cpId;
    }

    public String getCpName() {
        return cpName;
    }

    public void setCpName(String cpName) {
        this.cpName = cpName;
    }

    public String getDevType() {
        return devType;
    }

    public void setDevType(String devType) {
        this.devType = devType;
    }

    public byte[] getMac() {
        return mac;
    }

    public void setMac(byte[] mac) {
        this.mac = mac;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public long getRecordTime() {
        return recordTime;
    }

    public void setRecordTime(long recordTime) {
        this.recordTime = recordTime;
    }
}
