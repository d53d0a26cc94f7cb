// Stand-in for the Baidu location SDK's BDLocation (com.baidu.location): one location report.
// The location type says how it was found, or why there is none.
package com.baidu.location;

public class BDLocation {

    /** A satellite (GPS) fix. */
    public static final int TypeGpsLocation = 61;
    /** No fix could be made with the options given (e.g. GPS asked for a GPS fix but GPS is off). */
    public static final int TypeCriteriaException = 62;
    /** No fix: the network (and location server) cannot be reached. */
    public static final int TypeNetWorkException = 63;
    /** A fix from the device's offline data. */
    public static final int TypeOffLineLocation = 66;
    /** A fix from the location server (cell / Wi-Fi). */
    public static final int TypeNetWorkLocation = 161;

    private final int locType;
    private final double latitude;
    private final double longitude;
    private final String time;

    BDLocation(int locType, double latitude, double longitude, String time) {
        this.locType = locType;
        this.latitude = latitude;
        this.longitude = longitude;
        this.time = time;
    }

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** When the report was made, "yyyy-MM-dd HH:mm:ss". */
    public String getTime() {
        return time;
    }
}
