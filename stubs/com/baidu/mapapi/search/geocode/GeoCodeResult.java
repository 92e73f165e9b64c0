// Stand-in for the Baidu Map SDK search (com.baidu.mapapi.search, not served here): the answer to an address
// lookup (the code asks for none; its listener method is only declared).
package com.baidu.mapapi.search.geocode;

public class GeoCodeResult {
}
