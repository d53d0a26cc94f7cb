/*
 * Holds one care person in a form that three mechanisms share: Jackson builds it from the server
 * reply, xUtils maps it to a row through the @Column fields, and Parcelable lets it be flattened
 * into a Parcel, as Android needs for Intent or Bundle extras. A Parcel carries no field names, so
 * writeToParcel and the Parcel constructor must visit the same fifteen fields in the same order
 * and with the same types. Adding a field means touching the column list, the accessors and both
 * Parcel methods.
 */
package com.yf.qinkeshi.domain;

import android.os.Parcel;
import android.os.Parcelable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * A care person (关注人) of the signed-in user, as the server's getConcernPerson.json lists it
 * (parsed with Jackson) and as it is kept in the local ConcernPerson table, keyed by cid.
 * uid is the owning user and gid the local group ("root" for the top level); the server sends
 * no gid. devId is a JSON text holding the attached devices, [{"devId":..,"devType":..}]
 * (DevIdTypeMap), which callers parse with Gson. Columns are named like the fields, because
 * DBManagerUtil.updateTable adds missing columns by field name and EditCarePersonFragment
 * writes single fields by name.
 */
@Table(name = "ConcernPerson")
public class ConcernPerson implements Parcelable {
    /**
     * The primary key is not generated, so the caller must set cid before saving, and two objects
     * with the same cid map to the same row.
     */
    @Column(name = "cid", isId = true, autoGen = false)
    private String cid;// 关注人Id
    @Column(name = "uid")
    private String uid;// 用户Id
    /**
     * Because the server reply carries no gid, a freshly parsed object has a null gid until the
     * caller sets it.
     */
    @Column(name = "gid")
    private String gid;// 分组Id
    @Column(name = "concernPersonName")
    private String concernPersonName;
    /**
     * Both age and birth are stored, and nothing in this class derives one from the other or keeps
     * them in step.
     */
    @Column(name = "age")
    private int age;
    @Column(name = "birth")
    private long birth;// 出生日期 (ms)
    @Column(name = "gender")
    private int gender;
    @Column(name = "height")
    private int height;// cm
    @Column(name = "weight")
    private int weight;// kg
    @Column(name = "comment")
    private String comment;
    @Column(name = "headPortrait")
    private String headPortrait;// 头像 URL
    @Column(name = "contact")
    private String contact;// 联系人
    @Column(name = "phoneNumber")
    private String phoneNumber;
    @Column(name = "hasVoiceAlarmDev")
    private boolean hasVoiceAlarmDev;
    /**
     * The whole device list sits in one text column, so changing one attached device means
     * rewriting the full JSON array.
     */
    @Column(name = "devId")
    private String devId;// DevIdTypeMap[] as JSON text

    /**
     * Declaring the Parcel constructor removes Java's implicit default constructor, so this one
     * must exist for Jackson and reflective row mapping to create instances.
     */
    public ConcernPerson() {
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public String getConcernPersonName() {
        return concernPersonName;
    }

    public void setConcernPersonName(String concernPersonName) {
        this.concernPersonName = concernPersonName;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public long getBirth() {
        return birth;
    }

    public void setBirth(long birth) {
        this.birth = birth;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getHeadPortrait() {
        return headPortrait;
    }

    public void setHeadPortrait(String headPortrait) {
        this.headPortrait = headPortrait;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public boolean getHasVoiceAlarmDev() {
        return hasVoiceAlarmDev;
    }

    public void setHasVoiceAlarmDev(boolean hasVoiceAlarmDev) {
        this.hasVoiceAlarmDev = hasVoiceAlarmDev;
    }

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    /**
     * Returning 0 means the parcel holds no file descriptors, which is true because only strings
     * and numbers are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order must match the Parcel constructor exactly.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null and readString returns null for it, so unset text fields
        // survive the round trip.
        dest.writeString(cid);
        dest.writeString(uid);
        dest.writeString(gid);
        dest.writeString(concernPersonName);
        dest.writeInt(age);
        // birth is the only long; it must be read back with readLong, or every field after it
        // would be read from shifted bytes.
        dest.writeLong(birth);
        dest.writeInt(gender);
        dest.writeInt(height);
        dest.writeInt(weight);
        dest.writeString(comment);
        dest.writeString(headPortrait);
        dest.writeString(contact);
        dest.writeString(phoneNumber);
        // The boolean goes in as one byte, 1 for true and 0 for false, and the constructor
        // reverses this.
        dest.writeByte((byte) (hasVoiceAlarmDev ? 1 : 0));
        dest.writeString(devId);
    }

    /**
     * Reads the fields back in exactly the order writeToParcel wrote them; CREATOR calls it when a
     * parcel is turned back into an object.
     */
    protected ConcernPerson(Parcel in) {
        cid = in.readString();
        uid = in.readString();
        gid = in.readString();
        concernPersonName = in.readString();
        age = in.readInt();
        birth = in.readLong();
        gender = in.readInt();
        height = in.readInt();
        weight = in.readInt();
        comment = in.readString();
        headPortrait = in.readString();
        contact = in.readString();
        phoneNumber = in.readString();
        // Any nonzero byte reads as true, so the 1 written for true comes back as true and 0 comes
        // back as false.
        hasVoiceAlarmDev = in.readByte() != 0;
        devId = in.readString();
    }

    /**
     * Android's unparceling looks up this public static field by the name CREATOR, so the field
     * must keep that name and stay public and static.
     */
    public static final Creator<ConcernPerson> CREATOR = new Creator<ConcernPerson>() {
        @Override
        public ConcernPerson createFromParcel(Parcel source) {
            return new ConcernPerson(source);
        }

        @Override
        public ConcernPerson[] newArray(int size) {
            // Returns an array of the requested size filled with nulls, which typed-array reads
            // then fill one element at a time.
            return new ConcernPerson[size];
        }
    };

    @Override
    public String toString() {
        // String concatenation turns null fields into the text null, so an unset cid prints as
        // cid='null', and devId prints as its raw JSON text.
        return "ConcernPerson{" +
                "cid='" + cid + '\'' +
                ", uid='" + uid + '\'' +
                ", gid='" + gid + '\'' +
                ", concernPersonName='" + concernPersonName + '\'' +
                ", age=" + age +
                ", birth=" + birth +
                ", gender=" + gender +
                ", height=" + height +
                ", weight=" + weight +
                ", headPortrait='" + headPortrait + '\'' +
                ", contact='" + contact + '\'' +
                ", phoneNumber='" + phoneNumber + '\'' +
                ", hasVoiceAlarmDev=" + hasVoiceAlarmDev +
                ", devId='" + devId + '\'' +
                '}';
    }
}
