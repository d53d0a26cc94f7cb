package com.yf.qinkeshi.domain;

/**
 * Payload types of JkezPushMsg.param. The receiver names the type when it parses a push,
 * e.g. GsonUtil.fromJson(data, JkezPushMsg.class, JkezParam.LocParam.class).
 */
public class JkezParam {

    /**
     * A position report of a locator: WGS-84 latitude and longitude in degrees.
     */
    public static class LocParam {
        private double lat;
        private double lng;

        public LocParam() {
        }

        public LocParam(double lat, double lng) {
            this.lat = lat;
            this.lng = lng;
        }

        public double getLat() {
            return lat;
        }

        public void setLat(double lat) {
            this.lat = lat;
        }

        public double getLng() {
            return lng;
        }

        public void setLng(double lng) {
            this.lng = lng;
        }
    }
}
