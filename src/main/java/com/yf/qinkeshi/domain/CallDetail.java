package com.yf.qinkeshi.domain;

/**
 * One call made by a care person's voice alarm device, as the server's cpws /callDetail/list
 * pages them (parsed with Jackson, newest first): the device, the number it called, when
 * (callTime, ms) and how it ended (callResult).
 */
public class CallDetail {
    private String cpId;
    private String devId;
    private String devName;
    private String phoneNumber;
    private long callTime;
    private String callResult;

    public CallDetail() {
    }

    public String getCpId() {
        return cpId;
    }

    public void setCpId(String cpId) {
        this.cpId = cpId;
    }

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public String getDevName() {
        return devName;
    }

    public void setDevName(String devName) {
        this.devName = devName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public long getCallTime() {
        return callTime;
    }

    public void setCallTime(long callTime) {
        this.callTime = callTime;
    }

    public String getCallResult() {
        return callResult;
    }

    public void setCallResult(String callResult) {
        this.callResult = callResult;
    }
}
