// Stand-in for the Baidu map SDK (com.baidu.mapapi.map.MapStatus): centre and zoom of the map (the stand-in map ignores it).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatus {

	public static class Builder {

		public Builder target(LatLng target) {
			return this;
		}

		public Builder zoom(float zoom) {
			return this;
		}

		public MapStatus build() {
			return new MapStatus();
		}
	}
}
