/*
 * Describes one device in three roles: a row of the xUtils table DeviceInfo, a Parcelable passed
 * between Android components, and an item sorted by compareTo. devId is the table id and the only
 * field that equals and hashCode read. uid is stored in the table but not written to the parcel,
 * so an unparcelled copy has uid null.
 */
package com.yf.qinkeshi.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.Collator;
import java.util.Locale;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "DeviceInfo")
public class DeviceInfo implements Parcelable ,Comparable<DeviceInfo>{
    /**
     * autoGen is false, so devId is never generated on save and the caller must supply it.
     */
    @Column(name = "devId", isId = true, autoGen = false)
    public String devId;// 设备Id
    @Column(name = "uid")
    public String uid;// 用户Id
    @Column(name = "type")
    public String type;// 设备类型
    @Column(name = "name")
    public String name;// 设备名称
    @Column(name = "mac")
    public byte[] mac;// Mac地址
    @Column(name = "hasHB")
    public int hasHB;
    /**
     * Constructors that omit uid, mac or hasHB leave them at null or 0.
     */
    public DeviceInfo(String devId, String type, String name) {
        this.devId =devId;
        this.type = type;
        this.name = name;

    }

    public DeviceInfo(String devId, String type, String name, byte[] mac) {
        this.devId = devId;
        this.type = type;
        this.name = name;
        this.mac = mac;
    }

    public DeviceInfo(String devId, String type, String name, int hasHB, byte[] mac) {
        this.devId = devId;
        this.type = type;
        this.name = name;
        this.hasHB = hasHB;
        this.mac = mac;
    }
    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }
    public DeviceInfo() {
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

    public int getHasHB() {
        return hasHB;
    }

    public void setHasHB(int hasHB) {
        this.hasHB = hasHB;
    }

    public byte[] getMac() {
        return mac;
    }

    public void setMac(byte[] mac) {
        this.mac = mac;
    }

    /**
     * Writes devId, type, name, mac and hasHB in that order; the private Parcel constructor reads
     * in the same order, and changing one side without the other shifts every later value.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(devId);
        parcel.writeString(type);
        parcel.writeString(name);
        parcel.writeByteArray(mac);
        parcel.writeInt(hasHB);
    }

    public int describeContents() {
        return 0;
    }

    public static final Creator<DeviceInfo> CREATOR = new Creator<DeviceInfo>() {
        public DeviceInfo createFromParcel(Parcel source) {
            return new DeviceInfo(source);
        }

        public DeviceInfo[] newArray(int size) {
            return new DeviceInfo[size];
        }
    };

    private DeviceInfo(Parcel parcel) {
        this.devId = parcel.readString();
        this.type = parcel.readString();
        this.name = parcel.readString();
        this.mac = parcel.createByteArray();
        this.hasHB = parcel.readInt();
    }

    /**
     * Equality looks only at devId, so two records for the same device with different names count
     * as equal and collapse into one entry in a HashSet.
     */
    @Override
    public boolean equals(Object o) {
        DeviceInfo deviceInfo1= ( DeviceInfo)o;
        if(deviceInfo1!=null){
            return devId.equals(deviceInfo1.devId);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return devId.hashCode();
    }
    /**
     * Orders by type, then name, then devId, each compared by a China-locale Collator rather than
     * by raw char codes; for example, two devices of equal type and name fall through to devId.
     */
    @Override
    public int compareTo(DeviceInfo deviceInfo1) {
        Collator collator = Collator.getInstance(Locale.CHINA);
        int result =  collator.compare(type, deviceInfo1.type);
        if (result == 0) {
            result = collator.compare(name, deviceInfo1.name);
        }
        if (result == 0) {
            result = collator.compare(devId, deviceInfo1.devId);
        }
        return result;
    }


}
