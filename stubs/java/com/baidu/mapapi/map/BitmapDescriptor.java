// Stand-in for the Baidu map SDK's BitmapDescriptor (com.baidu.mapapi.map): the picture of a
// marker, here the app drawable it was made from.
package com.baidu.mapapi.map;

public class BitmapDescriptor {

    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }
}
