/*
 * Holds one call record as both an xUtils database row in the CallMessage table and an Android
 * Parcelable, so the same object can be saved locally and passed between components. The string
 * constants name the table's columns, and the annotated fields reuse them. The byte constants are
 * message-state and binding codes, and the int constants are device type codes. The uid primary
 * key is set by the caller, not generated. writeToParcel and the private Parcel constructor must
 * handle the fields in exactly the same order.
 */
package com.yf.qinkeshi.domain.callSystem;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "CallMessage")
public class CallMessage implements Parcelable {
    public static final String UID = "uid";
    public static final String CALL_DEV_ID = "callDevId";
    public static final String CALL_DEV_NAME = "callDevName";
    public static final String RESPONDER_IDENTITY_ID = "responderIdentityId";
    public static final String RESPONDER_IDENTITY_NAME = "responderIdentityName";
    public static final String GW_MAC_LIST = "gwMacList";
    public static final String STATE = "state";
    public static final String CALL_DEV_MAC = "callDevMac";
    public static final String TIME_STAMP = "timestamp";
    public static final String PHONE_NUMBER_LIST = "phoneNumList";
    public static final String CALL_DEV_TYPE = "callDevType";

    /**
     * Byte-sized state and operation codes; NEW_CALL_MSG is 0, which is also the value an int
     * state field holds before anything sets it.
     */
    public static final byte  NEW_CALL_MSG = 0;
    public static final byte CALL_MSG_HANDLED = 1;
    public static final byte CALL_MSG_SUSPEND = 3;
    public static final byte BIND_NEW_CALLER = 4;
    public static final byte UNBIND_CALLER = 3;
    public static final byte NEW_BIND_CALLERID = 6;
    public static final byte UNBIND_ALL_CALLER = 2;
    public static final byte CALL_MSG_RECEIVED = 8;

    /**
     * Device type codes numbered 1 through 7; none of them is 0, so an int field left at its
     * default matches no type.
     */
    public static final int Caller = 1;
    public static final int Smoke = 2;
    public static final int GasDetection = 3;
    public static final int Magnetometer = 4;
    // 活动检测
    public static final int  ActivityDetection = 5;
    public static final int  RetentionDetection = 6;
    public static final int  WaterLeakageDetection = 7;


    /**
     * With isId true and autoGen false, xUtils uses uid as the primary key without generating it,
     * so uid must be set before saving, and two messages with the same uid map to the same row.
     */
    @Column(name = UID, isId = true, autoGen = false)
    private  String uid;
    @Column(name = CALL_DEV_ID)
    private String callDevId;
    @Column(name = CALL_DEV_NAME)
    private String callDevName;
    @Column(name = RESPONDER_IDENTITY_ID)
    private String responderIdentityId;
    @Column(name = RESPONDER_IDENTITY_NAME)
    private String responderIdentityName;
    private List<String> gwMacList;
    @Column(name = STATE)
    private int state;
    @Column(name = CALL_DEV_MAC)
    private String callDevMac;
    @Column(name = TIME_STAMP)
    private long timestamp;
    @Column(name = PHONE_NUMBER_LIST)
    private List<String> phoneNumList;

    @Column(name = CALL_DEV_TYPE)
    private int  callDevType;

    public CallMessage() {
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

    public List<String> getPhoneNumList() {
        return phoneNumList;
    }

    public void setPhoneNumList(List<String> phoneNumList) {
        this.phoneNumList = phoneNumList;
    }

    public void setCallDevType(int callDevType) {
        this.callDevType = callDevType;
    }

    public int getCallDevType() {
        return callDevType;
    }

    /**
     * Prints every field, including both lists via their own toString, which makes it usable for
     * logging the full record.
     */
    @Override
    public String toString() {
        return "CallMessage{" +
                "uid='" + uid + '\'' +
                ", callDevId='" + callDevId + '\'' +
                ", callDevName='" + callDevName + '\'' +
                ", callDevMac='" + callDevMac + '\'' +
                ", gwMacList=" + gwMacList +
                ", responderIdentityId='" + responderIdentityId + '\'' +
                ", responderIdentityName='" + responderIdentityName + '\'' +
                ", timestamp=" + timestamp +
                ", state=" + state +
                ", phoneNumList=" + phoneNumList +
                ", callDevType=" + callDevType +
                '}';
    }

    /**
     * Returns 0 because none of the fields holds a file descriptor.
     */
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
        dest.writeStringList(this.phoneNumList);
        dest.writeInt(this.callDevType);
    }

    /**
     * Used only by CREATOR, and reads in the same order writeToParcel writes. For example, after
     * uid and the three device strings comes gwMacList, then the responder fields, timestamp,
     * state, phoneNumList and finally callDevType.
     */
    private CallMessage(Parcel in) {
        this.uid = in.readString();
        this.callDevId = in.readString();
        this.callDevName = in.readString();
        this.callDevMac = in.readString();
        this.gwMacList = in.createStringArrayList();
        this.responderIdentityId = in.readString();
        this.responderIdentityName = in.readString();
        this.timestamp = in.readLong();
        this.state = in.readInt();
        this.phoneNumList = in.createStringArrayList();
        this.callDevType = in.readInt();
    }

    /**
     * Android looks up this static field by the name CREATOR to rebuild instances; newArray
     * returns an array whose slots are all null.
     */
    public static final Parcelable.Creator<CallMessage> CREATOR = new Parcelable.Creator<CallMessage>() {
        @Override
        public CallMessage createFromParcel(Parcel source) {
            return new CallMessage(source);
        }

        @Override
        public CallMessage[] newArray(int size) {
            return new CallMessage[size];
        }
    };
}
