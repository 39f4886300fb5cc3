// Stand-in for the Baidu map SDK (com.baidu.mapapi.map.Overlay): what BaiduMap.addOverlay gives back (a Marker or a Polyline).
package com.baidu.mapapi.map;

public abstract class Overlay {
}
