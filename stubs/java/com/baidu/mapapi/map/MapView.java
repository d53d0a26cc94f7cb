// Stand-in for the Baidu map SDK's MapView (com.baidu.mapapi.map), which no registry serves: a
// plain view (a FrameLayout) holding a BaiduMap. There are no map tiles; the markers and the info
// window of the map are shown as child views, placed by a plain projection around the map status
// (centre in the middle, 256 * 2^zoom pixels for 360 degrees), a marker's picture standing on its
// position. Clicking a marker's view reports it to the map's OnMarkerClickListener; dragging a
// draggable marker moves it and reports to the OnMarkerDragListener. The map counts as loaded once
// the view is attached to a window. SDKInitializer.initialize must have been called first.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MapView extends FrameLayout {

    private final BaiduMap map;
    private final Map<Marker, ImageView> markerViews = new HashMap<Marker, ImageView>();
    private View infoWindowView;
    private boolean destroyed;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (!SDKInitializer.isInitialized()) {
            throw new IllegalStateException("SDKInitializer.initialize must be called before a MapView is made");
        }
        map = new BaiduMap(this);
    }

    public BaiduMap getMap() {
        return map;
    }

    /**
     * This stub does nothing here; the real MapView resumes its map rendering.
     */
    public void onResume() {
    }

    /**
     * This stub does nothing here; the real MapView pauses its map rendering.
     */
    public void onPause() {
    }

    public void onDestroy() {
        destroyed = true;
        removeAllViews();
        markerViews.clear();
        infoWindowView = null;
    }

    /** Where the zoom controls go (the stand-in draws no zoom controls). */
    public void setZoomControlsPosition(Point point) {
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed) {
                    map.mapLoaded();
                }
            }
        });
    }

    /** Brings the child views in line with the map's markers and info window. */
    void showOverlays() {
        if (destroyed) {
            return;
        }
        List<Marker> markers = new ArrayList<Marker>();
        for (Overlay overlay : map.getOverlays()) {
            if (overlay instanceof Marker) {
                markers.add((Marker) overlay);
            }
        }
        for (Marker gone : new ArrayList<Marker>(markerViews.keySet())) {
            if (!markers.contains(gone)) {
                removeView(markerViews.remove(gone));
            }
        }
        for (Marker marker : markers) {
            if (!markerViews.containsKey(marker)) {
                ImageView view = new ImageView(getContext());
                view.setImageResource(marker.getIcon().getResourceId());
                hookUp(view, marker);
                addView(view, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                markerViews.put(marker, view);
            }
        }
        InfoWindow window = map.getInfoWindow();
        View windowView = window == null ? null : window.view;
        if (infoWindowView != windowView) {
            if (infoWindowView != null) {
                removeView(infoWindowView);
            }
            if (windowView != null) {
                if (windowView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) windowView.getParent()).removeView(windowView);
                }
                addView(windowView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            infoWindowView = windowView;
        }
        requestLayout();
        invalidate();
    }

    private void hookUp(final ImageView view, final Marker marker) {
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                map.markerClicked(marker);
            }
        });
        if (!marker.isDraggable()) {
            return;
        }
        final int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        view.setOnTouchListener(new OnTouchListener() {
            float downX;
            float downY;
            float[] anchorAtDown;
            boolean dragging;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                BaiduMap.OnMarkerDragListener l = map.dragListener();
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getRawX();
                        downY = event.getRawY();
                        anchorAtDown = toScreen(marker.getPosition());
                        dragging = false;
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        float dx = event.getRawX() - downX;
                        float dy = event.getRawY() - downY;
                        // In this stub a drag starts once the finger moves past the touch slop,
                        // with no long press first, while the real map starts a marker drag with a
                        // long press.
                        if (!dragging && Math.hypot(dx, dy) > slop) {
                            dragging = true;
                            if (l != null) {
                                l.onMarkerDragStart(marker);
                            }
                        }
                        if (dragging) {
                            marker.setPosition(fromScreen(anchorAtDown[0] + dx, anchorAtDown[1] + dy));
                            if (l != null) {
                                l.onMarkerDrag(marker);
                            }
                        }
                        return true;
                    case MotionEvent.ACTION_UP:
                        if (dragging) {
                            dragging = false;
                            if (l != null) {
                                l.onMarkerDragEnd(marker);
                            }
                        } else {
                            v.performClick();
                        }
                        return true;
                    case MotionEvent.ACTION_CANCEL:
                        dragging = false;
                        return true;
                    default:
                        return false;
                }
            }
        });
    }

    /**
     * This is a flat projection with the same pixels per degree for latitude and longitude, unlike
     * the Mercator projection of the real map. At zoom 12 it gives 256 * 4096 / 360 ≈ 2912.7
     * pixels per degree.
     */
    private double pixelsPerDegree() {
        return 256.0 * Math.pow(2, map.getMapStatus().zoom) / 360.0;
    }

    /** Position in this view of a point of the map. */
    float[] toScreen(LatLng point) {
        MapStatus status = map.getMapStatus();
        double ppd = pixelsPerDegree();
        float x = (float) (getWidth() / 2.0 + (point.longitude - status.target.longitude) * ppd);
        float y = (float) (getHeight() / 2.0 - (point.latitude - status.target.latitude) * ppd);
        return new float[]{x, y};
    }

    /** Point of the map at a position in this view. */
    LatLng fromScreen(float x, float y) {
        MapStatus status = map.getMapStatus();
        double ppd = pixelsPerDegree();
        return new LatLng(status.target.latitude - (y - getHeight() / 2.0) / ppd,
                status.target.longitude + (x - getWidth() / 2.0) / ppd);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        for (Map.Entry<Marker, ImageView> entry : markerViews.entrySet()) {
            float[] p = toScreen(entry.getKey().getPosition());
            place(entry.getValue(), p[0], p[1]);
        }
        InfoWindow window = map.getInfoWindow();
        if (window != null && infoWindowView == window.view) {
            float[] p = toScreen(window.position);
            place(infoWindowView, p[0], p[1] + window.yOffset);
        }
    }

    /** Lays the view out standing on (x, y), centred across. */
    private static void place(View view, float x, float y) {
        int w = view.getMeasuredWidth();
        int h = view.getMeasuredHeight();
        int l = Math.round(x - w / 2f);
        int t = Math.round(y - h);
        view.layout(l, t, l + w, t + h);
    }
}
