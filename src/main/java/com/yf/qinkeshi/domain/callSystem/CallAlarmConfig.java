package com.yf.qinkeshi.domain.callSystem;

/**
 * How a call gateway alarms the user, as setCallAlarmConfig stores it and obtainCallAlarmConfig
 * returns it (parsed with Jackson): whether call messages are received at all, the least
 * minutes between two alarms, and the daily window "HH:mm".."HH:mm" (equal ends mean all day).
 */
public class CallAlarmConfig {
    private boolean isReceive;
    private int minAlarmInterval;
    private String beginAlarmTime;
    private String endAlarmTime;

    public CallAlarmConfig() {
    }

    public boolean getIsReceive() {
        return isReceive;
    }

    public void setIsReceive(boolean isReceive) {
        this.isReceive = isReceive;
    }

    public int getMinAlarmInterval() {
        return minAlarmInterval;
    }

    public void setMinAlarmInterval(int minAlarmInterval) {
        this.minAlarmInterval = minAlarmInterval;
    }

    public String getBeginAlarmTime() {
        return beginAlarmTime;
    }

    public void setBeginAlarmTime(String beginAlarmTime) {
        this.beginAlarmTime = beginAlarmTime;
    }

    public String getEndAlarmTime() {
        return endAlarmTime;
    }

    public void setEndAlarmTime(String endAlarmTime) {
        this.endAlarmTime = endAlarmTime;
    }
}
