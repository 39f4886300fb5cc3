// Stand-in for the Baidu location SDK (com.baidu.location.BDLocationListener): told of new positions (the stand-in never tells).
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
