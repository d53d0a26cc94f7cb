package com.yf.qinkeshi.domain;

/**
 * Counts of call messages waiting on the call screen: the messages of the device shown first and
 * the messages of all the other devices. One instance is shared by the cloud and intranet call
 * screens.
 */
public class AlertorCallMsgNumber {
    private int firstCallMsgCount;
    private int totalCallMsgCount;

    private static AlertorCallMsgNumber _alertorCallMsgNumber;

    private AlertorCallMsgNumber() {
    }

    public static synchronized AlertorCallMsgNumber getAlertorCallMsgNumber() {
        if (_alertorCallMsgNumber == null) {
            _alertorCallMsgNumber = new AlertorCallMsgNumber();
        }
        return _alertorCallMsgNumber;
    }

    public int getFirstCallMsgCount() {
        return firstCallMsgCount;
    }

    public void setFirstCallMsgCount(int firstCallMsgCount) {
        this.firstCallMsgCount = firstCallMsgCount;
    }

    public int getTotalCallMsgCount() {
        return totalCallMsgCount;
    }

    public void setTotalCallMsgCount(int totalCallMsgCount) {
        this.totalCallMsgCount = totalCallMsgCount;
    }
}
