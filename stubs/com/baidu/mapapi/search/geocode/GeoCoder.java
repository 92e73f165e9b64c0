// Stand-in for the Baidu Map SDK search (com.baidu.mapapi.search, not served here): reverse geocoding. It answers
// from the run's table of places (core.Places) instead of Baidu's servers: the places within
// 1000 m of the point, nearest first. The answer comes later on the main thread, as from a server.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.Places;
import com.baidu.mapapi.search.core.PoiInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GeoCoder {
    private static final double RADIUS_METRES = 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;
    private boolean destroyed;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        final LatLng point = option.location;
        if (destroyed || point == null) {
            return false;
        }
        List<Places.Place> near = new ArrayList<>();
        for (Places.Place place : Places.all()) {
            if (Places.distance(point, place.location) <= RADIUS_METRES) {
                near.add(place);
            }
        }
        Collections.sort(near, new Comparator<Places.Place>() {
            @Override
            public int compare(Places.Place a, Places.Place b) {
                return Double.compare(Places.distance(point, a.location), Places.distance(point, b.location));
            }
        });
        final ReverseGeoCodeResult result;
        // No error status is set for an empty answer; the real result marks this case with an
        // error code.
        if (near.isEmpty()) {
            result = new ReverseGeoCodeResult(point, null, null, null);
        } else {
            List<PoiInfo> pois = new ArrayList<>();
            for (Places.Place place : near) {
                pois.add(place.toPoiInfo());
            }
            Places.Place nearest = near.get(0);
            // The detail holds only province, city and adcode, while the real address component
            // also carries district, street and more.
            result = new ReverseGeoCodeResult(point, nearest.address,
                    new ReverseGeoCodeResult.AddressComponent(nearest.province, nearest.city, nearest.adcode), pois);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onGetReverseGeoCodeResult(result);
                }
            }
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
    }
}
