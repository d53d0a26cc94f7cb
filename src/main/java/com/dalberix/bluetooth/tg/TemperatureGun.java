package com.dalberix.bluetooth.tg;

/**
 * One advertisement of an infrared thermometer (BluetoothEngine.listenBroadcast).
 */
public class TemperatureGun {

    private String mac;
    private String name;
    /** measurement counter, 0..255; it changes with each new measurement */
    private int times;
    /** degrees Celsius with one decimal, e.g. "37.0"; null when the advertisement had none */
    private String degree;
    /** measuring mode text */
    private String tmm;

    public TemperatureGun() {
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

    public int getTimes() {
        return times;
    }

    /**
     * The counter byte, read unsigned.
     */
    public void setTimes(byte times) {
        this.times = times & 0xFF;
    }

    public String getDegree() {
        return degree;
    }

    public void setDegree(String degree) {
        this.degree = degree;
    }

    public String getTmm() {
        return tmm;
    }

    public void setTmm(String tmm) {
        this.tmm = tmm;
    }
}
