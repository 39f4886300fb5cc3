/*
 * Shows an order's driver trail on a Baidu map, ending at a destination taken from the intent.
 * onCreate reads the destination ("y" is latitude, "x" is longitude), the status and the order id,
 * injects views, then getDriverPositions starts an authorized GET whose reply reaches handler as
 * message 200 or 201. If positions come back, setDriverPositions fills listPositions and
 * drawDriverPositions draws them. If none come back, initMap and initOneOverlay show only the
 * destination marker. The lifecycle methods forward to mMapView, so view injection in onCreate
 * must have set it.
 */
package com.alvizo.abt.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.alvizo.abt.R;
import com.alvizo.abt.beans.DriverPositionsInfo;
import com.alvizo.abt.threads.getDateThread;
import com.alvizo.abt.tools.JsonDealTool;
import com.alvizo.abt.tools.LoadDialogDao;
import com.alvizo.abt.tools.Preference;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

//订单详情看司机位置
public class DetailsLocationActivity extends Activity  {
 

	/**
	 * Set by ViewUtils.inject in onCreate; onPause, onResume and onDestroy call it without a null
	 * check.
	 */
	@ViewInject(R.id.bmap)
	private MapView mMapView = null;
	/**
	 * Null until drawDriverPositions or initMap runs after the server reply, so getLocation,
	 * initOneOverlay and onGetGeoCodeResult need one of those to have run first.
	 */
	private BaiduMap mBaiduMap = null;
	/**
	 * 定位SDK的核心类
	 */
	// 定位相关
	private LocationClient locationClient;
	/**
	 * The mode and the coordinate type on the next line are only applied inside getLocation.
	 */
	private LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Hight_Accuracy;
	private String tempcoor = "gcj02";
	public MyLocationListenner myListener = new MyLocationListenner();
	/**
	 * Cleared on the first fix, so the listener animates the map to the device only once.
	 */
	boolean isFirstLoc = true;// 是否首次定位
	// 定义几个覆盖物的图标
	BitmapDescriptor bdA = BitmapDescriptorFactory.fromResource(R.drawable.icon_start);
	BitmapDescriptor bdB = BitmapDescriptorFactory.fromResource(R.drawable.icon_end);
	BitmapDescriptor bdC = BitmapDescriptorFactory.fromResource(R.drawable.icon_marka);
	
	private Marker mMarkerA;
	private Marker mMarkerB;
	private Marker mMarkerC;
	@ViewInject(R.id.ll_back)
	private LinearLayout back;
	
	/**
	 * Destination kept as strings and parsed with Double.parseDouble when drawing, so they must
	 * hold numeric text.
	 */
	String latitudeM;  //已知经纬度1
	String longitudeM;
	String status;
	String orderId="";

