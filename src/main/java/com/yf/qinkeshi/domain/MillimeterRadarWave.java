/*
 * Plain record of one radar sample for a device: a timestamp, several int readings, a breath value
 * and an X/Y point held as BigDecimal, which keeps decimal digits exact. String constants repeat
 * each field name, with TBL_NAME naming the record itself. Only the default constructor exists, so
 * the ints start at 0 and the Date and both points start at null until they are set.
 */
package com.yf.qinkeshi.domain;

import java.math.BigDecimal;
import java.util.Date;

/**
 * 毫米波雷达记录
 */
public class MillimeterRadarWave {
    private String devId;
    /**
     * setTime and getTime pass the same Date object, so changing that object outside after a set
     * or get also changes this record.
     */
    private Date time;
    private int actionCount;
    private int actionState;
    private int actionDoor;
    private int isTurnOver;
    private int breath;
    private BigDecimal pointX;
    private BigDecimal pointY;

    public final static String TBL_NAME = "MillimeterRadarWave";
    public final static String DEV_ID = "devId";
    public final static String TIME = "time";
    public final static String ACTION_COUNT = "actionCount";
    public final static String ACTION_STATE = "actionState";
    public final static String ACTION_DOOR = "actionDoor";
    /**
     * ISTURNOVER, POINTX and POINTY have no underscore in their constant names, but their values
     * still match the field names exactly.
     */
    public final static String ISTURNOVER = "isTurnOver";
    public final static String BREATH = "breath";
    public final static String POINTX = "pointX";
    public final static String POINTY = "pointY";

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public int getActionState() {
        return actionState;
    }

    public void setActionState(int actionState) {
        this.actionState = actionState;
    }

    public int getActionCount() {
        return actionCount;
    }

    public void setActionCount(int actionCount) {
        this.actionCount = actionCount;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public int getActionDoor() {
        return actionDoor;
    }

    public void setActionDoor(int actionDoor) {
        this.actionDoor = actionDoor;
    }

    public int getIsTurnOver() {
        return isTurnOver;
    }

    public void setIsTurnOver(int isTurnOver) {
        this.isTurnOver = isTurnOver;
    }

    public int getBreath() {
        return breath;
    }

    public void setBreath(int breath) {
        this.breath = breath;
    }


    public BigDecimal getPointX() {
        return pointX;
    }

    public void setPointX(BigDecimal pointX) {
        this.pointX = pointX;
    }

    public BigDecimal getPointY() {
        return pointY;
    }

    public void setPointY(BigDecimal pointY) {
        this.pointY = pointY;
    }
}
