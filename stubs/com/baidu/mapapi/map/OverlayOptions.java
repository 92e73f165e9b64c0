// Stand-in for the Baidu Map SDK (com.baidu.mapapi, not served here): the common type of what
// BaiduMap.addOverlay takes (markers and circles).
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
