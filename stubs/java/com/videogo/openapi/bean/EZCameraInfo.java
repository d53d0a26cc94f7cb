// Stand-in for the EZVIZ SDK's EZCameraInfo (com.videogo.openapi.bean): one camera (channel) of a
// device, as the camera cloud describes it. Parcelable, as the app puts it in a Bundle.
package com.videogo.openapi.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class EZCameraInfo implements Parcelable {

    private final String deviceSerial;
    private final int cameraNo;

    public EZCameraInfo(String deviceSerial, int cameraNo) {
        this.deviceSerial = deviceSerial;
        this.cameraNo = cameraNo;
    }

    public String getDeviceSerial() {
        return deviceSerial;
    }

    public int getCameraNo() {
        return cameraNo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(deviceSerial);
        dest.writeInt(cameraNo);
    }

    public static final Creator<EZCameraInfo> CREATOR = new Creator<EZCameraInfo>() {
        @Override
        public EZCameraInfo createFromParcel(Parcel in) {
            return new EZCameraInfo(in.readString(), in.readInt());
        }

        @Override
        public EZCameraInfo[] newArray(int size) {
            return new EZCameraInfo[size];
        }
    };
}
