package com.yf.qinkeshi.domain.callSystem;

/**
 * One alarm device (caller, smoke detector, ...) matched to an alarm gateway, as
 * getWLAlarmDevsByAddedDev lists them (parsed with Jackson). callerType is the Device simple
 * name of the alarm device.
 */
public class WLAlarmGwDevVo {
    private String gwId;
    private String callerId;
    private String callerName;
    private String callerType;

    public WLAlarmGwDevVo() {
    }

    public String getGwId() {
        return gwId;
    }

    public void setGwId(String gwId) {
        this.gwId = gwId;
    }

    public String getCallerId() {
        return callerId;
    }

    public void setCallerId(String callerId) {
        this.callerId = callerId;
    }

    public String getCallerName() {
        return callerName;
    }

    public void setCallerName(String callerName) {
        this.callerName = callerName;
    }

    public String getCallerType() {
        return callerType;
    }

    public void setCallerType(String callerType) {
        this.callerType = callerType;
    }
}
