// Stand-in for the Baidu Map SDK (com.baidu.mapapi, not served here): a point of interest on the map
// that a user tapped (the plain map shows none, so it never reports one).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapPoi {
    private final LatLng position;

    public MapPoi(LatLng position) {
        this.position = position;
    }

    public LatLng getPosition() {
        return position;
    }
}
