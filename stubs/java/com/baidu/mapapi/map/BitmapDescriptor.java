// Stand-in for the Baidu map SDK (com.baidu.mapapi.map.BitmapDescriptor): a marker icon, known by its drawable id (read by the tests).
package com.baidu.mapapi.map;

public class BitmapDescriptor {

	private final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}

	public int getResourceId() {
		return resourceId;
	}

	public void recycle() {
	}
}
