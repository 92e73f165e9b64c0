// Stand-in for the Baidu Map SDK (com.baidu.mapapi, not served here): a marker icon, kept as the
// resource id it was made from (the plain map draws markers as dots).
package com.baidu.mapapi.map;

public class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
