/*
 * Groups a Device.Mattress that serves as the alarm gateway, a Device.Caller and an int gateway
 * role into one value, and gives it a toString that prints all three.
 */
package com.yf.qinkeshi.domain;

public class WLAlarmGwDev {
    private Device.Mattress wlAlarmGw;
    private Device.Caller caller;
    private int gwRole;

    public WLAlarmGwDev() {

    }

    public WLAlarmGwDev(Device.Mattress wlAlarmGw, Device.Caller caller, int gwRole) {
        this.wlAlarmGw = wlAlarmGw;
        this.caller = caller;
        this.gwRole = gwRole;
    }

    public Device.Mattress getWlAlarmGw() {
        return wlAlarmGw;
    }

    public void setWlAlarmGw(Device.Mattress wlAlarmGw) {
        this.wlAlarmGw = wlAlarmGw;
    }

    public Device.Caller getCaller() {
        return caller;
    }

    public void setCaller(Device.Caller caller) {
        this.caller = caller;
    }

    public int getGwRole() {
        return gwRole;
    }

    public void setGwRole(int gwRole) {
        this.gwRole = gwRole;
    }

    @Override
    public String toString() {
        // String concatenation calls toString on each device, and prints "null" for either device
        // that is unset.
        return "WLAlarmGwDev{" +
                "wlAlarmGw=" + wlAlarmGw +
                ", caller=" + caller +
                ", gwRole=" + gwRole +
                '}';
    }
}
