// Stand-in for the Baidu location SDK's LocationClient (com.baidu.location), which no registry
// serves. The location device and server are a plain stand-in: start() makes one location report
// (and requestLocation() another, while started), delivered to the registered BDLocationListeners
// on the main thread after the call returns; stop() ends reporting.
//
// Settings (system properties): "baidu.location.latitude" and "baidu.location.longitude" (degrees,
// taken to be in the coordinate system the option asks for) and "baidu.location.type": "network"
// (default), "gps" or "offline", how the fix was found. Without a latitude and longitude there is
// no fix (offline: the location server cannot be reached): the report has type
// TypeNetWorkException. A "gps" fix with GPS not opened in the option gives TypeCriteriaException.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LocationClient {

    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private volatile boolean started;

    public LocationClient(Context context) {
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public void start() {
        started = true;
        report();
    }

    public void stop() {
        started = false;
    }

    /** Asks for one more report; ignored unless started. */
    public void requestLocation() {
        if (started) {
            report();
        }
    }

    private void report() {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    return;
                }
                BDLocation location = locate();
                List<BDLocationListener> copy;
                synchronized (listeners) {
                    copy = new ArrayList<BDLocationListener>(listeners);
                }
                for (BDLocationListener l : copy) {
                    l.onReceiveLocation(location);
                }
            }
        });
    }

    private BDLocation locate() {
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        String lat = System.getProperty("baidu.location.latitude");
        String lng = System.getProperty("baidu.location.longitude");
        String type = System.getProperty("baidu.location.type", "network");
        if (lat == null || lng == null) {
            return new BDLocation(BDLocation.TypeNetWorkException, Double.MIN_VALUE, Double.MIN_VALUE, time);
        }
        int locType;
        if ("gps".equals(type)) {
            if (!option.openGps) {
                return new BDLocation(BDLocation.TypeCriteriaException, Double.MIN_VALUE, Double.MIN_VALUE, time);
            }
            locType = BDLocation.TypeGpsLocation;
        } else if ("offline".equals(type)) {
            locType = BDLocation.TypeOffLineLocation;
        } else {
            locType = BDLocation.TypeNetWorkLocation;
        }
        return new BDLocation(locType, Double.parseDouble(lat.trim()), Double.parseDouble(lng.trim()),
                time);
    }
}
