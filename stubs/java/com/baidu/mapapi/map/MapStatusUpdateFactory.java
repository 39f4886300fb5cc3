// Stand-in for the Baidu map SDK (com.baidu.mapapi.map.MapStatusUpdateFactory): makes MapStatusUpdates.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdateFactory {

	public static MapStatusUpdate newMapStatus(MapStatus status) {
		return new MapStatusUpdate();
	}

	public static MapStatusUpdate newLatLng(LatLng latLng) {
		return new MapStatusUpdate();
	}
}
