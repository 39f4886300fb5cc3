// Stand-in for the Baidu location SDK (com.baidu.location.BDLocation): a position fix (the stand-in never makes one).
package com.baidu.location;

public class BDLocation {

	public float getRadius() {
		return 0;
	}

	public double getLatitude() {
		return 0;
	}

	public double getLongitude() {
		return 0;
	}

	public String getAddrStr() {
		return null;
	}
}
