package com.yf.qinkeshi.domain;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Who is on a voice-gateway call: the care person (id, name, age, gender, portrait URL) and the
 * gateway device (type and id). It arrives as the JSON extra of a VG-call push (Gson) or is made
 * from a care person to call out, and is handed to the call screens as a Parcelable.
 */
public class VGCallInfo implements Parcelable {
    private String cpId;
    private String cpName;
    private int age;
    private int gender;
    private String headPortrait;
    private String devType;
    private String devId;

    public VGCallInfo() {
    }

    public VGCallInfo(String cpId, String cpName, int age, int gender, String headPortrait,
                      String devType, String devId) {
        this.cpId = cpId;
        this.cpName = cpName;
        this.age = age;
        this.gender = gender;
        this.headPortrait = headPortrait;
        this.devType = devType;
        this.devId = devId;
    }

    public String getCpId() {
        return cpId;
    }

    public void setCpId(String cpId) {
        this.cpId = cpId;
    }

    public String getCpName() {
        return cpName;
    }

    public void setCpName(String cpName) {
        this.cpName = cpName;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getHeadPortrait() {
        return headPortrait;
    }

    public void setHeadPortrait(String headPortrait) {
        this.headPortrait = headPortrait;
    }

    public String getDevType() {
        return devType;
    }

    public void setDevType(String devType) {
        this.devType = devType;
    }

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order must match the Parcel constructor exactly.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cpId);
        dest.writeString(cpName);
        dest.writeInt(age);
        dest.writeInt(gender);
        dest.writeString(headPortrait);
        dest.writeString(devType);
        dest.writeString(devId);
    }

    protected VGCallInfo(Parcel in) {
        cpId = in.readString();
        cpName = in.readString();
        age = in.readInt();
        gender = in.readInt();
        headPortrait = in.readString();
        devType = in.readString();
        devId = in.readString();
    }

    public static final Creator<VGCallInfo> CREATOR = new Creator<VGCallInfo>() {
        @Override
        public VGCallInfo createFromParcel(Parcel source) {
            return new VGCallInfo(source);
        }

        @Override
        public VGCallInfo[] newArray(int size) {
            return new VGCallInfo[size];
        }
    };
}
