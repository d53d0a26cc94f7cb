/*
 * Holds a set of integer tuning parameters as plain mutable fields; with no constructor, every
 * field starts at 0 until its setter is called.
 */
package com.yf.qinkeshi.domain;

/**
 * 配置参数
 */
public class SmbConfigParam {

    /**
     * 信号强度等级
     */
    private int signalIntensity;

    /**
     * 呼吸模块AGC Flag
     */
    private int agcFlag;

    /**
     * 单边连续非零系数个数
     */
    private int ampNum;

    /**
     * 保活包发包间隔
     */
    private int keepAlivePktNum;

    /**
     * 空床阈值
     */
    private int onBedThreshold;

    /**
     * 体动呼吸混杂
     */
    private int  bodyMoveThreshold;

    /**
     * 翻身
     */
    private int  turnOverThreshold;


    /**
     * Each setter stores its int unchanged and checks no range or unit, so callers must supply
     * values in whatever scale the consumer expects.
     */
    public int getSignalIntensity() {
        return signalIntensity;
    }

    public void setSignalIntensity(int signalIntensity) {
        this.signalIntensity = signalIntensity;
    }

    /**
     * agcFlag is an int rather than a boolean, so values other than 0 and 1 are stored as given.
     */
    public int getAgcFlag() {
        return agcFlag;
    }

    public void setAgcFlag(int agcFlag) {
        this.agcFlag = agcFlag;
    }


    public int getAmpNum() {
        return ampNum;
    }

    public void setAmpNum(int ampNum) {
        this.ampNum = ampNum;
    }

    public int getKeepAlivePktNum() {
        return keepAlivePktNum;
    }

    public void setKeepAlivePktNum(int keepAlivePktNum) {
        this.keepAlivePktNum = keepAlivePktNum;
    }

    /**
     * The three threshold fields are independent ints; nothing orders or bounds them against one
     * another.
     */
    public int getOnBedThreshold() {
        return onBedThreshold;
    }

    public void setOnBedThreshold(int onBedThreshold) {
        this.onBedThreshold = onBedThreshold;
    }

    public int getBodyMoveThreshold() {
        return bodyMoveThreshold;
    }

    public void setBodyMoveThreshold(int bodyMoveThreshold) {
        this.bodyMoveThreshold = bodyMoveThreshold;
    }

    public int getTurnOverThreshold() {
        return turnOverThreshold;
    }

    public void setTurnOverThreshold(int turnOverThreshold) {
        this.turnOverThreshold = turnOverThreshold;
    }
}
