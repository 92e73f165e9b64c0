// Stand-in for the Baidu Map SDK search (com.baidu.mapapi.search, not served here): the table of
// places the search stand-ins (GeoCoder, SuggestionSearch) answer from, in place of Baidu's
// servers. The run fills it (tests, or the start of a run) with Places.add; an empty table
// answers every search with a result that has no data.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class Places {
    private static final List<Place> TABLE = new ArrayList<>();

    private Places() {
    }

    public static synchronized void add(String name, String address, String province, String city, int adcode,
                                        double latitude, double longitude) {
        TABLE.add(new Place(name, address, province, city, adcode, new LatLng(latitude, longitude)));
    }

    public static synchronized void clear() {
        TABLE.clear();
    }

    public static synchronized List<Place> all() {
        return new ArrayList<>(TABLE);
    }

    /** Great-circle distance in metres. */
    public static double distance(LatLng a, LatLng b) {
        double dLat = Math.toRadians(b.latitude - a.latitude);
        double dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(a.latitude))
                * Math.cos(Math.toRadians(b.latitude)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000.0 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    public static final class Place {
        public final String name;
        public final String address;
        public final String province;
        public final String city;
        public final int adcode;
        public final LatLng location;

        Place(String name, String address, String province, String city, int adcode, LatLng location) {
            this.name = name;
            this.address = address;
            this.province = province;
            this.city = city;
            this.adcode = adcode;
            this.location = location;
        }

        public PoiInfo toPoiInfo() {
            PoiInfo info = new PoiInfo();
            info.name = name;
            info.address = address;
            info.province = province;
            info.city = city;
            info.location = location;
            return info;
        }
    }
}
