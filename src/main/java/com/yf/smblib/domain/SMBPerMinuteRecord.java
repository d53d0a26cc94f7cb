package com.yf.smblib.domain;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * One minute of smart-mattress data, as the server sends it (getLatestSmbPerMinuteRecord, and the list in
 * the gzip body of getNewSmbPerMinuteRecord). Parsed by Jackson 1.x; fields the server adds are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SMBPerMinuteRecord implements Serializable {

    /** {@link #getState()}: nobody on the mattress. */
    public static final int STATE_NO_BODY = 0;
    /** {@link #getState()}: someone lies still in bed. */
    public static final int STATE_IN_BED = 1;
    /** {@link #getState()}: someone in bed moved in this minute. */
    public static final int STATE_BODY_MOVE = 2;
    /** {@link #getState()}: the device was offline (also used for minutes without a record). */
    public static final int STATE_OFF_LINE = 3;

    /** {@link #getSleepPosition()}: unknown or nobody. */
    public static final int POSITION_NONE = 0;
    /** {@link #getSleepPosition()}: lying on the back. */
    public static final int POSITION_SUPINE = 1;
    /** {@link #getSleepPosition()}: lying on the left side. */
    public static final int POSITION_LEFT = 2;
    /** {@link #getSleepPosition()}: lying on the right side. */
    public static final int POSITION_RIGHT = 3;
    /** {@link #getSleepPosition()}: lying on the front. */
    public static final int POSITION_PRONE = 4;

    private String devId;
    /** Start of the minute, epoch ms. */
    private long curTime;
    /** Heart beats in the minute (0 = none measured). */
    private int heartRateCount;
    /** Breaths in the minute (0 = none measured). */
    private int breathRateCount;
    /** One of the STATE_ constants. */
    private int state;
    /** One of the POSITION_ constants. */
    private int sleepPosition;
    /** Mattress temperature, °C. */
    private float temperature;
    /** Mattress relative humidity, %. */
    private float humidity;

    public SMBPerMinuteRecord() {
    }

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

    public int getHeartRateCount() {
        return heartRateCount;
    }

    public void setHeartRateCount(int heartRateCount) {
        this.heartRateCount = heartRateCount;
    }

    public int getBreathRateCount() {
        return breathRateCount;
    }

    public void setBreathRateCount(int breathRateCount) {
        this.breathRateCount = breathRateCount;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getSleepPosition() {
        return sleepPosition;
    }

    public void setSleepPosition(int sleepPosition) {
        this.sleepPosition = sleepPosition;
    }

    public float getTemperature() {
        return temperature;
    }

    public void setTemperature(float temperature) {
        this.temperature = temperature;
    }

    public float getHumidity() {
        return humidity;
    }

    public void setHumidity(float humidity) {
        this.humidity = humidity;
    }

    @Override
    public String toString() {
        return "SMBPerMinuteRecord{" +
                "devId='" + devId + '\'' +
                ", curTime=" + curTime +
                ", heartRateCount=" + heartRateCount +
                ", breathRateCount=" + breathRateCount +
                ", state=" + state +
                ", sleepPosition=" + sleepPosition +
                ", temperature=" + temperature +
                ", humidity=" + humidity +
                '}';
    }
}
