/*
 * Records one bed event for a device as a device id, a time value and an event type code, along
 * with the table and column strings used to store it. The table name is SmbEventMsg, not the class
 * name.
 */
package com.yf.qinkeshi.domain;

public class SmbEventRecord {
    public static final String TBL_NAME = "SmbEventMsg";
    public static final String DEV_ID = "devId";
    public static final String CUR_TIME = "curTime";
    public static final String EVENT_TYPE = "eventType";
    /**
     * NO_EVENT marks the absence of an event, and codes 1 to 9 are the event kinds listed below
     * it.
     */
    public static final int NO_EVENT = 0;
    public static final int IN_BED = 1; // 入床
    public static final int OFF_BED = 2; // 离床
    public static final int BODY_MOVE = 3; // 体动
    public static final int TURN_OVER = 4; // 翻身
    public static final int DEV_OFF_LINE = 5; // 设备离线
    public static final int DEV_ON_LINE = 6; // 设备上线
    public static final int FAll_OFF_BED = 7; // 跌落床
    public static final int HEART_RATE_ALERT = 8;   // 心率告警
    public static final int OFF_BED_UN_BACK = 9;    // 离床未返回

    public SmbEventRecord() {

    }

    public SmbEventRecord(String devId){
        this.devId = devId;
    }
    /**
     * The byte eventType is widened into the int field, so stored codes stay within -128 to 127.
     */
    public SmbEventRecord(String devId, long curTime, byte eventType) {
        this.devId = devId;
        this.curTime = curTime;
        this.eventType = eventType;
    }

    private String devId;
    private long curTime;
    private int eventType;

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public long getCurTime() {
        return curTime;
    }

    public void setCurTime(long curTime) {
        this.curTime = curTime;
    }

    public int getEventType() {
        return eventType;
    }

    /**
     * Takes a byte like the constructor does, so an int constant such as IN_BED needs a cast when
     * it is passed here.
     */
    public void setEventType(byte eventType) {
        this.eventType = eventType;
    }
}
