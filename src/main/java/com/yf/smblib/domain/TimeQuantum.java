/*
 * Holds one in-bed interval as four long timestamps, which Jackson 1.x fills through the setters
 * when it reads an element of the sleep-interval list. A field missing from the JSON keeps its
 * default of 0, and keys the class does not declare are skipped.
 */
package com.yf.smblib.domain;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * One in-bed interval of a night (an element of {@link SleepDayBriefReport#getSleepIntervalList()}).
 * All times are epoch ms; 0 means unknown.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TimeQuantum implements Serializable {

    private long inBedTime;
    private long offBedTime;
    private long fallInSleepTime;
    private long wakeUpTime;

    /**
     * Jackson needs this no-argument constructor to create the instance before it calls the
     * setters.
     */
    public TimeQuantum() {
    }

    public long getInBedTime() {
        return inBedTime;
    }

    public void setInBedTime(long inBedTime) {
        this.inBedTime = inBedTime;
    }

    public long getOffBedTime() {
        return offBedTime;
    }

    public void setOffBedTime(long offBedTime) {
        this.offBedTime = offBedTime;
    }

    public long getFallInSleepTime() {
        return fallInSleepTime;
    }

    public void setFallInSleepTime(long fallInSleepTime) {
        this.fallInSleepTime = fallInSleepTime;
    }

    public long getWakeUpTime() {
        return wakeUpTime;
    }

    public void setWakeUpTime(long wakeUpTime) {
        this.wakeUpTime = wakeUpTime;
    }

    @Override
    public String toString() {
        return "TimeQuantum{" +
                "inBedTime=" + inBedTime +
                ", offBedTime=" + offBedTime +
                ", fallInSleepTime=" + fallInSleepTime +
                ", wakeUpTime=" + wakeUpTime +
                '}';
    }
}
