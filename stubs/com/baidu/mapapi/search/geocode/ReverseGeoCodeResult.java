// Stand-in for the Baidu Map SDK search (com.baidu.mapapi.search, not served here): what is at a point: the places
// near it, nearest first, and the address of the nearest. With no place near, every field but
// location is null.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;

import java.util.List;

public class ReverseGeoCodeResult {
    private final LatLng location;
    private final String address;
    private final AddressComponent addressDetail;
    private final List<PoiInfo> poiList;

    ReverseGeoCodeResult(LatLng location, String address, AddressComponent addressDetail, List<PoiInfo> poiList) {
        this.location = location;
        this.address = address;
        this.addressDetail = addressDetail;
        this.poiList = poiList;
    }

    public LatLng getLocation() {
        return location;
    }

    public String getAddress() {
        return address;
    }

    public AddressComponent getAddressDetail() {
        return addressDetail;
    }

    public List<PoiInfo> getPoiList() {
        return poiList;
    }

    public static class AddressComponent {
        public final String province;
        public final String city;
        public final int adcode;

        AddressComponent(String province, String city, int adcode) {
            this.province = province;
            this.city = city;
            this.adcode = adcode;
        }
    }
}
