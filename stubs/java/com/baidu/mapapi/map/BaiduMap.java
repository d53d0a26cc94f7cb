// Stand-in for the Baidu map SDK's BaiduMap (com.baidu.mapapi.map), which no registry serves. The
// map renderer is a plain stand-in: BaiduMap keeps the overlays (markers), the info window and
// the map status it is given, and the MapView shows markers and the info window as views placed
// by a simple projection (no map tiles, so the map type changes nothing). Callbacks arrive on the
// main thread, as with the real renderer:
// - OnMapLoadedCallback once the MapView is attached to a window (the map is "loaded");
// - OnMapStatusChangeListener start/change/finish after setMapStatus or animateMapStatus, posted
//   to the main looper (an animation ends after the call returns, so a listener set right after
//   the call still hears the finish);
// - OnMarkerClickListener when a marker's view is clicked; OnMarkerDragListener when a draggable
//   marker's view is dragged (touch down, move, up).
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;

    static final float DEFAULT_ZOOM = 12f;

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);

        void onMarkerDragStart(Marker marker);
    }

    private final MapView mapView;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private InfoWindow infoWindow;
    private MapStatus status = new MapStatus(new LatLng(0, 0), DEFAULT_ZOOM);
    private boolean loaded;

    private OnMapLoadedCallback mapLoadedCallback;
    private OnMapStatusChangeListener mapStatusChangeListener;
    private OnMarkerClickListener markerClickListener;
    private OnMarkerDragListener markerDragListener;

    BaiduMap(MapView mapView) {
        this.mapView = mapView;
    }

    public void setMapType(int mapType) {
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.create(this);
        synchronized (overlays) {
            overlays.add(overlay);
        }
        overlaysChanged();
        return overlay;
    }

    /** The overlays on the map, in the order they were added. */
    public List<Overlay> getOverlays() {
        synchronized (overlays) {
            return new ArrayList<Overlay>(overlays);
        }
    }

    /** Removes every overlay and the info window. */
    public void clear() {
        synchronized (overlays) {
            overlays.clear();
        }
        infoWindow = null;
        overlaysChanged();
    }

    public void showInfoWindow(InfoWindow infoWindow) {
        this.infoWindow = infoWindow;
        overlaysChanged();
    }

    public void hideInfoWindow() {
        this.infoWindow = null;
        overlaysChanged();
    }

    /** The info window shown, or null. */
    public InfoWindow getInfoWindow() {
        return infoWindow;
    }

    public MapStatus getMapStatus() {
        return status;
    }

    public void setMapStatus(MapStatusUpdate update) {
        changeStatus(update);
    }

    public void animateMapStatus(MapStatusUpdate update) {
        changeStatus(update);
    }

    private void changeStatus(MapStatusUpdate update) {
        final MapStatus from = status;
        final MapStatus to = update.applyTo(from);
        status = to;
        overlaysChanged();
        main.post(new Runnable() {
            @Override
            public void run() {
                OnMapStatusChangeListener l = mapStatusChangeListener;
                if (l != null) {
                    l.onMapStatusChangeStart(from);
                    l.onMapStatusChange(to);
                    l.onMapStatusChangeFinish(to);
                }
            }
        });
    }

    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        this.mapLoadedCallback = callback;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        this.mapStatusChangeListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        this.markerClickListener = listener;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        this.markerDragListener = listener;
    }

    // ---- called by MapView and Marker ----

    void overlaysChanged() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            mapView.showOverlays();
        } else {
            main.post(new Runnable() {
                @Override
                public void run() {
                    mapView.showOverlays();
                }
            });
        }
    }

    void mapLoaded() {
        if (loaded) {
            return;
        }
        loaded = true;
        if (mapLoadedCallback != null) {
            mapLoadedCallback.onMapLoaded();
        }
    }

    boolean markerClicked(Marker marker) {
        return markerClickListener != null && markerClickListener.onMarkerClick(marker);
    }

    OnMarkerDragListener dragListener() {
        return markerDragListener;
    }
}
