// Stand-in for the EZVIZ SDK's EZDeviceInfo (com.videogo.openapi.bean): a device of the account,
// as the camera cloud describes it, with its cameras. Parcelable, as the app puts it in a Bundle.
package com.videogo.openapi.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Carries a device's serial, name, status and cameras; writeToParcel and CREATOR must keep the
 * same field order, and reading rebuilds the cameras into a new ArrayList through
 * EZCameraInfo.CREATOR.
 */
public class EZDeviceInfo implements Parcelable {

    /** getStatus(): connected to the cloud. */
    public static final int STATUS_ONLINE = 1;
    /** getStatus(): not connected. */
    public static final int STATUS_OFFLINE = 2;

    private final String deviceSerial;
    private final String deviceName;
    private final int status;
    private final List<EZCameraInfo> cameraInfoList;

    public EZDeviceInfo(String deviceSerial, String deviceName, int status, List<EZCameraInfo> cameraInfoList) {
        this.deviceSerial = deviceSerial;
        this.deviceName = deviceName;
        this.status = status;
        this.cameraInfoList = cameraInfoList;
    }

    public String getDeviceSerial() {
        return deviceSerial;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public int getStatus() {
        return status;
    }

    public List<EZCameraInfo> getCameraInfoList() {
        return cameraInfoList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(deviceSerial);
        dest.writeString(deviceName);
        dest.writeInt(status);
        dest.writeTypedList(cameraInfoList);
    }

    public static final Creator<EZDeviceInfo> CREATOR = new Creator<EZDeviceInfo>() {
        @Override
        public EZDeviceInfo createFromParcel(Parcel in) {
            String serial = in.readString();
            String name = in.readString();
            int status = in.readInt();
            List<EZCameraInfo> cameras = new ArrayList<EZCameraInfo>();
            in.readTypedList(cameras, EZCameraInfo.CREATOR);
            return new EZDeviceInfo(serial, name, status, cameras);
        }

        @Override
        public EZDeviceInfo[] newArray(int size) {
            return new EZDeviceInfo[size];
        }
    };
}
