/*
 * A plain holder for one blood pressure reading that checks nothing itself. Each setter stores
 * what it is given, so any range rules live in the code that fills it.
 */
package com.norvefen.tools.bp;

/**
 * One blood pressure reading as decoded by BPRawDataParser or NfcBpmValue.
 */
public class BPRecord {

    /** "yyyyMMdd" */
    private String date;
    /** "HH:mm", 24-hour clock */
    private String time;
    private int systolic;
    private int diastolic;
    private int pulse;
    /** 1 when an irregular heartbeat was detected */
    private int IHB;
    /** 0, or 0x80 when the 3-D position flag was set */
    private int position3D;
    private String userID;
    /** 0 single reading, 1 and 2 the multi-read states */
    private int multiRead;
    private String memo;

    /**
     * Every field starts at the language default, so an unset date, time, user or memo is null
     * rather than empty, and every number is 0.
     */
    public BPRecord() {
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getSystolic() {
        return systolic;
    }

    public void setSystolic(int systolic) {
        this.systolic = systolic;
    }

    public int getDiastolic() {
        return diastolic;
    }

    public void setDiastolic(int diastolic) {
        this.diastolic = diastolic;
    }

    public int getPulse() {
        return pulse;
    }

    public void setPulse(int pulse) {
        this.pulse = pulse;
    }

    /**
     * The setter accepts any int; only 1 is given a meaning.
     */
    public int getIHB() {
        return IHB;
    }

    public void setIHB(int IHB) {
        this.IHB = IHB;
    }

    /**
     * The accessor names put 3D first while the field cannot, because a Java identifier may not
     * begin with a digit.
     */
    public int get3DPosition() {
        return position3D;
    }

    public void set3DPosition(int position3D) {
        this.position3D = position3D;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    /**
     * The setter does not limit the value to the three states listed.
     */
    public int getMultiRead() {
        return multiRead;
    }

    public void setMultiRead(int multiRead) {
        this.multiRead = multiRead;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }
}
