/*
 * Carries one day's sleep summary for a device: times, deep and light sleep values, movement
 * counts, heart rate bounds, interval analysis and a date label. It can be filled through the
 * all-field constructor or through the no-argument constructor plus setters. It implements
 * Serializable so instances can be written as a whole, and toString prints every field.
 */
package com.yf.qinkeshi.domain;

import java.io.Serializable;
import java.util.List;

/**
 * 报告详情
 */
public class SleepDayBriefReport implements Serializable{

    /**
     * When the no-argument constructor is used, devId and the other fields start at Java defaults:
     * null references and 0 numbers.
     */
    private String devId;

    private String evalution;// 评价

    /**
     * The four time fields and lastEventOccTime are plain longs; nothing here fixes their unit or
     * checks their order, such as bedTime not exceeding wakeUpTime.
     */
    private long bedTime;//上床时间

    private long wakeUpTime;//起床时间

    private long fallAsleepTime;//入睡时间

    private long awakeTime;//醒来时间

    /**
     * deepSleepTime and lightSleepTime are also longs with no computed relation to the four time
     * fields above; each is stored as given.
     */
    private long deepSleepTime;

    private long lightSleepTime;

    /**
     * 7.下床次数
     */
    private int offBedFrequency;

    /**
     * 8.体动次数
     */
    private int bodyMoveFrequency;

    /**
     * 9.翻身次数
     */
    private int turnOverFrequency;

    /**
     * 10.最后一次状态
     */
    private String lastState;

    /**
     * 11.最大心率
     */
    private int maxHeartRate;

    /**
     * 12.最小心率
     */
    private int minHeartRate;

    /**
     * 13.各阶段睡眠分析
     */
    private List<Object> sleepIntervalList;

    /**
     * 14.晚安/早安 时间
     */
    private long lastEventOccTime;

    /**
     * 15.日期
     */
    private String dateString;

    /**
     * Leaves every field at its default, to be filled through the setters afterwards.
     */
    public SleepDayBriefReport() {
    }

    /**
     * Assigns all seventeen fields by position. Many neighbouring parameters share a type, so
     * swapping bedTime and wakeUpTime, or maxHeartRate and minHeartRate, compiles and silently
     * stores the wrong values.
     */
    public SleepDayBriefReport(String devId, String evalution, long bedTime, long wakeUpTime, long fallAsleepTime, long awakeTime, long deepSleepTime, long lightSleepTime, int offBedFrequency, int bodyMoveFrequency, int turnOverFrequency, String lastState, int maxHeartRate, int minHeartRate, List<Object> sleepIntervalList, long lastEventOccTime, String dateString) {
        this.devId = devId;
        this.evalution = evalution;
        this.bedTime = bedTime;
        this.wakeUpTime = wakeUpTime;
        this.fallAsleepTime = fallAsleepTime;
        this.awakeTime = awakeTime;
        this.deepSleepTime = deepSleepTime;
        this.lightSleepTime = lightSleepTime;
        this.offBedFrequency = offBedFrequency;
        this.bodyMoveFrequency = bodyMoveFrequency;
        this.turnOverFrequency = turnOverFrequency;
        this.lastState = lastState;
        this.maxHeartRate = maxHeartRate;
        this.minHeartRate = minHeartRate;
        // Keeps the caller's list itself rather than a copy, so later changes to that list show up
        // in this report and in getSleepIntervalList.
        this.sleepIntervalList = sleepIntervalList;
        this.lastEventOccTime = lastEventOccTime;
        this.dateString = dateString;
    }

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public String getEvalution() {
        return evalution;
    }

    public void setEvalution(String evalution) {
        this.evalution = evalution;
    }

    public long getBedTime() {
        return bedTime;
    }

    public void setBedTime(long bedTime) {
        this.bedTime = bedTime;
    }

    public long getWakeUpTime() {
        return wakeUpTime;
    }

    public void setWakeUpTime(long wakeUpTime) {
        this.wakeUpTime = wakeUpTime;
    }