	/**
	 * Only ever appended to, so a second call of setDriverPositions would draw the old points
	 * again together with the new ones.
	 */
	List<DriverPositionsInfo> listPositions = new ArrayList<DriverPositionsInfo>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_details_location);
		
		// Extras are read before the request because the request URL is built from orderId.
		Intent intent = getIntent();
		latitudeM = intent.getStringExtra("y");
		longitudeM = intent.getStringExtra("x");
		System.out.print("XXXXXXXXXXXX"+latitudeM);
		System.out.print("YYYYYYYYYYYYY"+longitudeM);
		status = intent.getStringExtra("status");
		orderId = intent.getStringExtra("orderId");

		// Binds mMapView and the back click before anything that uses them runs.
		ViewUtils.inject(this);
		getDriverPositions();

	}
	/**
	 * 
	 * 获取司机位置
	 * orders/position/:id  : id是订单id
	 */
	public void getDriverPositions() {
		
		String url = "https://app.logistics.example/customer/api/v1/orders/position/"+orderId;
		LoadDialogDao loadDialogDao = new LoadDialogDao(DetailsLocationActivity.this,"加载中...");
		// 200 and 201 are the message codes that handler treats as a reply and as a network
		// failure.
		getDateThread getData = new getDateThread(DetailsLocationActivity.this, handler,loadDialogDao, 200, 201);
		RequestParams params = new RequestParams();
		// The header value is the fixed prefix, a space, and the token saved in Preference.
		params.addHeader("Authorization", "promulgatorToken "+ Preference.GetPreference(DetailsLocationActivity.this, "token"));
		
		System.out.println("轨迹orderId==="+orderId);
		getData.doGetH(url, params, null);
	}

	/**
	 * 
	 * 设置司机位置
	 * error	字符串	错误码
message	字符串	错误提示信息
positions	数组[对象]	司机位置轨迹
x	数字(浮点)	经度
y	数字(浮点)	纬度
date	字符串	位置时间
	 */
	public void setDriverPositions(String positions) throws JSONException {
		
		// If "positions" cannot be read as an array, the JSONException is caught and the raw value
		// is treated as a single point object. If that fallback throws again, the exception goes
		// on to handler.
		String value ="";
		String[] array;
		try {
			value = JsonDealTool.getOnedata(positions, "positions");
			array = JsonDealTool.getArray(value);
		} catch (JSONException e) {
			// positions 不是数组时按单个对象处理
			array = new String[1];
			array[0] = JsonDealTool.getOnedata(positions, "positions");
		}
			
			// Each element becomes one DriverPositionsInfo in server order, and the route is drawn
			// once after all are added.
			for (int i=0; i<array.length;i++) {
				
				String info = array[i];
				DriverPositionsInfo message = JsonDealTool.json2Bean(info, DriverPositionsInfo.class);
				listPositions.add(message);
			}
			drawDriverPositions();
	}
	
	/**
	 * 
	 * 画线
	 */
	public void drawDriverPositions() {
		
		mMapView = (MapView) findViewById(R.id.bmap);
		mBaiduMap = mMapView.getMap();
		
		// handler only calls this when positions is not "" or "[]", so size is at least 1 and
		// index size-1 is valid.
		int size = listPositions.size();
		/**
		 * 设置中心点
		 */
		LatLng cenpt = new LatLng(Double.parseDouble(listPositions.get(size-1).getY()),Double.parseDouble(listPositions.get(size-1).getX()));
		// 定义地图状态
		MapStatus mMapStatus = new MapStatus.Builder()
		.target(cenpt)
		.zoom(8)
		.build();
		// 定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
		.newMapStatus(mMapStatus);
		// 改变地图状态
		mBaiduMap.setMapStatus(mMapStatusUpdate);
		
		// add marker overlay
		LatLng[] point = new LatLng[size];
		List<LatLng> points = new ArrayList<LatLng>();

		System.out.println("yyyyyyyyy=="+listPositions.get(size-1).getY());
		System.out.println("xxxxxxxx=="+listPositions.get(size-1).getX());

		// The same coordinates go into both the array and the list: point[0] and point[size-1]
		// place the markers, and points feeds the polyline.
		for(int i=0;i<size;i++) {
			point[i] = new LatLng(Double.parseDouble(listPositions.get(i).getY()),Double.parseDouble(listPositions.get(i).getX()));
		}
		for(int j=0;j<point.length;j++) {
			points.add(point[j]);
		}
		//在地图上画点A表示开始
		OverlayOptions ooA = new MarkerOptions().position(point[0]).icon(bdA)
				.zIndex(9).draggable(true);
		mMarkerA = (Marker) (mBaiduMap.addOverlay(ooA));
		
		// Status "4" or "5" draws the trail alone. Any other status extends the trail to the
		// destination.
		if("4".equals(status) ||"5".equals(status))  {
			System.out.println("不不不不不");
			
			
			
			// A polyline needs two points, so one position gets only the start marker and an end
			// marker at the same spot.
			if(1!= points.size()) {
				OverlayOptions ooPolyline = new PolylineOptions().width(7)
						.color(0xAAFF0000).points(points);
				mBaiduMap.addOverlay(ooPolyline);
			}

			//在地图上画点B表示结束
			OverlayOptions ooB = new MarkerOptions().position(point[size-1]).icon(bdB)
					.zIndex(9).draggable(true);
			mMarkerB = (Marker) (mBaiduMap.addOverlay(ooB));
		} else {
			System.out.println("新新新新新");
			    
				// Adding the destination gives the line at least two points even with a single
				// position. Example: one point plus the destination makes a two-point segment.
				LatLng plast = new LatLng(Double.parseDouble(latitudeM),Double.parseDouble(longitudeM));
				points.add(plast);
				OverlayOptions ooPolyline = new PolylineOptions().width(7)
						.color(0xAAFF0000).points(points);
				mBaiduMap.addOverlay(ooPolyline);
				
				//在地图上画点C表示结束
				OverlayOptions ooC = new MarkerOptions().position(plast).icon(bdC)
						.zIndex(9).draggable(true);
				mMarkerC = (Marker) (mBaiduMap.addOverlay(ooC));
		}
		
		
	}
	
	
	/**
	 *  
	 *  初始化地图
	 */
	public void initMap() {
	
		// Only the no-positions path uses this, to set mBaiduMap before initOneOverlay.
		mMapView = (MapView) findViewById(R.id.bmap);
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);

	}

	@Override
	protected void onPause() {
		// MapView的生命周期与Activity同步，当activity挂起时需调用MapView.onPause()
		mMapView.onPause();
		super.onPause();
		MobclickAgent.onPageEnd("SplashScreen"); // 保证 onPageEnd 在onPause 之前调用,因为 onPause 中会保存信息
		MobclickAgent.onPause(this);

	}

	@Override
	protected void onResume() {
		// MapView的生命周期与Activity同步，当activity恢复时需调用MapView.onResume()
		mMapView.onResume();
		super.onResume();
		MobclickAgent.onPageStart("SplashScreen"); // 统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onDestroy() {
		// MapView的生命周期与Activity同步，当activity销毁时需调用MapView.destroy()
		mMapView.onDestroy();
		super.onDestroy();
		// 回收 bitmap 资源
		bdA.recycle();
		bdB.recycle();
		bdC.recycle();
	}
	
	/**
	 * Turns off the my-location layer but still starts location updates with a 600000 ms
	 * (ten-minute) scan span. Each fix goes to myListener.
	 */
	public void getLocation() {
		mBaiduMap.setMyLocationEnabled(false);
		locationClient = new LocationClient(this); // 声明LocationClient类
		locationClient.registerLocationListener(myListener); // 注册监听函数
		// 通过LocationClientOption设置LocationClient相关参数
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true); // 打开gps
		option.setScanSpan(600000);
		option.setLocationMode(tempMode); // 设置定位模式
		option.setCoorType(tempcoor); // 设置坐标类型gcj02
		option.setIsNeedAddress(true);
		locationClient.setLocOption(option);
		locationClient.start();
		
	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null) {
				return;
			}
			// Direction is fixed at 100 and accuracy uses the fix radius.
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);
			String latitude = String.valueOf(location.getLatitude());
			String longitude = String.valueOf(location.getLongitude());
			System.out.println("latitude====="+latitude);
			System.out.println("longitude====="+longitude);
			System.out.println("address====="+location.getAddrStr());

			if (isFirstLoc) {
				isFirstLoc = false;
				LatLng ll = new LatLng(location.getLatitude(),
						location.getLongitude());
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
				mBaiduMap.animateMapStatus(u);
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	

	@SuppressWarnings("deprecation")
	public void initOneOverlay() {
		
		// Puts a marker on the destination and reuses the mMarkerA field that the trail's start
		// marker would use.
		BitmapDescriptor bdM = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);
		/**
		 * 自定义获取第一个标记点  即已知目的地经纬度
		 */
		double latitudem = Double.parseDouble(latitudeM);// 纬度
		double longitudem = Double.parseDouble(longitudeM);// 经度
		LatLng llA = new LatLng(latitudem, longitudem);  

		OverlayOptions ooA = new MarkerOptions().position(llA).icon(bdM)
				.zIndex(9).draggable(true);
		mMarkerA = (Marker) (mBaiduMap.addOverlay(ooA));

		ArrayList<BitmapDescriptor> giflist = new ArrayList<BitmapDescriptor>();
		giflist.add(bdM);

		
		/**
		 * 生成边框地点（相对我）
		 */
		LatLng southwest = new LatLng(latitudem- 0.1, longitudem - 0.1);
		LatLng northeast = new LatLng(latitudem + 0.1, longitudem + 0.1);
		LatLngBounds bounds = new LatLngBounds.Builder().include(northeast)
				.include(southwest).build();
		// 地图状态跟新
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(bounds.getCenter());
		mBaiduMap.setMapStatus(u);
	}

	 /**
	  * On success, clears every overlay before adding a marker at the result and centering on it.
	  * On a null result or any error, only a toast is shown.
	  */
	 public void onGetGeoCodeResult(GeoCodeResult result) {
	 if (result == null
	 || result.error != SearchResult.ERRORNO.NO_ERROR) {
	 // 未能定位到当前位置
		Toast.makeText(DetailsLocationActivity.this, "抱歉，未能定位到当前的位置", Toast.LENGTH_LONG).show();

	 } else {
	 // 定位到当前位置的处理
	 mBaiduMap.clear();
	 mBaiduMap.addOverlay(new MarkerOptions().position(result.getLocation())
	 .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding)));
	 mBaiduMap.setMapStatus(MapStatusUpdateFactory
	 .newLatLng(result.getLocation()));
	 String strInfo = String.format("纬度：%f 经度：%f",
	 result.getLocation().latitude, result.getLocation().longitude);
	 }
	 }

	 public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
	 }
	 
	 
	 
	 
	 /**
	  * Message 200 carries the JSON reply under "result". A non-empty "error" other than "0" shows
	  * the server "message". Otherwise an empty or "[]" positions field shows only the
	  * destination, and anything else is passed whole to setDriverPositions. A JSONException is
	  * only printed, so nothing is drawn.
	  */
	 Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				
					switch (msg.what) {
					
					case 200:
						
						String result = msg.getData().getString("result");
						System.out.println("轨迹result==="+result);
						
						try {
							String error = JsonDealTool.getError(result, "error");
							if(!"".equals(error) &&!"0".equals(error) ) {
								String message = JsonDealTool.getOnedata(result, "message");
								Toast.makeText(DetailsLocationActivity.this, message, Toast.LENGTH_SHORT).show();
							}else {
								String  positions = JsonDealTool.getError(result, "positions");
								if("".equals(positions) || "[]".equals(positions)) {
									initMap();
									initOneOverlay();
									
								}else {
									setDriverPositions(result);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					break;

				case 201:

					Toast.makeText(DetailsLocationActivity.this, "获取司机位置失败，请检查您的网络连接", Toast.LENGTH_SHORT).show();
					
					break;
				}
			}
		};
		
		/**
		 * Bound by ViewUtils.inject to the ll_back view, so tapping it closes the screen.
		 */
		@OnClick(value = R.id.ll_back)
		public void back(View view) {
			finish();
		}
	 
}
