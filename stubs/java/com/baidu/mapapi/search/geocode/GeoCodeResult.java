// Stand-in for the Baidu map SDK (com.baidu.mapapi.search.geocode.GeoCodeResult): result of a geocode search (the stand-in never searches).
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {

	private LatLng location;

	public LatLng getLocation() {
		return location;
	}
}
