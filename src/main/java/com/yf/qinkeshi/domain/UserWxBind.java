/*
 * Links a user id to a wx union id, along with a nickname and a flag for whether messages are
 * received.
 */
package com.yf.qinkeshi.domain;

public class UserWxBind {
    private String uid;
    private String wxUnionid;
    private String nickname;
    private boolean isReceiptMsg;

    public UserWxBind() {

    }

    /**
     * Leaves nickname null, so only setNickname fills it.
     */
    public UserWxBind(String uid, String wxUnionid, boolean isReceiptMsg) {
        this.uid = uid;
        this.wxUnionid = wxUnionid;
        this.isReceiptMsg = isReceiptMsg;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getWxUnionid() {
        return wxUnionid;
    }

    public void setWxUnionid(String wxUnionid) {
        this.wxUnionid = wxUnionid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /**
     * The getter and setter follow boolean bean naming, so the property is exposed as receiptMsg,
     * not isReceiptMsg.
     */
    public boolean isReceiptMsg() {
        return isReceiptMsg;
    }

    public void setReceiptMsg(boolean receiptMsg) {
        isReceiptMsg = receiptMsg;
    }
}
