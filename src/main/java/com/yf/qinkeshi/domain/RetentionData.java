/*
 * Holds one retention event for a device as plain mutable fields with accessors; toString prints
 * every field in declaration order.
 */
package com.yf.qinkeshi.domain;

import java.util.Date;

public class RetentionData {

    /**
     * 用户id
     */
    private String uid;

    /**
     * 设备id
     */
    private String devId;

    /**
     * 存在人数
     */
    private int personSum;

    /**
     * 是否高温报警
     */
    private boolean highTempAlarm;

    /**
     * 是否逗留报警
     */
    private boolean retentionAlarm;

    /**
     * 逗留时间
     */
    private int retentionTime;

    /**
     * 当前平均温度
     */
    private int curTemp;

    /**
     * 是否进入
     */
    private boolean getInto;

    /**
     * 是否离开
     */
    private boolean getOut;

    /**
     * 事件创建时间
     */
    private Date createdOn;

    /**
     * No constructor sets any field, so until they are assigned the strings and createdOn are
     * null, the ints are 0 and each flag is false.
     */
    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public int getPersonSum() {
        return personSum;
    }

    public void setPersonSum(int personSum) {
        this.personSum = personSum;
    }

    public boolean isHighTempAlarm() {
        return highTempAlarm;
    }

    public void setHighTempAlarm(boolean highTempAlarm) {
        this.highTempAlarm = highTempAlarm;
    }

    public boolean isRetentionAlarm() {
        return retentionAlarm;
    }

    public void setRetentionAlarm(boolean retentionAlarm) {
        this.retentionAlarm = retentionAlarm;
    }

    public int getRetentionTime() {
        return retentionTime;
    }

    public void setRetentionTime(int retentionTime) {
        this.retentionTime = retentionTime;
    }

    /**
     * curTemp is an int, so any fractional temperature must be rounded or scaled before
     * setCurTemp.
     */
    public int getCurTemp() {
        return curTemp;
    }

    public void setCurTemp(int curTemp) {
        this.curTemp = curTemp;
    }

    /**
     * getInto and getOut are separate flags, so both can be true or both false at once; nothing
     * here keeps them exclusive.
     */
    public boolean isGetInto() {
        return getInto;
    }

    public void setGetInto(boolean getInto) {
        this.getInto = getInto;
    }

    public boolean isGetOut() {
        return getOut;
    }

    public void setGetOut(boolean getOut) {
        this.getOut = getOut;
    }

    /**
     * createdOn is stored and returned as the same Date object, so changing a Date that a caller
     * passed in or received also changes this record.
     */
    public Date getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(Date createdOn) {
        this.createdOn = createdOn;
    }

    /**
     * Each field goes through string conversion, so a null uid, devId or createdOn prints as null
     * rather than throwing.
     */
    @Override
    public String toString() {
        return "RetentionData{" +
                "uid='" + uid + '\'' +
                ", devId='" + devId + '\'' +
                ", personSum=" + personSum +
                ", highTempAlarm=" + highTempAlarm +
                ", retentionAlarm=" + retentionAlarm +
                ", retentionTime=" + retentionTime +
                ", curTemp=" + curTemp +
                ", getInto=" + getInto +
                ", getOut=" + getOut +
                ", createdOn=" + createdOn +
                '}';
    }
}
