// Stand-in for Baidu Map SDK (com.baidu.mapapi.search.geocode): forward geocoding result (never produced).
package com.baidu.mapapi.search.geocode;

public class GeoCodeResult {
}
