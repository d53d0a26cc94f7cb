/*
 * A plain holder for one glucose reading. BGRawDataParser fills it and zero-pads every date and
 * time field, so both strings keep a fixed width.
 */
package com.norvefen.tools.bg;

/**
 * One blood glucose reading.
 */
public class BGRecord {

    /** "yyyyMMdd" */
    private String date;
    /** "HH:mm", 24-hour clock */
    private String time;
    /** mg/dL */
    private int value;

    public BGRecord() {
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

    /**
     * Built from two bytes, so it ranges from 0 to 65535.
     */
    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
