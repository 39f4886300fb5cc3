/*
 * Shows nearby drivers for a cargo shipment and then either publishes a new cargo with the chosen
 * drivers or assigns them to an existing cargo. onCreate reads the shipment fields from the
 * launching Intent and starts the nearby-driver query, and the Handler fills the list from the
 * response. The selected driver ids arrive separately through a broadcast stored in listIds. The
 * confirm button joins them into cids and posts to the create or assign endpoint. Both requests
 * reply through the same Handler, which tells them apart by message codes 200/201 and 302/303.
 */
package com.alvizo.abt.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.alvizo.abt.R;
import com.alvizo.abt.adapters.DriversAdapter;
import com.alvizo.abt.beans.DriversListInfo;
import com.alvizo.abt.threads.getDateThread;
import com.alvizo.abt.tools.JsonDealTool;
import com.alvizo.abt.tools.LoadDialogDao;
import com.alvizo.abt.tools.Preference;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class DriversActivity extends Activity {
	/**
	 * Same text as the broadcast action and extra key that MyBroadCast matches, though the code
	 * below writes the literal "cids" directly.
	 */
	public static final String CIDS = "cids";
	@ViewInject(R.id.lv_drivers)
	ListView lv;
	@ViewInject(R.id.ll_back)
	LinearLayout llBack;
	@ViewInject(R.id.btn_driversure)
	Button btnSure;
	@ViewInject(R.id.ll_nodrivers)
	LinearLayout llNodrivers;
	DriversAdapter adapter;
	/**
	 * Replaced by a new list in setDrivers; the item click listener indexes into whichever list is
	 * current, so positions match the adapter built from it.
	 */
	List<DriversListInfo> listDrivers = new ArrayList<DriversListInfo>();
	/**
	 * Assigned only in MyBroadCast; until a broadcast arrives it stays null and setBtnSure asks
	 * the user to pick a driver.
	 */
	List<String> listIds;
	/**
	 * Comma-joined form of listIds, rebuilt on each confirm and sent as customerIds by firstSend
	 * and reSend.
	 */
	String cids = "";
	int size;
	String longitude;
	String latitude;
	/**
	 * Sent with the nearby-driver query; deliverDate below is a separate extra sent when creating
	 * the cargo.
	 */
	String deliveryDate;
	String startAddressId;
	String destinationAddressId;
	String cargoId;
	String deliverDate;
	String carNumber;
	String unit;
	String contactPhone;
	String xhPhone;
	String remarks;
	/**
	 * Loading dialog of the nearby-driver query; dialog below belongs to firstSend, and onDestroy
	 * hides both.
	 */
	LoadDialogDao dial;
	LoadDialogDao dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_drivers);
		ViewUtils.inject(this);
		// Registered before the query starts so a selection broadcast is not missed; onDestroy
		// unregisters it.
		registerBoradcastReceiver();
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Wraps the single tapped driver in a one-element list, because
				// DriversInfoActivity reads element 0 of the "list" extra.
				List<DriversListInfo> list = new ArrayList<DriversListInfo>();
				list.add(listDrivers.get(position));
				Intent i = new Intent(DriversActivity.this, DriversInfoActivity.class);
				i.putExtra("list", (Serializable) list);
				startActivity(i);
			}
		});
		// Shipment fields are copied into fields here because firstSend and reSend need them
		// later, after the user confirms.
		Intent intent = getIntent();
		cargoId = intent.getStringExtra("cargoId");
		latitude = intent.getStringExtra("latitude");
		longitude = intent.getStringExtra("longitude");
		deliveryDate = intent.getStringExtra("deliveryDate");
		startAddressId = intent.getStringExtra("startAddressId");
		System.out.println("DriversActivity========startAddressId=="+startAddressId);
		destinationAddressId = intent.getStringExtra("destinationAddressId");
		deliverDate = intent.getStringExtra("deliverDate");
		carNumber = intent.getStringExtra("carNumber");
		unit = intent.getStringExtra("unit");
		contactPhone = intent.getStringExtra("contactPhone");
		xhPhone = intent.getStringExtra("xhPhone");
		remarks = intent.getStringExtra("remarks");
		// Building a StringBody declares UnsupportedEncodingException; it is only printed, so a
		// failure leaves the list empty with no query sent.
		try {
			getDrivers();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("cids");
		// 注册广播
		registerReceiver(MyBroadCast, myIntentFilter);
	}

	/**
	 * Keeps the latest selection; each broadcast replaces listIds entirely instead of merging.
	 */
	BroadcastReceiver MyBroadCast = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("cids")) {
				System.out.println("cids");
					listIds = (List<String>) intent
							.getSerializableExtra("cids");

			}

		}
	};
	/**
	 * 查询附近司机
	 * @throws UnsupportedEncodingException 
	 */
	public void getDrivers() throws UnsupportedEncodingException {
		// Authorization header is "promulgatorToken " followed by the stored token, the same
		// scheme as the other requests here.
		String url = "https://app.cargohub.example/customer/api/v1/cargos/nearbyDriver"; 
		RequestParams params = new RequestParams();
		params.addHeader("Authorization", "promulgatorToken "
				+ Preference.GetPreference(getApplicationContext(), "token"));
		MultipartEntity entity = new MultipartEntity();
		entity.addPart("x", new StringBody(longitude));
		entity.addPart("y", new StringBody(latitude));
		// x and y carry longitude and latitude; the distance value 150000 is a fixed literal sent
		// as it is.
		entity.addPart("distance", new StringBody("150000"));
		entity.addPart("deliveryDate", new StringBody(deliveryDate));
		params.setBodyEntity(entity);
		dial = new LoadDialogDao(this, "正在加载附近司机...");
		// The handler receives code 200 with the body under "result" on success and 201 when the
		// request fails.
		getDateThread thread = new getDateThread(this, handler, dial, 200, 201);

		thread.doPost(url, params, null);
	}

	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 200/201 answer getDrivers; 302/303 answer both firstSend and reSend, so success
			// handling for those two is shared.
			switch (msg.what) {
			case 200:
				String result = msg.getData().getString("result");
				System.out.println("resultdriver====" + result);
				try {
					String error = JsonDealTool.getError(result, "error");
					System.out.println("errordriver====" + error);
					// An empty error field means success; a count of "0" shows the no-drivers view
					// instead of the list.
					if ("".equals(error)) {
						String count = JsonDealTool.getOnedata(result, "count");
						System.out.println("countdriver====" + count);
						if ("0".equals(count)) {
							Toast.makeText(DriversActivity.this, "很遗憾，附近没有司机", Toast.LENGTH_SHORT)
									.show();
							llNodrivers.setVisibility(View.VISIBLE);
							lv.setVisibility(View.GONE);
						} else {
							lv.setVisibility(View.VISIBLE);
							setDrivers(result);
						}
					} else {
						String message = JsonDealTool.getError(result,
								"message");
						Toast.makeText(DriversActivity.this, message, Toast.LENGTH_SHORT).show();

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;

			case 201:
				Toast.makeText(DriversActivity.this, "请检查您的网络连接", Toast.LENGTH_SHORT).show();
				break;

			case 302:
				String resultp = msg.getData().getString("result");
				System.out.println("发布result==" + resultp);
				try {
					String error = JsonDealTool.getError(resultp, "error");
					// Unlike case 200, publishing also accepts an error value of "0" as success.
					if ("".equals(error) || "0".equals(error)) {
						Toast.makeText(DriversActivity.this, "发布成功！", Toast.LENGTH_SHORT).show();
						Intent intent = new Intent();
						// Result code 1003 with tag "2" is returned to the caller before
						// finishing, for both a new and a re-assigned cargo.
						intent.putExtra("tag", "2");
						DriversActivity.this.setResult(1003, intent);
						DriversActivity.this.finish();
					} else {
						String message = JsonDealTool.getOnedata(resultp,
								"message");
						Toast.makeText(DriversActivity.this, message, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 303:
				Toast.makeText(DriversActivity.this, "请检查您的网络连接", Toast.LENGTH_SHORT).show();
				break;
			}
		}

	};
	/*
	 * 附近司机查询
	 */
	public void setDrivers(String result) throws JSONException {
		listDrivers = new ArrayList<DriversListInfo>();
		String[] items;
		// When "items" is not a JSON array, the catch treats the whole value as one item, so a
		// single object still yields a one-row list.
		try {
			items = JsonDealTool.getArray(JsonDealTool.getOnedata(result,
					"items"));
		} catch (JSONException e) {
			items = new String[] { JsonDealTool.getOnedata(result, "items") };

		}
		for (int i = 0; i < items.length; i++) {
			String s = items[i];
			DriversListInfo info = JsonDealTool.json2Bean(s,
					DriversListInfo.class);
			listDrivers.add(info);
		}
		// A new adapter is built on every call rather than updating the old one, matching the
		// fresh listDrivers.
		adapter = new DriversAdapter(DriversActivity.this, listDrivers);
		lv.setAdapter(adapter);
		adapter.notifyDataSetChanged();

	}

	@OnClick(R.id.ll_back)
	public void setLlBack(View v) {
		finish();
	}

	@OnClick(R.id.btn_driversure)
	public void setBtnSure(View v) throws UnsupportedEncodingException {
		if ("null".equals(listIds) || listIds==null||listIds.size() == 0) {
			System.out.println("listids===" + listIds);
			Toast.makeText(this, "请选择司机", Toast.LENGTH_SHORT).show();
			
		}else {
			size = listIds.size();
			cids = "";
			// Joins ids with commas and no trailing comma, e.g. ["7","9"] becomes "7,9" (i=0 adds
			// "7,", i=1 adds "9").
			for (int i = 0; i < listIds.size(); i++) {
				if (i == listIds.size() - 1) {
					cids = cids + listIds.get(i);
				} else {
					cids = cids + listIds.get(i) + ",";
				}
				
			}
			
			System.out.println("cids====" + listIds.size());
			System.out.println("sizeeeee==" + size);
			/*
			 * 判断是否大于所需叫的车
			 */
			int carnumMax = Integer.parseInt(carNumber);
			// Too many drivers only shows a dialog whose button just dismisses it; nothing is
			// sent.
			if (size > carnumMax) {
				AlertDialog dialog = new AlertDialog.Builder(this).setMessage(
						"您最多只能选" + carnumMax + "个司机").setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						}).create();
				dialog.show();
			} else {
				/*
				 * 判断是否为再次叫车
				 */
				if ("".equals(cargoId) || "null".equals(cargoId)
						|| cargoId == null) {
					firstSend();
				} else {
					reSend();
				}
			}
		} 
	}

	/*
	 * 首次发布货源并指定司机
	 */
	public void firstSend() throws UnsupportedEncodingException {
		// Rejects an empty cids again; when reached from setBtnSure, listIds has at least one
		// element.
		if ("".equals(cids) || cids == null || "null".equals(cids)) {
			Toast.makeText(this, "请选择司机", Toast.LENGTH_SHORT).show();
		} else {
			System.out.println("cccccccids===" + cids);
			String url = "https://app.cargohub.example/customer/api/v1/cargos/create";
			dialog = new LoadDialogDao(this, "发送中...");
			getDateThread thread = new getDateThread(this, handler, dialog, 302,
					303);
			RequestParams params = new RequestParams();
			params.addHeader("Authorization", "promulgatorToken "
					+ Preference.GetPreference(getApplicationContext(), "token"));
			MultipartEntity entity = new MultipartEntity();
			// description and cargoType are fixed literals; all other fields come from the
			// launching Intent.
			entity.addPart("description", new StringBody("123"));
			System.out.println("=++++++++++++++++++++++++++++++");
			System.out.println("startAddressId====firstSend++++"
					+ startAddressId);

			entity.addPart("startAddressId", new StringBody(startAddressId));
			entity.addPart("destinationAddressId", new StringBody(
					destinationAddressId));
			entity.addPart("deliverDate", new StringBody(deliverDate));
			entity.addPart("cargoType", new StringBody("mei"));
			entity.addPart("carNumber", new StringBody(
					carNumber));
			entity.addPart("unit", new StringBody(unit));
			entity.addPart("contactPhone", new StringBody(
					contactPhone));
			entity.addPart("xhPhone", new StringBody(xhPhone));
			entity.addPart("customerIds", new StringBody(cids));
			entity.addPart("remarks", new StringBody(remarks));
			params.setBodyEntity(entity);

			thread.doPost(url, params, null);
		}
	}

	/*
	 * 为已有货源重新指定司机
	 */
	public void reSend() throws UnsupportedEncodingException {
		// Sends only cargoId and the joined cids; the reply goes to the same 302/303 branches as
		// firstSend.
		String url = "https://app.cargohub.example/customer/api/v1/cargos/assignCustomer";
		getDateThread thread = new getDateThread(this, handler, dial, 302, 303);
		RequestParams params = new RequestParams();
		params.addHeader("Authorization", "promulgatorToken "
				+ Preference.GetPreference(getApplicationContext(), "token"));
		MultipartEntity entity = new MultipartEntity();
		entity.addPart("cargoId", new StringBody(cargoId));
		entity.addPart("customerIds", new StringBody(cids));
		params.setBodyEntity(entity);
		thread.doPost(url, params, null);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Hides any loading dialog still showing, since a response may not have arrived before the
		// activity ends.
		if (dial != null) {
			dial.hide();
		}
		if (dialog != null) {
			dialog.hide();
		}
		// Pairs with registerBoradcastReceiver in onCreate; registration and removal both follow
		// this activity's lifetime.
		unregisterReceiver(MyBroadCast);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Page start and end are paired across onResume and onPause for Umeng analytics, together
		// with session timing.
		MobclickAgent.onPageStart("SplashScreen"); // 统计页面
		MobclickAgent.onResume(this); // 统计时间
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SplashScreen"); 
		MobclickAgent.onPause(this);
	}
}
