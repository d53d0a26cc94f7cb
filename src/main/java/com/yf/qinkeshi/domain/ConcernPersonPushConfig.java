/*
 * Holds one person's push-notification preferences as plain get/set fields with no logic: an int
 * switch per event type, two trigger times and three start/end windows stored as text. Java starts
 * every int field at 0, which equals UN_RECEIVE, so a switch that is never set reads as not
 * received. The string fields start with preset values, so a fresh object already carries each
 * window from "00:00" to "24:00" until a setter replaces it.
 */
package com.yf.qinkeshi.domain;

public class ConcernPersonPushConfig {
    /**
     * The three constants name the values 0, 1 and 2 that an int switch below can hold; nothing in
     * this class checks that a switch stays within them.
     */
    public static final int UN_RECEIVE = 0;//不接收
    public static final int RECEIVE = 1;//接收
    public static final int RE_RECEIVE = 2;

    private int outBedNotBack;//长时间未归床
    /**
     * Stored apart from outBedNotBack, so setting the delay does not turn that switch on, and
     * turning the switch off leaves the delay as it was.
     */
    private int outBedNotBackDelayTime;//延时时间
    /**
     * Online/offline switch, kept as an int defaulting to 0 rather than a boolean, so it can hold
     * RE_RECEIVE as well as on or off.
     */
    private int onLine; //在离线

    /**
     * Each switch is independent: every setter assigns only its own field, so changing one never
     * changes another.
     */
    private int outBed;
    private int gotoBed;
    private int bodyMove;
    private int turnOver;

    private int notGotoBed;
    /**
     * Trigger times are free text; their setters store any string, null included, in place of
     * these defaults without parsing it.
     */
    private String notGotoBedTime = "22:00";
    private int notWakeup;
    private String notWakeupTime = "8:00";
    /**
     * The remind window is declared beside the notGotoBed and notWakeup switches; it defaults to
     * the whole day, and each end has its own setter, so start and end are never checked against
     * each other.
     */
    private String remindPushStartTime = "00:00";
    private String remindPushEndTime = "24:00";

    private int caller;
    private int magnetometer;
    private int smoke;
    private int gas;
    private int activity;
    private int infraThermo;
    private int hamnatodynamometer;
    private int scale;
    private int gatewayOffline;
    private int inanimateActivity;
    private int retention;

    private int hateRateErr;
    private int bloodErr;

    /**
     * Alarm window, declared after the device, sensor and heart or blood switches; it defaults to
     * the full day like the other two windows.
     */
    private String alarmPushStartTime = "00:00";
    private String alarmPushEndTime = "24:00";

    private int temperature;

    /**
     * Health window, declared beside temperature, with the same full-day default and the same lack
     * of checks as the other windows.
     */
    private String healthPushStartTime = "00:00";
    private String healthPushEndTime = "24:00";


    public int getOutBedNotBack() {
        return outBedNotBack;
    }

    public void setOutBedNotBack(int outBedNotBack) {
        this.outBedNotBack = outBedNotBack;
    }

    public int getOutBedNotBackDelayTime() {
        return outBedNotBackDelayTime;
    }

    public void setOutBedNotBackDelayTime(int outBedNotBackDelayTime) {
        this.outBedNotBackDelayTime = outBedNotBackDelayTime;
    }

    public int getOnLine() {
        return onLine;
    }

    public void setOnLine(int onLine) {
        this.onLine = onLine;
    }

    public int getOutBed() {
        return outBed;
    }

    public void setOutBed(int outBed) {
        this.outBed = outBed;
    }

    public int getGotoBed() {
        return gotoBed;
    }

    public void setGotoBed(int gotoBed) {
        this.gotoBed = gotoBed;
    }

    public int getBodyMove() {
        return bodyMove;
    }

    public void setBodyMove(int bodyMove) {
        this.bodyMove = bodyMove;
    }

    public int getTurnOver() {
        return turnOver;
    }

    public void setTurnOver(int turnOver) {
        this.turnOver = turnOver;
    }

    public int getNotGotoBed() {
        return notGotoBed;
    }

    public void setNotGotoBed(int notGotoBed) {
        this.notGotoBed = notGotoBed;
    }

