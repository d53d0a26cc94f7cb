/*
 * Converts a point in two stages, and both stages pass coordinates as {lat, lng} arrays. The first
 * stage adds polynomial offsets and turns them into degrees using the ellipsoid's curvature radii
 * at that latitude. The second stage perturbs the point's polar radius and angle, then shifts it
 * by fixed amounts. Only gps84_To_bd09 is public.
 */
package com.yf.qinkeshi.util;

/**
 * Coordinate conversion for the map: a device's GPS fix (WGS-84) is shifted to the map's BD-09
 * system, through the GCJ-02 system used in mainland China. Points outside China get no GCJ-02
 * shift.
 */
public class GPSUtil {

    private static final double PI = Math.PI;
    /**
     * PI scaled by 3000/180; it is the angular frequency of the small BD-09 radius and angle
     * nudges.
     */
    private static final double X_PI = PI * 3000.0 / 180.0;
    /** Semi-major axis of the Krasovsky 1940 ellipsoid. */
    private static final double A = 6378245.0;
    /** Its first eccentricity squared. */
    private static final double EE = 0.00669342162296594323;

    /**
     * WGS-84 to BD-09; returns {lat, lng}.
     */
    public static double[] gps84_To_bd09(double lat, double lng) {
        double[] gcj = gps84_To_Gcj02(lat, lng);
        return gcj02_To_Bd09(gcj[0], gcj[1]);
    }

    private static double[] gps84_To_Gcj02(double lat, double lng) {
        // Points outside the bounds skip only this stage; gps84_To_bd09 still applies the BD-09
        // step to them.
        if (outOfChina(lat, lng)) {
            return new double[]{lat, lng};
        }
        // Both transforms take x as the longitude offset and y as the latitude offset, in that
        // order.
        double dLat = transformLat(lng - 105.0, lat - 35.0);
        double dLng = transformLng(lng - 105.0, lat - 35.0);
        double radLat = lat / 180.0 * PI;
        double magic = Math.sin(radLat);
        // magic is 1 - e² sin²(lat), the term the curvature radii below depend on.
        magic = 1 - EE * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        // Divides by the meridian radius of curvature times PI/180, turning the latitude offset
        // into degrees.
        dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * PI);
        // Uses the radius of the parallel, which is the prime-vertical radius times cos(lat), so
        // longitude offsets grow toward the poles.
        dLng = (dLng * 180.0) / (A / sqrtMagic * Math.cos(radLat) * PI);
        return new double[]{lat + dLat, lng + dLng};
    }

    private static double[] gcj02_To_Bd09(double lat, double lng) {
        double z = Math.sqrt(lng * lng + lat * lat) + 0.00002 * Math.sin(lat * X_PI);
        double theta = Math.atan2(lat, lng) + 0.000003 * Math.cos(lng * X_PI);
        double bdLng = z * Math.cos(theta) + 0.0065;
        double bdLat = z * Math.sin(theta) + 0.006;
        // Computed lng-first, but returned in {lat, lng} order like every other array here.
        return new double[]{bdLat, bdLng};
    }

    private static boolean outOfChina(double lat, double lng) {
        // Any single coordinate beyond a bound counts as outside; for example, lat 35 with lng 140
        // fails lng > 137.8347 and is left unchanged.
        return lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271;
    }

    private static double transformLat(double x, double y) {
        // Math.abs keeps the square root defined when x is negative, that is, west of the
        // reference longitude.
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * PI) + 20.0 * Math.sin(2.0 * x * PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * PI) + 40.0 * Math.sin(y / 3.0 * PI)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * PI) + 320 * Math.sin(y * PI / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    private static double transformLng(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * PI) + 20.0 * Math.sin(2.0 * x * PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * PI) + 40.0 * Math.sin(x / 3.0 * PI)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * PI) + 300.0 * Math.sin(x / 30.0 * PI)) * 2.0 / 3.0;
        return ret;
    }
}
