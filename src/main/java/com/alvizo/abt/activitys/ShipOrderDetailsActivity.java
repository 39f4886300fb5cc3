/*
 * Shows one published cargo order's details: it either takes a serialized list passed by the
 * caller or fetches the order by id over HTTP, then fills the text views and draws a QR code.
 * Network calls go through getDateThread, which reports back to the shared handler with a pair of
 * message codes (200/201 for the fetch, 100/101 for cancelling), so each request is told apart by
 * its codes. Only the first element of list is ever read, so every display and action path needs
 * list to hold at least one item. On resume, a clicked push notification can route to another
 * details screen based on its payload.
 */
package com.alvizo.abt.activitys;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alvizo.abt.R;
import com.alvizo.abt.beans.TransListInfo;
import com.alvizo.abt.threads.getDateThread;
import com.alvizo.abt.tools.BitmapUtil;
import com.alvizo.abt.tools.JsonDealTool;
import com.alvizo.abt.tools.LoadDialogDao;
import com.alvizo.abt.tools.Preference;
import com.google.zxing.WriterException;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布货源详情界面
 * 
 */
public class ShipOrderDetailsActivity extends ActionBarActivity {

	/**
	 * Screen width in pixels, set in initInfo and used as the QR bitmap size, so the code fills
	 * the display width.
	 */
	protected int mScreenWidth;

	@ViewInject(R.id.ll_back)
	private LinearLayout ll_back;

	@ViewInject(R.id.realName_SOD)
	private TextView realNameSOD;// 姓名

	@ViewInject(R.id.tv_source)
	private TextView source;// 出发地

	@ViewInject(R.id.tv_desnity)
	private TextView destination;// 目的地

	@ViewInject(R.id.tv_date)
	private TextView date;// 日期

	@ViewInject(R.id.goods_type)
	private TextView goods_type;// 种类

	@ViewInject(R.id.tv_trucks)
	private TextView truncks;// 车辆数

	@ViewInject(R.id.price)
	private TextView price;// 运费

	@ViewInject(R.id.tel)
	private TextView phone;// 发布者电话

	@ViewInject(R.id.tv_ddetails)
	private TextView destinationSep;// 目的地详情

	@ViewInject(R.id.tv_sdetails)
	private TextView sDetails;// 出发地详情

	@ViewInject(R.id.cancel)
	private Button cancel;// 取消发布

	@ViewInject(R.id.tv_createdate)
	TextView tvCreatedate;// 发布日期

	@ViewInject(R.id.tv_xhphone)
	TextView tvXhphone;// 卸货电话

	@ViewInject(R.id.tv_beizhu)
	TextView tvBeizhu;// 备注

	@ViewInject(R.id.iv_code)
	private ImageView code;// 二维码

	@ViewInject(R.id.ll_repoint)
	LinearLayout llRepoint;// 重新发送给司机

