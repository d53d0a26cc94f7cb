/*
 * A database row in the CallMsgOperatorRecordIntranet table. It pairs a byte operation code with
 * one string column of call message ids, keyed by a uid that the caller sets because xUtils does
 * not generate it.
 */
package com.yf.qinkeshi.domain.callSystemIntranet;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "CallMsgOperatorRecordIntranet")
public class CallMsgOperatorRecordIntranet {
    @Column(name = "uid", isId = true, autoGen = false)
    private String uid;
    @Column(name = "operator")
    private byte operator;
    @Column(name = "callMsgIds")
    private String callMsgIds;

    public byte getOperator() {
        return operator;
    }

    public void setOperator(byte operator) {
        this.operator = operator;
    }

    public String getCallMsgIds() {
        return callMsgIds;
    }

    public void setCallMsgIds(String callMsgIds) {
        this.callMsgIds = callMsgIds;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
