/*
 * Carries one device's heart-rate alarm setting: a lower and an upper bound held as strings, plus
 * an on/off switch.
 */
package com.yf.qinkeshi.domain;

public class DeviceHeartSetting {

    /**
     * The text of each constant equals the name of the matching field below.
     */
    public static final String DEV_ID = "devId";
    public static final String HEART_RATE_MIN = "heartRateMin";
    public static final String HEART_RATE_MAX = "heartRateMax";

    private String devId;
    /**
     * Bounds are text, so this class enforces neither a numeric format nor that min stays at or
     * below max; any parsing happens in the caller.
     */
    private String heartRateMin;
    private String heartRateMax;
    private boolean switchOpen; //true：开启； false：关闭

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public boolean isSwitchOpen() {
        return switchOpen;
    }

    public void setSwitchOpen(boolean switchOpen) {
        this.switchOpen = switchOpen;
    }

    public String getHeartRateMin() {
        return heartRateMin;
    }

    public void setHeartRateMin(String heartRateMin) {
        this.heartRateMin = heartRateMin;
    }

    public String getHeartRateMax() {
        return heartRateMax;
    }

    public void setHeartRateMax(String heartRateMax) {
        this.heartRateMax = heartRateMax;
    }
}
