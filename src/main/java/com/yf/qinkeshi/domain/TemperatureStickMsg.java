/*
 * Carries one reading from a temperature stick: the temperature as a float, a time value, and the
 * elec, signal, devType, gwId and gwType values, which are kept as strings exactly as set.
 */
package com.yf.qinkeshi.domain;

public class TemperatureStickMsg {
    private String elec;
    private float temperature;
    private String signal;
    private String devType;
    private String gwId;
    private String gwType;
    /**
     * Declared protected rather than private, so subclasses and classes in this package can read
     * and set it directly as well as through getTime and setTime.
     */
    protected long time;

    public float getTemperature() {
        return temperature;
    }

    public void setTemperature(float temperature) {
        this.temperature = temperature;
    }

    public String getElec() {
        return elec;
    }

    public void setElec(String elec) {
        this.elec = elec;
    }

    public String getSignal() {
        return signal;
    }

    public void setSignal(String signal) {
        this.signal = signal;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getDevType() {
        return devType;
    }

    public void setDevType(String devType) {
        this.devType = devType;
    }

    public String getGwId() {
        return gwId;
    }

    public void setGwId(String gwId) {
        this.gwId = gwId;
    }

    public String getGwType() {
        return gwType;
    }

    public void setGwType(String gwType) {
        this.gwType = gwType;
    }
}
