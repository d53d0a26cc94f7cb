// Stand-in for the Baidu map SDK's BitmapDescriptorFactory (com.baidu.mapapi.map).
package com.baidu.mapapi.map;

public class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
