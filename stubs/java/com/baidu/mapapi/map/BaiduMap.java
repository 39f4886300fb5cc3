// Stand-in for the Baidu map SDK (com.baidu.mapapi.map.BaiduMap): keeps the markers and polylines added to it
// (getOverlays(), in order; clear() empties it) and draws nothing; the other calls do nothing.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

	public static final int MAP_TYPE_NORMAL = 1;

	private final List<Overlay> overlays = new ArrayList<Overlay>();

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.getOverlay();
		overlays.add(overlay);
		return overlay;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public void clear() {
		overlays.clear();
	}

	public void setMapStatus(MapStatusUpdate update) {
	}

	public void animateMapStatus(MapStatusUpdate update) {
	}

	public void setMapType(int mapType) {
	}

	public void setMyLocationEnabled(boolean enabled) {
	}

	public void setMyLocationData(MyLocationData data) {
	}
}
