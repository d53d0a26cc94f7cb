/*
 * Does the same job as CallMessage for the CallMessageIntranet table, serving both as an xUtils
 * row and as an Android Parcelable for one call record. It has no phone list or device type, but
 * adds a content text column and an int msgType column. MSG_TYPE_CALL and MSG_TYPE_LOCATION are 1
 * and 2, so a msgType left at its default of 0 matches neither. The uid primary key is supplied by
 * the caller. The parcel methods must keep a shared field order.
 */
package com.yf.qinkeshi.domain.callSystemIntranet;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "CallMessageIntranet")
public class CallMessageIntranet implements Parcelable {
    public static final String UID = "uid";
    public static final String CALL_DEV_ID = "callDevId";
    public static final String CALL_DEV_NAME = "callDevName";
    public static final String RESPONDER_IDENTITY_ID = "responderIdentityId";
    public static final String RESPONDER_IDENTITY_NAME = "responderIdentityName";
    public static final String GW_MAC_LIST = "gwMacList";
    public static final String STATE = "state";
    public static final String CALL_DEV_MAC = "callDevMac";
    public static final String TIME_STAMP = "timestamp";


    /**
     * State and operation codes with the same numbers as CallMessage's, so a state value copied
     * between the two classes keeps its meaning.
     */
    public static final byte NEW_CALL_MSG = 0;
    public static final byte CALL_MSG_HANDLED = 1;
    public static final byte CALL_MSG_SUSPEND = 3;
    public static final byte BIND_NEW_CALLER = 4;
    public static final byte UNBIND_CALLER = 3;
    public static final byte NEW_BIND_CALLERID = 6;
    public static final byte UNBIND_ALL_CALLER = 2;
    public static final byte CALL_MSG_RECEIVED = 8;

    public static final String MSG_TYPE = "msgType";
    public static final byte MSG_TYPE_CALL = 1;
    public static final byte MSG_TYPE_LOCATION = 2;

    public static final String CONTENT = "content";


    /**
     * Primary key that xUtils does not generate, so it must be set before saving; records with
     * equal uid share one row.
     */
    @Column(name = UID, isId = true, autoGen = false)
    private String uid;
    @Column(name = CALL_DEV_ID)
    private String callDevId;
    @Column(name = CALL_DEV_NAME)
    private String callDevName;
    @Column(name = RESPONDER_IDENTITY_ID)
    private String responderIdentityId;
    @Column(name = RESPONDER_IDENTITY_NAME)
    private String responderIdentityName;
    /**
     * Not annotated, so it is never written to the table and survives only in memory and in the
     * Parcel.
     */
    private List<String> gwMacList;
    @Column(name = STATE)
    private int state;
    @Column(name = CALL_DEV_MAC)
    private String callDevMac;
    @Column(name = TIME_STAMP)
    private long timestamp;

    @Column(name = CONTENT)
    private String content;

    @Column(name = MSG_TYPE)
    private int msgType;


    public CallMessageIntranet() {
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getCallDevId() {
        return callDevId;
    }

    public void setCallDevId(String callDevId) {
        this.callDevId = callDevId;
    }

    public String getCallDevName() {
        return callDevName;
    }

    public void setCallDevName(String callDevName) {
        this.callDevName = callDevName;
    }

    public List<String> getGwMacList() {
        return gwMacList;
    }

    public void setGwMacList(List<String> gwMacList) {
        this.gwMacList = gwMacList;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getCallDevMac() {
        return callDevMac;
    }

    public void setCallDevMac(String callDevMac) {
        this.callDevMac = callDevMac;
    }

    public String getResponderIdentityId() {
        return responderIdentityId;
    }

    public void setResponderIdentityId(String responderIdentityId) {
        this.responderIdentityId = responderIdentityId;
    }

    public String getResponderIdentityName() {
        return responderIdentityName;
    }

    public void setResponderIdentityName(String responderIdentityName) {
        this.responderIdentityName = responderIdentityName;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.uid);
        dest.writeString(this.callDevId);
        dest.writeString(this.callDevName);
        dest.writeString(this.callDevMac);
        dest.writeStringList(this.gwMacList);
        dest.writeString(this.responderIdentityId);
        dest.writeString(this.responderIdentityName);
        dest.writeLong(this.timestamp);
        dest.writeInt(this.state);
    }

    /**
     * Used only by CREATOR. It reads the same nine fields in the same order, ending with state, so
     * any field added to writeToParcel must be read here at the same position.
     */
    private CallMessageIntranet(Parcel in) {
        this.uid = in.readString();
        this.callDevId = in.readString();
        this.callDevName = in.readString();
        this.callDevMac = in.readString();
        this.gwMacList =  in.createStringArrayList();
        this.responderIdentityId = in.readString();
        this.responderIdentityName = in.readString();
        this.timestamp = in.readLong();
        this.state = in.readInt();
    }

    /**
     * The static field Android looks up by name to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<CallMessageIntranet> CREATOR = new Parcelable.Creator<CallMessageIntranet>() {
        @Override
        public CallMessageIntranet createFromParcel(Parcel source) {
            return new CallMessageIntranet(source);
        }

        @Override
        public CallMessageIntranet[] newArray(int size) {
            return new CallMessageIntranet[size];
        }
    };

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getMsgType() {
        return msgType;
    }

    /**
     * Accepts any int, and nothing here checks it against MSG_TYPE_CALL or MSG_TYPE_LOCATION.
     */
    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }
}
