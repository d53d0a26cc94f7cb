/*
 * Describes one media file entry by name, size, duration, start time, type and two paths, and can
 * be passed through an Android Parcel. The strings keep the formats given in the field comments,
 * and nothing here parses or checks them.
 */
package com.yf.qinkeshi.domain;

import android.os.Parcel;
import android.os.Parcelable;

public class MediaFileInfo implements Parcelable {
    public String fileName;
    public int size;           //album文件总大小(字节)，若为分段文件而非album则值为0
    public String duration;    //文件长度，格式为: 00:00:00
    public String startTime;    //对应人体感应的开始时间，格式为: yyyyMMddHHmmss
    public String type;        //文件类型: album，0：img（图片），1：mkv(视频)，2：mp3（音频）
    public String thumPath;     //缩略图的相对路径(单个)
    public String origPath;     //文件路径(vod)
    public MediaFileInfo() {
    }

    /**
     * Copies all seven arguments unchanged; the no-argument constructor leaves the strings null
     * and size at 0, and by the size field's comment a size of 0 also reads as a segment file.
     */
    public MediaFileInfo(String fileName, int size, String duration, String startTime, String type, String thumPath, String origPath) {
        this.fileName = fileName;
        this.size = size;
        this.duration = duration;
        this.startTime = startTime;
        this.type = type;
        this.thumPath = thumPath;
        this.origPath = origPath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getThumPath() {
        return thumPath;
    }

    public void setThumPath(String thumPath) {
        this.thumPath = thumPath;
    }

    public String getOrigPath() {
        return origPath;
    }

    public void setOrigPath(String origPath) {
        this.origPath = origPath;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This order is the contract with the private Parcel constructor: fileName, size, duration,
     * startTime, type, thumPath, then origPath. Adding a field means adding it at the same
     * position in both places.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.fileName);
        dest.writeInt(this.size);
        dest.writeString(this.duration);
        dest.writeString(this.startTime);
        dest.writeString(this.type);
        dest.writeString(this.thumPath);
        dest.writeString(this.origPath);
    }

    /**
     * Reads each value back in writeToParcel's order; for example, a size written as 2048 comes
     * back as 2048 only because it is the second item read, right after fileName.
     */
    private MediaFileInfo(Parcel in) {
        this.fileName = in.readString();
        this.size = in.readInt();
        this.duration = in.readString();
        this.startTime = in.readString();
        this.type = in.readString();
        this.thumPath = in.readString();
        this.origPath = in.readString();
    }

    /**
     * CREATOR is the static factory Android looks up to rebuild a MediaFileInfo, or an array of
     * them, from a parcel, so its name and modifiers must stay as they are.
     */
    public static final Creator<MediaFileInfo> CREATOR = new Creator<MediaFileInfo>() {
        public MediaFileInfo createFromParcel(Parcel source) {
            return new MediaFileInfo(source);
        }

        public MediaFileInfo[] newArray(int size) {
            return new MediaFileInfo[size];
        }
    };
}
