package com.dalberix.bluetooth.bpm;

import com.dalberix.bluetooth.BaseBleDev;

/**
 * One blood pressure reading from a monitor. Subclasses (one per monitor make, picked by
 * Constant.getDevTypeClass) subscribe to the monitor in bleHandle and fill the values in parse;
 * each needs a public no-argument constructor.
 */
public abstract class BPMInfo extends BaseBleDev {

    protected BPMType type;
    /** mmHg */
    protected int systolicPressure;
    /** mmHg */
    protected int diastolicPressure;
    /** beats per minute */
    protected int pulse;
    protected String mac;
    protected String name;

    public BPMInfo() {
    }

    public BPMType getType() {
        return type;
    }

    public int getSystolicPressure() {
        return systolicPressure;
    }

    public int getDiastolicPressure() {
        return diastolicPressure;
    }

    public int getPulse() {
        return pulse;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
