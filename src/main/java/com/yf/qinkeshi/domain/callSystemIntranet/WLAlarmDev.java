/*
 * Stores an alarm device's subType and batteryType as xUtils columns in the WLAlarmDev table, and
 * is Serializable for Java serialization. It extends BaseWLAlarmDevice, supplying its subType
 * through getSubType and an empty MAC through getMac. DEFAULT is 0, the same value both int fields
 * hold until they are set.
 */
package com.yf.qinkeshi.domain.callSystemIntranet;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "WLAlarmDev")
public class WLAlarmDev extends BaseWLAlarmDevice implements Serializable {
    public static final int DEFAULT = 0;
    @Column(name = "subType")
    private int subType;
    @Column(name = "batteryType")
    private int batteryType;

    public WLAlarmDev() {
    }

    public WLAlarmDev(int subType, int batteryType) {
        this.subType = subType;
        this.batteryType = batteryType;
    }

    @Override
    public int getSubType() {
        return subType;
    }

    @Override
    public byte[] getMac() {
        return new byte[0];
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    public int getBatteryType() {
        return batteryType;
    }

    public void setBatteryType(int batteryType) {
        this.batteryType = batteryType;
    }

    /**
     * Both annotations use SOURCE retention and declare no members, so they leave nothing in the
     * compiled class.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ALARM_TYPE {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface BATTERY_TYPE {
    }

    @Override
    public String toString() {
        return "WLAlarmDev{" +
                "subType=" + subType +
                ", batteryType=" + batteryType +
                '}';
    }
}
