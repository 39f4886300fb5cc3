// Stand-in for the Baidu map SDK (com.baidu.mapapi.map.MapView): an empty FrameLayout usable from XML; getMap() gives
// its BaiduMap, which keeps the overlays it is given and draws nothing. The lifecycle calls do nothing.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

	private final BaiduMap map = new BaiduMap();

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaiduMap getMap() {
		return map;
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public void onDestroy() {
	}
}