	/**
	 * Either replaced by the intent's "list" extra or filled by setIntertInfo; only index 0 is
	 * used anywhere.
	 */
	List<TransListInfo> list = new ArrayList<TransListInfo>();
	Dialog dialog;
	/**
	 * Order id from the intent; empty, the literal "null" or null selects the offline path that
	 * reads the serialized list instead of fetching.
	 */
	String cargoId = "";
	/**
	 * Loading dialog for the fetch only; onDestroy hides it, while the cancel request's dialog is
	 * a local and is not tracked here.
	 */
	LoadDialogDao dial;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_order);
		ViewUtils.inject(this);
		cargoId = getIntent().getStringExtra("cargoId");
		// Any of the three blank forms means no id was passed, so the caller must have supplied
		// "list" instead, or initInfo fails on list.get(0).
		if ("".equals(cargoId) || "null".equals(cargoId) || cargoId == null) {
			list = (List<TransListInfo>) getIntent().getSerializableExtra(
					"list");
			initInfo();
		} else
			getInternetInfo();
	}

	public void initInfo() {
		// Release type "2" shows the resend-to-drivers row; any other value, including null, hides
		// it.
		String releaseType = list.get(0).getReleaseType();
		if ("2".equals(releaseType)) {
			llRepoint.setVisibility(View.VISIBLE);
		} else
			llRepoint.setVisibility(View.GONE);
		String cargoId = list.get(0).getCargoId().toString();
		// Must be set before Create2QR runs, since the QR encodes this field; for cargo id 57 it
		// becomes "cargoId:57,type:1".
		str = "cargoId:" + cargoId + ",type:" + 1;
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mScreenWidth = dm.widthPixels;
		tvCreatedate.setText("发布日期：" + list.get(0).getCreateDate());
		source.setText("出发地：" + list.get(0).getStartingAddress().getState().getName()
				+ list.get(0).getStartingAddress().getCounty()
				+ list.get(0).getStartingAddress().getAddressLine1());

		sDetails.setText("具体地址："
				+ list.get(0).getStartingAddress().getCompanyName());
		destination.setText("目的地：" + list.get(0).getDestinationAddress()
				.getState().getName()
				+ list.get(0).getDestinationAddress().getCounty()
				+ list.get(0).getDestinationAddress().getAddressLine1());
		destinationSep.setText("具体地址："
				+ list.get(0).getDestinationAddress().getCompanyName());
		date.setText("发货日期：" + list.get(0).getDeliverDate());
		goods_type.setText("货物类型：煤");
		truncks.setText("需要车辆：" + list.get(0).getCarNumber());
		price.setText("运费：" + list.get(0).getUnit() + "元");
		// A missing promulgator raises NullPointerException, which is caught so the label still
		// shows with an empty name.
		try {
			realNameSOD.setText("发布者：" + list.get(0).getPromulgator().getRealName());
		} catch (NullPointerException e) {
			realNameSOD.setText("发布者：");
		}
		phone.setText("发布者电话：" + list.get(0).getContactPhone());
		// Unloading phone and remarks below treat "", the literal "null" and null alike, showing
		// just the label instead of printing "null".
		if ("".equals(list.get(0).getXhPhone())
				|| "null".equals(list.get(0).getXhPhone())
				|| list.get(0).getXhPhone() == null) {
			tvXhphone.setText("卸货电话：");
		} else
			tvXhphone.setText("卸货电话：" + list.get(0).getXhPhone());
		if ("".equals(list.get(0).getRemarks())
				|| "null".equals(list.get(0).getRemarks())
				|| list.get(0).getRemarks() == null) {
			tvBeizhu.setText("备注：");
		} else
			tvBeizhu.setText("备注：" + list.get(0).getRemarks());
		Create2QR();
	}

	/**
	 * 查找货运信息id获取信息
	 * */
	public void getInternetInfo() {
		// Fetches one cargo by id with the stored token in the Authorization header; the response
		// arrives in the handler as message 200, or 201 on failure.
		String url = "https://app.alvizo.com/customer/api/v1/cargos/" + cargoId;
		dial = new LoadDialogDao(this, "加载中...");
		RequestParams params = new RequestParams();
		params.addHeader("Authorization", "promulgatorToken "
				+ Preference.GetPreference(getApplicationContext(), "token"));
		getDateThread getData = new getDateThread(ShipOrderDetailsActivity.this,
				handler, dial, 200, 201);
		getData.doGetH(url, params, null);
	}

	public void setIntertInfo(String str) {
		// The list is empty on this path, so the parsed order becomes element 0.
		TransListInfo info = JsonDealTool.json2Bean(str, TransListInfo.class);
		list.add(info);
		// Status "0" is shown here; any other status hands the same cargoId to
		// ShipOrderDetails1Activity and closes this screen so back does not return to it.
		if ("0".equals(list.get(0).getStatus())) {
			initInfo();
		} else {
			Intent intent = new Intent(ShipOrderDetailsActivity.this,
					ShipOrderDetails1Activity.class);
			intent.putExtra("cargoId", cargoId);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Runs on the main thread and handles replies from both requests: 100/101 for cancelling,
	 * 200/201 for the fetch.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 100:
				String result = msg.getData().getString("result");
				try {
					String error = JsonDealTool.getError(result, "error");
					// The cancel reply counts as success only when error is "0"; otherwise the
					// server's message field is shown.
					if ("0".equals(error)) {
						Toast.makeText(ShipOrderDetailsActivity.this,
								"取消发布成功！", Toast.LENGTH_SHORT).show();
						finish();
					} else {
						String message = JsonDealTool.getError(result,
								"message");
						Toast.makeText(ShipOrderDetailsActivity.this, message,
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 101:
				Toast.makeText(ShipOrderDetailsActivity.this, "请检查您的网络连接",
						Toast.LENGTH_SHORT).show();
				break;
			case 200:
				String resultt = msg.getData().getString("result");
				try {
					String error = JsonDealTool.getError(resultt, "error");
					// Unlike the cancel reply, a fetch reply counts as success when error is
					// empty, and only then is the body parsed as the order.
					if ("".equals(error)) {
						setIntertInfo(resultt);
					} else {
						// Error "-1009" opens a dialog saying the record was deleted, and
						// confirming it closes the screen; other errors toast the server message.
						if ("-1009".equals(error)) {
							Dialog dialog = new AlertDialog.Builder(
									ShipOrderDetailsActivity.this)
									.setMessage("您已删除此条货运信息")
									.setPositiveButton("确定",
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													finish();
												}
											}).create();
							dialog.show();
						} else {
							String message = JsonDealTool.getError(resultt,
									"message");
							Toast.makeText(ShipOrderDetailsActivity.this,
									message, Toast.LENGTH_SHORT).show();
						}
					}
				} catch (JSONException e) {
					// A reply that cannot be parsed is reported to the user as a network problem.
					e.printStackTrace();
					Toast.makeText(ShipOrderDetailsActivity.this, "请检查您的网络连接",
							Toast.LENGTH_SHORT).show();
				}
				break;
			case 201:
				Toast.makeText(ShipOrderDetailsActivity.this, "请检查您的网络连接",
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};

	@OnClick(R.id.ll_back)
	public void back(View v) {
		finish();
	}

	/**
	 * 重新发送给司机
	 * */
	@OnClick(R.id.ll_repoint)
	public void setLlRepoint(View view) {
		Intent intent = new Intent(ShipOrderDetailsActivity.this,
				DriversActivity.class);
		// Resends using the starting address's coordinates and id; destination, unit and phone are
		// passed as empty strings.
		intent.putExtra("cargoId", list.get(0).getCargoId());
		intent.putExtra("latitude", list.get(0).getStartingAddress()
				.getLatitude());
		intent.putExtra("longitude", list.get(0).getStartingAddress()
				.getLongitude());
		intent.putExtra("startAddressId", list.get(0).getStartingAddress()
				.getId());
		intent.putExtra("destinationAddressId", "");
		// Keeps only the first ten characters of the delivery date; a value shorter than ten
		// characters throws StringIndexOutOfBoundsException.
		intent.putExtra("deliveryDate", list.get(0).getDeliverDate()
				.substring(0, 10));
		intent.putExtra("carNumber", list.get(0).getCarNumber());
		intent.putExtra("unit", "");
		intent.putExtra("contactPhone", "");
		startActivity(intent);
	}

	/**
	 * 取消发布
	 * */
	@OnClick(R.id.cancel)
	public void cancel(View v) {
		// The request runs only after the user confirms; the negative button just dismisses the
		// dialog.
		dialog = new AlertDialog.Builder(this)
				.setMessage("您即将取消发布此单？")
				.setNegativeButton("取消", null)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						String Url1 = "https://app.alvizo.com/customer/api/v1/cargos/"
								+ list.get(0).getCargoId() + "/delete";
						LoadDialogDao dial1 = new LoadDialogDao(
								ShipOrderDetailsActivity.this, "取消中...");
						getDateThread getData1 = new getDateThread(
								ShipOrderDetailsActivity.this, handler, dial1,
								100, 101);
						RequestParams params = new RequestParams();
						params.addHeader(
								"Authorization",
								"promulgatorToken "
										+ Preference
												.GetPreference(
														getApplicationContext(),
														"token"));
						// The cargo id is sent both in the URL path and as the multipart field
						// "pk"; if encoding the part fails, the request is still posted without
						// it.
						MultipartEntity entity = new MultipartEntity();
						try {
							entity.addPart(
									"pk",
									new StringBody(list.get(0).getCargoId()));
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						params.setBodyEntity(entity);
						getData1.doPost(Url1, params, null);
					}
				}).create();
		dialog.show();
	}

	/**
	 * QR payload built in initInfo; null until then.
	 */
	String str;

	public void Create2QR() {

		try {
			// Encodes str as a square QR code of screen-width pixels; a null bitmap leaves the
			// image view unchanged.
			Bitmap bitmap = BitmapUtil.createQRCode(str, mScreenWidth);
			if (bitmap != null) {
				code.setImageBitmap(bitmap);
			}
		} catch (WriterException e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// dial is set only on the fetch path, so it stays null when the screen opened from a
		// passed list.
		if (dial != null)
			dial.hide();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ShipOrderDetailsActivity"); // 保证 onPageEnd 在onPause
													// 之前调用,因为 onPause 中会保存信息
		MobclickAgent.onPause(this);

		XGPushManager.onActivityStarted(this);
		XGPushManager.onActivityStoped(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ShipOrderDetailsActivity"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长

		// Non-null only when this resume came from tapping a push notification; a blank custom
		// payload ends handling early.
		XGPushClickedResult click = XGPushManager.onActivityStarted(this);
		if (click != null) {
			String customContent = click.getCustomContent();
			if (customContent == null || customContent.length() == 0) {
				return;
			}
			JSONObject json = null;
			try {
				json = new JSONObject(customContent);
				Log.d("TPush", "key-value:" + json);
				String type = json.getString("type");
				String cargoId = json.getString("cargoId");
				String count = json.optString("count");
				// Type "1" always opens ShipOrderDetails1Activity; type "2" picks the screen by
				// count, and any other type shows a failure toast.
				if ("1".equals(type)) {
					Intent intent = new Intent(this,
							ShipOrderDetails1Activity.class);
					intent.putExtra("cargoId", cargoId);
					startActivity(intent);
				} else if ("2".equals(type)) {
					// A count of "0", or a missing key (optString returns "" then), opens another
					// instance of this screen; any other count opens ShipOrderDetails1Activity.
					if ("0".equals(count) || "".equals(count)) {
						Intent intent = new Intent(this,
								ShipOrderDetailsActivity.class);
						intent.putExtra("cargoId", cargoId);
						startActivity(intent);
					} else {
						Intent intent = new Intent(this,
								ShipOrderDetails1Activity.class);
						intent.putExtra("cargoId", cargoId);
						startActivity(intent);
					}
				} else {
					Toast.makeText(getApplicationContext(), "打开页面失败",
							Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}
}
