// Stand-in for the Baidu map SDK's Overlay (com.baidu.mapapi.map): something drawn on a BaiduMap.
package com.baidu.mapapi.map;

public abstract class Overlay {

    final BaiduMap map;

    Overlay(BaiduMap map) {
        this.map = map;
    }
}