    public String getNotGotoBedTime() {
        return notGotoBedTime;
    }

    public void setNotGotoBedTime(String notGotoBedTime) {
        this.notGotoBedTime = notGotoBedTime;
    }

    public int getNotWakeup() {
        return notWakeup;
    }

    public void setNotWakeup(int notWakeup) {
        this.notWakeup = notWakeup;
    }

    public String getNotWakeupTime() {
        return notWakeupTime;
    }

    public void setNotWakeupTime(String notWakeupTime) {
        this.notWakeupTime = notWakeupTime;
    }

    public String getRemindPushStartTime() {
        return remindPushStartTime;
    }

    public void setRemindPushStartTime(String remindPushStartTime) {
        this.remindPushStartTime = remindPushStartTime;
    }

    public String getRemindPushEndTime() {
        return remindPushEndTime;
    }

    public void setRemindPushEndTime(String remindPushEndTime) {
        this.remindPushEndTime = remindPushEndTime;
    }

    public int getCaller() {
        return caller;
    }

    public void setCaller(int caller) {
        this.caller = caller;
    }

    public int getSmoke() {
        return smoke;
    }

    public void setSmoke(int smoke) {
        this.smoke = smoke;
    }

    public int getGas() {
        return gas;
    }

    public void setGas(int gas) {
        this.gas = gas;
    }

    public int getMagnetometer() {
        return magnetometer;
    }

    public void setMagnetometer(int magnetometer) {
        this.magnetometer = magnetometer;
    }

    public int getRetention() {
        return retention;
    }

    public void setRetention(int retention) {
        this.retention = retention;
    }

    public int getActivity() {
        return activity;
    }

    public void setActivity(int activity) {
        this.activity = activity;
    }

    public int getGatewayOffline() {
        return gatewayOffline;
    }

    public void setGatewayOffline(int gatewayOffline) {
        this.gatewayOffline = gatewayOffline;
    }

    public int getInanimateActivity() {
        return inanimateActivity;
    }

    public void setInanimateActivity(int inanimateActivity) {
        this.inanimateActivity = inanimateActivity;
    }

    public int getHateRateErr() {
        return hateRateErr;
    }

    public void setHateRateErr(int hateRateErr) {
        this.hateRateErr = hateRateErr;
    }

    public int getBloodErr() {
        return bloodErr;
    }

    public void setBloodErr(int bloodErr) {
        this.bloodErr = bloodErr;
    }

    public int getTemperature() {
        return temperature;
    }

    public void setTemperature(int temperature) {
        this.temperature = temperature;
    }

    public String getAlarmPushStartTime() {
        return alarmPushStartTime;
    }

    public void setAlarmPushStartTime(String alarmPushStartTime) {
        this.alarmPushStartTime = alarmPushStartTime;
    }

    public String getAlarmPushEndTime() {
        return alarmPushEndTime;
    }

    public void setAlarmPushEndTime(String alarmPushEndTime) {
        this.alarmPushEndTime = alarmPushEndTime;
    }

    public int getHamnatodynamometer() {
        return hamnatodynamometer;
    }

    public void setHamnatodynamometer(int hamnatodynamometer) {
        this.hamnatodynamometer = hamnatodynamometer;
    }

    public int getInfraThermo() {
        return infraThermo;
    }

    public void setInfraThermo(int infraThermo) {
        this.infraThermo = infraThermo;
    }

    public int getScale() {
        return scale;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    public String getHealthPushStartTime() {
        return healthPushStartTime;
    }

    public void setHealthPushStartTime(String healthPushStartTime) {
        this.healthPushStartTime = healthPushStartTime;
    }

    public String getHealthPushEndTime() {
        return healthPushEndTime;
    }

    public void setHealthPushEndTime(String healthPushEndTime) {
        this.healthPushEndTime = healthPushEndTime;
    }

    /**
     * These static accessors return the constants themselves, giving the same value as reading
     * RECEIVE or RE_RECEIVE directly; UN_RECEIVE has no such accessor.
     */
    public static int getRECEIVE() {
        return RECEIVE;
    }

    public static int getReReceive() {
        return RE_RECEIVE;
    }
}
