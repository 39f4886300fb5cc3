// Stand-in for the Baidu location SDK (com.baidu.location.LocationClient): does nothing and never reports a position.
package com.baidu.location;

import android.content.Context;

public class LocationClient {

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
	}

	public void setLocOption(LocationClientOption option) {
	}

	public void start() {
	}
}