    public long getFallAsleepTime() {
        return fallAsleepTime;
    }

    public void setFallAsleepTime(long fallAsleepTime) {
        this.fallAsleepTime = fallAsleepTime;
    }

    public long getAwakeTime() {
        return awakeTime;
    }

    public void setAwakeTime(long awakeTime) {
        this.awakeTime = awakeTime;
    }

    public long getDeepSleepTime() {
        return deepSleepTime;
    }

    public void setDeepSleepTime(long deepSleepTime) {
        this.deepSleepTime = deepSleepTime;
    }

    public long getLightSleepTime() {
        return lightSleepTime;
    }

    public void setLightSleepTime(long lightSleepTime) {
        this.lightSleepTime = lightSleepTime;
    }

    /**
     * The frequency fields and heart rates are ints set as given; nothing checks that minHeartRate
     * stays at or below maxHeartRate.
     */
    public int getOffBedFrequency() {
        return offBedFrequency;
    }

    public void setOffBedFrequency(int offBedFrequency) {
        this.offBedFrequency = offBedFrequency;
    }

    public int getBodyMoveFrequency() {
        return bodyMoveFrequency;
    }

    public void setBodyMoveFrequency(int bodyMoveFrequency) {
        this.bodyMoveFrequency = bodyMoveFrequency;
    }

    public int getTurnOverFrequency() {
        return turnOverFrequency;
    }

    public void setTurnOverFrequency(int turnOverFrequency) {
        this.turnOverFrequency = turnOverFrequency;
    }

    public String getLastState() {
        return lastState;
    }

    public void setLastState(String lastState) {
        this.lastState = lastState;
    }

    public int getMaxHeartRate() {
        return maxHeartRate;
    }

    public void setMaxHeartRate(int maxHeartRate) {
        this.maxHeartRate = maxHeartRate;
    }

    public int getMinHeartRate() {
        return minHeartRate;
    }

    public void setMinHeartRate(int minHeartRate) {
        this.minHeartRate = minHeartRate;
    }

    /**
     * Returns the stored list itself, and its elements are typed Object, so readers must cast each
     * one. Java serialization of the report fails with NotSerializableException if the list or any
     * element is not serializable.
     */
    public List<Object> getSleepIntervalList() {
        return sleepIntervalList;
    }

    public void setSleepIntervalList(List<Object> sleepIntervalList) {
        this.sleepIntervalList = sleepIntervalList;
    }

    public long getLastEventOccTime() {
        return lastEventOccTime;
    }

    public void setLastEventOccTime(long lastEventOccTime) {
        this.lastEventOccTime = lastEventOccTime;
    }

    /**
     * dateString is free text; nothing here ties it to bedTime or the other numeric times.
     */
    public String getDateString() {
        return dateString;
    }

    public void setDateString(String dateString) {
        this.dateString = dateString;
    }

    /**
     * Builds a single-line summary. The interval list is printed through its own toString, and a
     * null string prints as null inside the quotes.
     */
    @Override
    public String toString() {
        return "SleepDayBriefReport{" +
                "devId='" + devId + '\'' +
                ", evalution='" + evalution + '\'' +
                ", bedTime=" + bedTime +
                ", wakeUpTime=" + wakeUpTime +
                ", fallAsleepTime=" + fallAsleepTime +
                ", awakeTime=" + awakeTime +
                ", deepSleepTime=" + deepSleepTime +
                ", lightSleepTime=" + lightSleepTime +
                ", offBedFrequency=" + offBedFrequency +
                ", bodyMoveFrequency=" + bodyMoveFrequency +
                ", turnOverFrequency=" + turnOverFrequency +
                ", lastState='" + lastState + '\'' +
                ", maxHeartRate=" + maxHeartRate +
                ", minHeartRate=" + minHeartRate +
                ", sleepIntervalList=" + sleepIntervalList +
                ", lastEventOccTime=" + lastEventOccTime +
                ", dateString='" + dateString + '\'' +
                '}';
    }
}
