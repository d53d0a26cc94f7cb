/*
 * Names integer command codes for an electric bed's back, leg, call, talk-back and up and down
 * controls; the class has no fields or methods.
 */
package com.yf.qinkeshi.domain;

public class ElectricBed {

    public static final int CONTROL_UP_BACK = 3;
    public static final int CONTROL_DOWN_BACK = 11;
    public static final int CONTROL_UP_LEG = 12;
    public static final int CONTROL_DOWN_LEG = 13;
    public static final int CONTROL_CALL = 13;//呼叫
    public static final int CONTROL_TALK_BACK = 14;//对讲

    public static final int CONTROL_UP = 21;
    public static final int CONTROL_DOWN = 22;
}
