// Stand-in for the Baidu search SDK's GeoCoder (com.baidu.mapapi.search.geocode), which no
// registry serves. The geocoding server is a plain stand-in: reverseGeoCode answers through the
// listener on the main thread, posted after the call returns (the app sets the listener after
// asking), with the address of the nearest known place within 0.01 degree of the position.
//
// Setting: system property "baidu.geocoder.places", the places the server knows, separated by ';',
// each "latitude,longitude,province,city,district,street,streetNumber" (e.g.
// "39.9,116.4,P,C,D,S,1"). A position with no known place near it (or no setting: offline, the
// server cannot be reached) gets a result with error RESULT_NOT_FOUND and no address.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

public class GeoCoder {

    private static final double NEAR_DEGREES = 0.01;

    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile OnGetGeoCoderResultListener listener;
    private volatile boolean destroyed;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        if (option == null || option.location == null) {
            return false;
        }
        final LatLng location = option.location;
        main.post(new Runnable() {
            @Override
            public void run() {
                OnGetGeoCoderResultListener l = listener;
                if (l != null && !destroyed) {
                    l.onGetReverseGeoCodeResult(new ReverseGeoCodeResult(location, nearestPlace(location)));
                }
            }
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
    }

    private static ReverseGeoCodeResult.AddressComponent nearestPlace(LatLng location) {
        String places = System.getProperty("baidu.geocoder.places");
        if (places == null) {
            return null;
        }
        ReverseGeoCodeResult.AddressComponent best = null;
        double bestDistance = Double.MAX_VALUE;
        for (String place : places.split(";")) {
            String[] f = place.split(",", -1);
            if (f.length < 7) {
                continue;
            }
            double distance;
            try {
                distance = Math.hypot(Double.parseDouble(f[0].trim()) - location.latitude,
                        Double.parseDouble(f[1].trim()) - location.longitude);
            } catch (NumberFormatException e) {
                continue;
            }
            if (distance <= NEAR_DEGREES && distance < bestDistance) {
                bestDistance = distance;
                best = new ReverseGeoCodeResult.AddressComponent();
                best.province = f[2].trim();
                best.city = f[3].trim();
                best.district = f[4].trim();
                best.street = f[5].trim();
                best.streetNumber = f[6].trim();
            }
        }
        return best;
    }
}
