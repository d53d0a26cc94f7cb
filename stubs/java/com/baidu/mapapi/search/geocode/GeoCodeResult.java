// Stand-in for the Baidu search SDK's GeoCodeResult (com.baidu.mapapi.search.geocode): the answer
// to an address-to-position lookup. The app makes no such lookup, so the stand-in never makes one.
package com.baidu.mapapi.search.geocode;

public class GeoCodeResult {
}
