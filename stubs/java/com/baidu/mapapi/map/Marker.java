// Stand-in for the Baidu map SDK's Marker (com.baidu.mapapi.map): a picture at a position on the
// map. The stand-in renderer shows it as a view in the MapView (see MapView).
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {

    private volatile LatLng position;
    private final BitmapDescriptor icon;
    private final Bundle extraInfo;
    private final boolean draggable;

    Marker(BaiduMap map, MarkerOptions options) {
        super(map);
        this.position = options.position;
        this.icon = options.icon;
        this.extraInfo = options.extraInfo;
        this.draggable = options.draggable;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        map.overlaysChanged();
    }

    public Bundle getExtraInfo() {
        return extraInfo;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public boolean isDraggable() {
        return draggable;
    }
}
