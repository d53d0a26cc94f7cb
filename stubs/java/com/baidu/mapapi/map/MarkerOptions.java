// Stand-in for the Baidu map SDK's MarkerOptions (com.baidu.mapapi.map): how a Marker is to be
// drawn. Each setter returns this, as the callers chain them.
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

public class MarkerOptions extends OverlayOptions {

    /** How a marker appears when added. */
    public enum MarkerAnimateType {
        none, grow
    }

    LatLng position;
    BitmapDescriptor icon;
    Bundle extraInfo;
    boolean draggable;
    int period = 20;
    MarkerAnimateType animateType = MarkerAnimateType.none;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions extraInfo(Bundle extraInfo) {
        this.extraInfo = extraInfo;
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        this.draggable = draggable;
        return this;
    }

    /** Drawing order among overlays; the stand-in's marker views stand in the order added. */
    public MarkerOptions zIndex(int zIndex) {
        return this;
    }

    /** Frames between pictures of an animated icon. */
    public MarkerOptions period(int period) {
        this.period = period;
        return this;
    }

    public MarkerOptions animateType(MarkerAnimateType animateType) {
        this.animateType = animateType;
        return this;
    }

    @Override
    Overlay create(BaiduMap map) {
        if (position == null) {
            throw new IllegalStateException("when you add a marker, you must set its position");
        }
        if (icon == null) {
            throw new IllegalStateException("when you add a marker, you must set its icon");
        }
        return new Marker(map, this);
    }
}
