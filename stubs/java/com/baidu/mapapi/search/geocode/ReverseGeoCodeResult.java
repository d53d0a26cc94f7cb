// Stand-in for the Baidu search SDK's ReverseGeoCodeResult (com.baidu.mapapi.search.geocode): the
// address found for a position. When nothing was found, error is not NO_ERROR and the address and
// its detail are null.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;

public class ReverseGeoCodeResult {

    public enum ERRORNO {
        NO_ERROR, RESULT_NOT_FOUND
    }

    public static class AddressComponent {
        public String province;
        public String city;
        public String district;
        public String street;
        public String streetNumber;
    }

    public final ERRORNO error;
    private final LatLng location;
    private final AddressComponent addressDetail;

    ReverseGeoCodeResult(LatLng location, AddressComponent addressDetail) {
        this.location = location;
        this.addressDetail = addressDetail;
        this.error = addressDetail == null ? ERRORNO.RESULT_NOT_FOUND : ERRORNO.NO_ERROR;
    }

    public LatLng getLocation() {
        return location;
    }

    /** The whole address (province, city, district, street, number), or null. */
    public String getAddress() {
        if (addressDetail == null) {
            return null;
        }
        return addressDetail.province + addressDetail.city + addressDetail.district
                + addressDetail.street + addressDetail.streetNumber;
    }

    public AddressComponent getAddressDetail() {
        return addressDetail;
    }
}
