// Stand-in for the Baidu location SDK's LocationClientOption (com.baidu.location).
package com.baidu.location;

public class LocationClientOption {

    String coorType = "gcj02";
    boolean openGps;

    /** Coordinate system of the reports ("gcj02" by default, "bd09ll", ...). */
    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }
}
