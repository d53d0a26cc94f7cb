// Stand-in for the Baidu map SDK's MapStatusUpdate (com.baidu.mapapi.map): a change of the map's
// centre and/or zoom; what it leaves unset is kept from the map's current status.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatusUpdate {

    private final LatLng target;
    private final Float zoom;

    MapStatusUpdate(LatLng target, Float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    MapStatus applyTo(MapStatus current) {
        return new MapStatus(target != null ? target : current.target,
                zoom != null ? zoom : current.zoom);
    }
}
