/*
 * Links one physical key, by int keyCode, to the callee it calls, given by calleeName and
 * calleeId.
 */
package com.yf.qinkeshi.domain;

public class DevKeyConfig {

    /**
     * Key and operation constants are strings while keyCode is an int, so matching a key against
     * them needs a conversion, for example String.valueOf(keyCode) to get "1".
     */
    public static final String KEY_LEFT_CALL_USER = "1";
    public static final String KEY_MIDDLE_CALL_USER = "2";
    public static final String KEY_RIGHT_CALL_USER = "3";
    public static final String  OPT_BINDING= "binding";
    public static final String OPT_UNBUNDLING = "unbundling";

    private int keyCode;
    private String calleeName;
    private String calleeId;

    public int getKeyCode() {
        return keyCode;
    }

    public void setKeyCode(int keyCode) {
        this.keyCode = keyCode;
    }

    public String getCalleeName() {
        return calleeName;
    }

    public void setCalleeName(String calleeName) {
        this.calleeName = calleeName;
    }

    public String getCalleeId() {
        return calleeId;
    }

    public void setCalleeId(String calleeId) {
        this.calleeId = calleeId;
    }
}
