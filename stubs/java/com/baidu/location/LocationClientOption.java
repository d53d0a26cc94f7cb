// Stand-in for the Baidu location SDK's LocationClientOption (com.baidu.location).
package com.baidu.location;

public class LocationClientOption {

    boolean openGps;

    /**
     * Coordinate system of the reports ("gcj02" by default, "bd09ll", ...): the stand-in's
     * coordinates are taken to be in it already.
     */
    public void setCoorType(String coorType) {
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }
}
