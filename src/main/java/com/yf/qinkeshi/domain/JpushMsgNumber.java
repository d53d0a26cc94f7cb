/*
 * Process-wide holder for two message counters, created lazily by the first getJpushMsgNumber
 * call; the synchronized getter ensures only one instance is built, and both counts start at 0.
 * The private constructor blocks any other way of creating an instance.
 */
package com.yf.qinkeshi.domain;

public class JpushMsgNumber {
    private int centerMsgCount;
    private int alarmMsgCount;

    private static JpushMsgNumber _jpushMsgNumber;
    private JpushMsgNumber(){}

    public static synchronized  JpushMsgNumber getJpushMsgNumber(){
        if(_jpushMsgNumber == null){
            _jpushMsgNumber = new JpushMsgNumber();
        }
        return _jpushMsgNumber;
    }

    public int getCenterMsgCount() {
        return centerMsgCount;
    }

    public void setCenterMsgCount(int centerMsgCount) {
        this.centerMsgCount = centerMsgCount;
    }

    public int getAlarmMsgCount() {
        return alarmMsgCount;
    }

    public void setAlarmMsgCount(int alarmMsgCount) {
        this.alarmMsgCount = alarmMsgCount;
    }
}
