/*
 * Carries one device's upgrade state, version strings and progress, and crosses Android components
 * as a Parcelable. Every field is public and also has a getter and setter, so either route reads
 * the same value. The fields written by writeToParcel are read back in the same order by the
 * protected Parcel constructor, which CREATOR calls.
 */
package com.yf.qinkeshi.domain;

import android.os.Parcel;
import android.os.Parcelable;

public class DeviceUpgradeStatus implements Parcelable{

    /**
     * Status codes are strings, so a check against upgradeStatus must use equals rather than ==.
     */
    public static final String DEV_NO_UPGRADABLE = "0";//无需升级
    public static final String DEV_UPGRADABLE = "1";//需要升级
    public static final String DEV_OFFLINE = "2";//设备不在线

    public String devId;
    public String type;
    public String name;
    public String upgradeStatus; //2：设备不在线 1：设备在线（需要升级） 0：设备在线（无需升级）
    public String currSoftVers;
    public String latestSoftVers;
    /**
     * No range is enforced, so any int, negative included, is kept as given.
     */
    public int progressNum; //升级进度

    /**
     * The only public constructor takes all seven values in declaration order; there is no no-arg
     * constructor.
     */
    public DeviceUpgradeStatus(String devId, String type, String name, String upgradeStatus, String currSoftVers, String latestSoftVers, int progressNum) {
        this.devId = devId;
        this.type = type;
        this.name = name;
        this.upgradeStatus = upgradeStatus;
        this.currSoftVers = currSoftVers;
        this.latestSoftVers = latestSoftVers;
        this.progressNum = progressNum;
    }

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUpgradeStatus() {
        return upgradeStatus;
    }

    public void setUpgradeStatus(String upgradeStatus) {
        this.upgradeStatus = upgradeStatus;
    }

    public String getCurrSoftVers() {
        return currSoftVers;
    }

    public void setCurrSoftVers(String currSoftVers) {
        this.currSoftVers = currSoftVers;
    }

    public String getLatestSoftVers() {
        return latestSoftVers;
    }

    public void setLatestSoftVers(String latestSoftVers) {
        this.latestSoftVers = latestSoftVers;
    }

    public int getProgressNum() {
        return progressNum;
    }

    public void setProgressNum(int progressNum) {
        this.progressNum = progressNum;
    }

    protected DeviceUpgradeStatus(Parcel in) {
        this.devId = in.readString();
        this.type = in.readString();
        this.name = in.readString();
        this.upgradeStatus = in.readString();
        this.currSoftVers = in.readString();
        this.latestSoftVers = in.readString();
        this.progressNum = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Order must mirror the Parcel constructor: six strings, devId through latestSoftVers, then
     * progressNum as an int; a mismatch silently assigns values to the wrong fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.devId);
        dest.writeString(this.type);
        dest.writeString(this.name);
        dest.writeString(this.upgradeStatus);
        dest.writeString(this.currSoftVers);
        dest.writeString(this.latestSoftVers);
        dest.writeInt(this.progressNum);
    }

    /**
     * CREATOR is the static field Android looks up to rebuild instances; newArray only allocates
     * an array of nulls.
     */
    public static final Creator<DeviceUpgradeStatus> CREATOR = new Creator<DeviceUpgradeStatus>() {
        @Override
        public DeviceUpgradeStatus createFromParcel(Parcel source) {
            return new DeviceUpgradeStatus(source);
        }

        @Override
        public DeviceUpgradeStatus[] newArray(int size) {
            return new DeviceUpgradeStatus[size];
        }
    };
}
