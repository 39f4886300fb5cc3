/*
 * Shows a customer's driver orders, one row each, with the driver's name and plate, phone, order
 * number and accept time. A status label is shown per row. Status codes "1" to "8" decide whether
 * the location and pay buttons are enabled. The call area, location and pay views carry the row
 * position as their tag, and a click stores it in posit for later use by handler. Location queries
 * the driver's address and, on reply 300, opens DetailsLocationActivity at the first returned
 * point. Pay either sends the user to set a pay password or opens PayActivity. A bank-card reply
 * (200) leads to AddBank1Activity or PayActivity. 301 reports a network failure.
 */
package com.alvizo.abt.adapters;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alvizo.abt.R;
import com.alvizo.abt.activitys.AddBank1Activity;
import com.alvizo.abt.activitys.DetailsLocationActivity;
import com.alvizo.abt.activitys.PayActivity;
import com.alvizo.abt.activitys.SetPwdActivity;
import com.alvizo.abt.beans.Location;
import com.alvizo.abt.beans.OrderListInfo;
import com.alvizo.abt.threads.getDateThread;
import com.alvizo.abt.tools.JsonDealTool;
import com.alvizo.abt.tools.LoadDialogDao;
import com.alvizo.abt.tools.Preference;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.StringBody;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class OderStatusAdapter extends BaseAdapter implements
		View.OnClickListener {

	Context context;
	/**
	 * Position of the last clicked row; handler replies read it to find the order, so it must be
	 * set before each request.
	 */
	int posit;
	List<OrderListInfo> list;
	/**
	 * Locations parsed from the latest location reply; setLocation clears it before each fill.
	 */
	List<Location> list1 = new ArrayList<Location>();

	public OderStatusAdapter(Context context, List<OrderListInfo> list) {
		this.context = context;
		this.list = list;

	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);

	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LinearLayout ll;
		// Reuses a recycled row when there is one; driver_item's root must be a LinearLayout.
		if (convertView == null) {
			ll = (LinearLayout) View.inflate(context, R.layout.driver_item,
					null);
		} else {
			ll = (LinearLayout) convertView;
		}

		TextView tvDriver = (TextView) ll.findViewById(R.id.tv_driver);
		TextView tvOrdernum = (TextView) ll.findViewById(R.id.tv_ordernum);
		TextView tvDate = (TextView) ll.findViewById(R.id.tv_date);
		TextView tvCellphone = (TextView) ll.findViewById(R.id.tv_cellphone);

		LinearLayout ll_call = (LinearLayout) ll.findViewById(R.id.ll_call);

		TextView location = (TextView) ll.findViewById(R.id.location);
		Button notice = (Button) ll.findViewById(R.id.notice);
		Button pay = (Button) ll.findViewById(R.id.pay);

		System.out.println("realname==="
				+ list.get(position).getCustomer().realName + "  "
				+ list.get(position).getCustomer().cellphone);
		tvDriver.setText(list.get(position).getCustomer().realName + "（"
				+ list.get(position).getCustomer().plateNumber + "）");
		tvCellphone.setText("联系电话："
				+ list.get(position).getCustomer().cellphone);
		tvOrdernum.setText("订单号：" + list.get(position).getOrderNumber());// 订单号
		tvDate.setText("接单时间：" + list.get(position).getDateCreated());

		String status = list.get(position).getStatus();
		// The label comes from the status code. Location is enabled for 1–5 and 8. Pay is enabled
		// only for 4, 5 and 8. Both buttons are grey and disabled for 6 and 7.
		if ("1".equals(status)) {
			notice.setText("已接单");

			location.setBackgroundResource(R.drawable.cancel_order_selector);
			location.setEnabled(true);
			pay.setBackgroundResource(R.drawable.btn_gray);
			pay.setEnabled(false);

		} else if ("2".equals(status)) {
			notice.setText("接货中");

			location.setBackgroundResource(R.drawable.cancel_order_selector);
			location.setEnabled(true);
			pay.setBackgroundResource(R.drawable.btn_gray);
			pay.setEnabled(false);

		} else if ("3".equals(status)) {
			notice.setText("送货中");

			location.setBackgroundResource(R.drawable.cancel_order_selector);
			location.setEnabled(true);
			pay.setBackgroundResource(R.drawable.btn_gray);
			pay.setEnabled(false);

		} else if ("4".equals(status)) {
			notice.setText("完成送货");

			location.setBackgroundResource(R.drawable.cancel_order_selector);
			location.setEnabled(true);
			pay.setBackgroundResource(R.drawable.take_order_selector);
			pay.setEnabled(true);

		} else if ("5".equals(status)) {
			notice.setText("未支付");

			location.setBackgroundResource(R.drawable.cancel_order_selector);
			location.setEnabled(true);
			pay.setBackgroundResource(R.drawable.take_order_selector);
			pay.setEnabled(true);

		} else if ("6".equals(status)) {
			notice.setText("已支付");

			location.setBackgroundResource(R.drawable.btn_gray);
			location.setEnabled(false);
			pay.setBackgroundResource(R.drawable.btn_gray);
			pay.setEnabled(false);

		} else if ("7".equals(status)) {
			notice.setText("已取消");

			location.setBackgroundResource(R.drawable.btn_gray);
			location.setEnabled(false);
			pay.setBackgroundResource(R.drawable.btn_gray);
			pay.setEnabled(false);

		} else if ("8".equals(status)) {
			notice.setText("待支付");

			location.setBackgroundResource(R.drawable.cancel_order_selector);
			location.setEnabled(true);
			pay.setBackgroundResource(R.drawable.take_order_selector);
			pay.setEnabled(true);

		}

		// Tags are reset on every bind because recycled rows keep their old positions.
		ll_call.setTag(position);
		ll_call.setOnClickListener(this);
		location.setOnClickListener(this);
		location.setTag(position);
		pay.setOnClickListener(this);
		pay.setTag(position);

		return ll;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ll_call) {
			int post = (Integer) v.getTag();
			posit = post;
			System.out.println("positccccc=" + posit);
			System.out.println("phoneNum="
					+ list.get(posit).getCustomer().cellphone);

			// Dials only when the SIM is ready; otherwise a dialog shows the number for dialing
			// from another phone.
			if (isCanUseSim()) {// 有sim卡可以拨打电话
				// This action string is Intent.ACTION_CALL, which dials at once and needs the
				// CALL_PHONE permission.
				Intent intent = new Intent("android.intent.action.CALL", Uri
						.parse("tel:" + list.get(posit).getCustomer().cellphone));
				context.startActivity(intent);
			} else {
				Dialog dialog = new AlertDialog.Builder(context)
						.setMessage(
								"您没有SIM卡，该司机电话为："
										+ list.get(posit).getCustomer().cellphone
										+ "，请用其他手机拨打")
						.setNegativeButton("取消", null)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									// The confirm button adds nothing; the dialog just closes.
									@Override
									public void onClick(DialogInterface dialog,
											int which) {

									}
								}).create();
				dialog.show();

			}

		} else if (v.getId() == R.id.location) {// 位置信息

			int post_ = (Integer) v.getTag();
			posit = post_;
			System.out.println("positpppp=" + posit);
			// The request uses the parameter, but the reply handler reads the field, so both must
			// hold the same position.
			sendReq(posit);

		} else if (v.getId() == R.id.pay) {// 支付
			int post_pay = (Integer) v.getTag();
			posit = post_pay;
			System.out.println("positzzzzz=" + posit);

			// Only the exact string "false" asks for a pay password; any other stored value goes
			// straight to PayActivity.
			if ("false".equals(Preference.GetPreference(context,
					"hasPayPassword"))) {
				Dialog dialog = new AlertDialog.Builder(context)
						.setMessage("您没有设置支付密码，请先设置支付密码")
						.setNegativeButton("取消", null)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										Intent intent = new Intent(context,
												SetPwdActivity.class);
										intent.putExtra("ftag", "finish");
										context.startActivity(intent);
									}
								}).create();
				dialog.show();
			} else {
				Intent intent = new Intent(context, PayActivity.class);
				// Unlike the case 200 path, count and idCard here are fixed literals, not values
				// taken from a card query.
				intent.putExtra("count", "1111");
				intent.putExtra("idCard", "0");
				intent.putExtra("orderId", list.get(posit).getId());

				// Normalizes minPayMoney: the string "null", an empty string or null all become
				// "0.0". Both equals calls return false on null, so the null case reaches the last
				// test.
				if ("null".equals(list.get(posit).getMinPayMoney())
						|| "".equals(list.get(posit).getMinPayMoney())
						|| list.get(posit).getMinPayMoney() == null) {
					intent.putExtra("minPayMoney", "0.0");
				} else {
					intent.putExtra("minPayMoney",
							list.get(posit).getMinPayMoney());
				}

				context.startActivity(intent);

			}
		}

	}

	// 银行卡接口
	public void getCardInfo() {
		// Looks up the user's bank cards from the "id" preference; the reply comes back on handler
		// as 200 or 201.
		String url = "https://app.freight.example/customer/api/v1/accounts/promulgator/" + Preference.GetPreference(context, "id") + "/bankCards";
		LoadDialogDao dial = new LoadDialogDao(context, "加载中...");
		getDateThread thread = new getDateThread(context, handler, dial, 200,
				201);
		RequestParams params = new RequestParams();
		params.addHeader("Authorization", "promulgatorToken " + Preference.GetPreference(context, "token"));

		thread.doGetH(url, params, null);
	}

	// 位置的接口
	public void sendReq(int posit) {

		String url = "https://app.freight.example/customer/api/v1/accounts/queryAddressDriver";
		LoadDialogDao dialog = new LoadDialogDao(context, "加载中...");
		getDateThread thread = new getDateThread(context, handler, dialog, 300,
				301);
		RequestParams params = new RequestParams();
		params.addHeader("Authorization", "promulgatorToken " + Preference.GetPreference(context, "token"));
		// The body is a single multipart field "pk" holding the order's createdBy value.
		MultipartEntity entity = new MultipartEntity();

		try {
			entity.addPart("pk", new StringBody(list.get(posit).getCreatedBy()));
		} catch (UnsupportedEncodingException e) {
			// If StringBody throws, the part is skipped and an empty entity is still posted.
			e.printStackTrace();
		}
		params.setBodyEntity(entity);
		thread.doPost(url, params, null);
	}

	/**
	 * Reads the "items" value of a location reply and converts each entry to a Location with
	 * json2Bean. The results are appended to list1.
	 */
	public void setLocation(String str) throws JSONException {
		// 只保留本次查询到的位置
		list1.clear();
		String itemsStr = JsonDealTool.getOnedata(str, "items");
		String[] items;
		try {
			// If "items" is not a JSON array, getArray throws and the whole value is treated as a
			// single item.
			items = JsonDealTool.getArray(itemsStr);
		} catch (JSONException e) {
			items = new String[] { itemsStr };
			e.printStackTrace();
		}
		for (int i = 0; i < items.length; i++) {
			String s = items[i];
			Location location = JsonDealTool.json2Bean(s,
					Location.class);
			list1.add(location);
		}
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String result;
			switch (msg.what) {
			case 200:// 获取银行卡信息
				result = msg.getData().getString("result");
				System.out.println("resultCcccMmm==" + result);
				Log.d("TAG", result);
				String error;
				try {
					// Uses getError rather than getOnedata. "-1" means no card is on file, ""
					// means a card exists, and any other value does nothing.
					error = JsonDealTool.getError(result, "error");
					if ("-1".equals(error)) {
						Dialog dialog = new AlertDialog.Builder(context)
								.setMessage("您没有添加银行卡，请先添加银行卡再支付")
								.setNegativeButton("取消", null)
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												Intent intent = new Intent(
														context,
														AddBank1Activity.class);
												context.startActivity(intent);
											}
										}).create();
						dialog.show();

					} else if ("".equals(error)) {

						// Card number and bank id come from the nested bankCardAccountInfo object
						// and are passed to PayActivity as count and idCard.
						String bankCardAccountInfo = JsonDealTool.getOnedata(
								result, "bankCardAccountInfo");
						String cardNum = JsonDealTool.getOnedata(
								bankCardAccountInfo, "cardNum");
						System.out.println("cardNum===================" + cardNum);
						String bankId = JsonDealTool.getOnedata(
								bankCardAccountInfo, "bankId");
						System.out.println("bankId===================" + bankId);

						Intent intent = new Intent(context, PayActivity.class);
						intent.putExtra("count", cardNum);
						intent.putExtra("idCard", bankId);
						intent.putExtra("orderId", list.get(posit).getId());

						// Same minPayMoney normalization as the pay click: "null", "" or null
						// become "0.0".
						if ("null".equals(list.get(posit).getMinPayMoney())
								|| "".equals(list.get(posit).getMinPayMoney())
								|| list.get(posit).getMinPayMoney() == null) {
							intent.putExtra("minPayMoney", "0.0");
						} else {
							intent.putExtra("minPayMoney",
									list.get(posit).getMinPayMoney());
						}

						context.startActivity(intent);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;
			case 300:// 获取定位信息
				result = msg.getData().getString("result");
				Log.d("result===", result);
				try {
					String count = JsonDealTool.getOnedata(result, "count");
					// A count of "0" means the driver has no stored position; any other value is
					// parsed into list1.
					if ("0".equals(count)) {
						Toast.makeText(context, "暂时没有该司机的位置信息",
								Toast.LENGTH_SHORT).show();
					} else {
						setLocation(result);
						Intent intent = new Intent(context,
								DetailsLocationActivity.class);
						// Only the first returned location's coordinates are passed on, with the
						// order's id and status.
						intent.putExtra("x", list1.get(0).x);
						intent.putExtra("y", list1.get(0).y);
						intent.putExtra("orderId", list.get(posit).getId());
						intent.putExtra("status", list.get(posit).getStatus());
						context.startActivity(intent);
					}
				} catch (JSONException e) {
					// JSON errors from the parse or from setLocation are only printed, so nothing
					// opens and no toast is shown.
					e.printStackTrace();
				}

				break;

			case 301:
				Toast.makeText(context, "请检查网络连接", Toast.LENGTH_SHORT).show();

				break;

			}
		};
	};

	/**
	 * 检查sim卡是否就绪
	 * 
	 * @return true表示sim卡可用. false表示没有可用的sim卡.
	 */
	public boolean isCanUseSim() {
		try {
			// Returns true only for SIM_STATE_READY. Any other state, and any exception while
			// reading it, gives false.
			boolean isOK = false;
			TelephonyManager mgr = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);

			int state = mgr.getSimState();
			if (TelephonyManager.SIM_STATE_READY == state) {
				isOK = true;
			} else {
				isOK = false;
			}
			return isOK;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

}
