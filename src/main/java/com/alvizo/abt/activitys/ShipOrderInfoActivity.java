/*
 * Shows the details of one shipping order and lets the user start paying for it. onStart fetches
 * the order by the id taken from the launching intent, and the worker thread answers through the
 * handler with what 200 or 201. On success the JSON becomes a TransOrderInfo kept as the single
 * entry of list, and initInfo fills the views and, from the status code, greys out or keeps the
 * pay button. Tapping pay checks the stored hasPayPassword preference, confirms in a dialog and
 * opens PayActivity with request code 3000; result 3001 marks the order paid. The handler also
 * takes 300/301 from setReq's bank-card request, which leads to the same payment screen.
 */
package com.alvizo.abt.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alvizo.abt.R;
import com.alvizo.abt.beans.TransOrderInfo;
import com.alvizo.abt.threads.getDateThread;
import com.alvizo.abt.threads.getDateThreadNodial;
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

public class ShipOrderInfoActivity extends Activity {

	@ViewInject(R.id.tv_pdate)
	TextView tvCreatedate;
	@ViewInject(R.id.ll_back)
	LinearLayout llBack; // 按钮
	@ViewInject(R.id.tv_order_status)
	private TextView tvOrderStatus; // 订单状态标题
	@ViewInject(R.id.tv_platenum)
	private TextView tvPlateNum; // 车牌号
	@ViewInject(R.id.tv_cname)
	private TextView tvCname; // 姓名
	@ViewInject(R.id.tv_xhphone)
	private TextView tvXhphone; // 卸货电话
	@ViewInject(R.id.tv_company)
	private TextView tvCompany; // 公司名
	@ViewInject(R.id.tv_pname)
	private TextView tvPname; // 发布人名
	@ViewInject(R.id.tv_sdetails)
	private TextView sDetails; // 出发地具体地址
	@ViewInject(R.id.tv_ddetails)
	private TextView destinationSep; // 目的地具体地址
	@ViewInject(R.id.tv_source)
	private TextView source; // 出发地
	@ViewInject(R.id.tv_desnity)
	private TextView destination; // 目的地
	@ViewInject(R.id.tv_date)
	private TextView date; // 日期
	@ViewInject(R.id.goods_type)
	private TextView goods_type; // 货物类型
	@ViewInject(R.id.tv_trucks)
	private TextView truncks; // 车辆
	@ViewInject(R.id.price)
	private TextView price; // 价格
	@ViewInject(R.id.tel)
	private TextView phone; // 电话
	@ViewInject(R.id.tv_beizhu)
	TextView tvBeizhu; // 备注
	@ViewInject(R.id.tv_ordernum)
	private TextView tvOrderNum; // 订单号
	@ViewInject(R.id.cancel)
	private Button cancel; // 取消
	/**
	 * Holds at most one order, replaced on each successful load; every list.get(0) below needs a
	 * load to have finished first.
	 */
	List<TransOrderInfo> list = new ArrayList<TransOrderInfo>();
	@ViewInject(R.id.rl_pay)
	RelativeLayout rlPay; // 支付按钮
	@ViewInject(R.id.tv_pay)
	TextView tvPay; // 按钮文字
	/**
	 * Filled from the bank-card response in handler case 300 and then forwarded to PayActivity.
	 */
	String count = "";
	String idCard = "";
	/**
	 * Read from the intent extra "orderId"; it is appended to the detail request path and passed
	 * on to PayActivity.
	 */
	String orderId;
	/**
	 * A new loading dialog is made for each fetch; onDestroy hides only the latest one.
	 */
	LoadDialogDao dial;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ship_order_info);
		ViewUtils.inject(this);
		// 获取订单id
		orderId = getIntent().getStringExtra("orderId");
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Fetching here rather than in onCreate reloads the order each time the screen comes back,
		// for example after PayActivity, so status and button follow the server.
		getOrderInfo();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println("resultCode==================" + resultCode);
		// 3000 is the request code of both PayActivity launches and 3001 is the only result
		// treated as paid; the reload started in onStart later sets these views again from the
		// server status.
		if (requestCode == 3000 && resultCode == 3001) { // 支付成功
			tvOrderStatus.setText("订单状态：已支付");
			tvPay.setText("已支付");
			rlPay.setBackgroundResource(R.drawable.btn_gray);
			rlPay.setClickable(false);
		}
	}

	/**
	 * 获取订单详情
	 */
	public void getOrderInfo() {
		String url = "https://app.example/customer/api/v1/orders/orderSettlement/" + orderId;
		dial = new LoadDialogDao(this, "加载中...");
		RequestParams params = new RequestParams();
		// The header value is the word promulgatorToken, a space, then the saved token.
		params.addHeader("Authorization", "promulgatorToken " + Preference.GetPreference(getApplicationContext(), "token"));
		// 200 and 201 are the what codes the thread posts for success and failure; the handler
		// switches on them.
		getDateThread thread = new getDateThread(this, handler, dial, 200, 201);
		thread.doPost(url, params, null);
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 200: // 获取订单详情成功
				String result = msg.getData().getString("result");
				System.out.println("result订单详情===" + result);
				String error;
				try {
					// An empty "error" field means success; any other value shows the server's
					// "message" as a toast and disables pay. A JSONException is only printed, so
					// the screen stays as it was.
					error = JsonDealTool.getError(result, "error");
					if ("".equals(error)) {
						// 获取成功
						setOrderInfo(result);
					} else {
						// 获取失败
						String message = JsonDealTool.getError(result, "message");
						Toast.makeText(ShipOrderInfoActivity.this, message, Toast.LENGTH_SHORT).show();
						rlPay.setEnabled(false);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 201: // 获取订单详情失败
				Toast.makeText(ShipOrderInfoActivity.this, "获取订单详情失败，请检查您的网络连接", Toast.LENGTH_SHORT).show();
				rlPay.setEnabled(false);
				break;
			case 300:
				String res = msg.getData().getString("result");
				Log.d("TAG", res);
				try {
					error = JsonDealTool.getError(res, "error");
					// "-1" means no bank card and offers AddBank1Activity; an empty error means a
					// card was found; any other value shows nothing.
					if ("-1".equals(error)) {
						Dialog dialog = new AlertDialog.Builder(ShipOrderInfoActivity.this).setMessage("您没有添加银行卡，请先添加银行卡再支付").setNegativeButton("取消", null).setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent(ShipOrderInfoActivity.this, AddBank1Activity.class);
								startActivity(intent);
							}
						}).create();
						dialog.show();
					} else if ("".equals(error)) {
						// 获取银行卡成功
						// 获取count和idcard，跳转页面
						String bankCardAccountInfo = JsonDealTool.getOnedata(res, "bankCardAccountInfo");
						// cardNum sits inside the nested bankCardAccountInfo object, while id is
						// read from the top level of the response.
						count = JsonDealTool.getOnedata(bankCardAccountInfo, "cardNum");
						System.out.println("count===================" + count);
						idCard = JsonDealTool.getOnedata(res, "id");
						System.out.println("idCard===================" + idCard);
						AlertDialog.Builder dialog = new AlertDialog.Builder(ShipOrderInfoActivity.this);
						// Comparing the publisher id with the stored user id picks the wording: on
						// your own order you pay the driver, otherwise you pay on behalf of the
						// publisher and company.
						if (list.get(0).getPromulgator().getId().equals(Preference.GetPreference(getApplicationContext(), "id"))) {
							// 此订单为我发布的
							dialog.setTitle("提示");
							dialog.setMessage(tvOrderStatus.getText().toString() + "\n您将付款给" + list.get(0).getCustomer().getRealName() + "(" + list.get(0).getCustomer().getPlateNumber() + ")");
						} else {
							dialog.setMessage(tvOrderStatus.getText().toString() + "\n您将替" + list.get(0).getPromulgator().getRealName() + "(" + list.get(0).getPromulgator().getCompany() + ")付款给" + list.get(0).getCustomer().getRealName() + "(" + list.get(0).getCustomer().getPlateNumber() + ")");
						}
						dialog.setNegativeButton("取消", null).setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent(ShipOrderInfoActivity.this, PayActivity.class);
								intent.putExtra("count", count);
								intent.putExtra("idCard", idCard);
								intent.putExtra("orderId", orderId);
								// The minimum payable amount comes from the loaded order, not from
								// the bank-card response.
								intent.putExtra("minPayMoney", list.get(0).getMinPayMoney());
								startActivityForResult(intent, 3000);
							}
						}).create();
						dialog.show();
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				break;
			case 301:
				Toast.makeText(ShipOrderInfoActivity.this, "请检查您的网络连接", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}

	};

	/**
	 * 获取成功并初始化界面
	 */
	public void setOrderInfo(String result) {
		// The whole response body is mapped onto one TransOrderInfo.
		TransOrderInfo transOrderInfo = JsonDealTool.json2Bean(result, TransOrderInfo.class);
		list.clear();
		list.add(transOrderInfo);
		initInfo();
	}

	/**
	 * 初始化界面
	 */
	public void initInfo() {
		tvCreatedate.setText("发布日期：" + list.get(0).getDateCreated()); // 发布日期
		// Province name, county and addressLine1 are joined with no separator, and companyName is
		// shown as the detailed address on the next line.
		source.setText("出发地：" + list.get(0).getStartAddress().getState().getName() + list.get(0).getStartAddress().getCounty() + list.get(0).getStartAddress().getAddressLine1()); // 出发地省份城市县
		sDetails.setText("具体地址：" + list.get(0).getStartAddress().getCompanyName()); // 具体地址
		destination.setText("目的地：" + list.get(0).getDestinationAddress().getState().getName() + list.get(0).getDestinationAddress().getCounty() + list.get(0).getDestinationAddress().getAddressLine1()); // 目的地省份城市
		destinationSep.setText("具体地址：" + list.get(0).getDestinationAddress().getCompanyName()); // 具体地址
		date.setText("发货日期：" + list.get(0).getDeliverDate()); // 发货日期
		// The goods type is fixed text and is not read from the order.
		goods_type.setText("货物类型：煤"); // 货物类型
		truncks.setText("需要车辆：" + list.get(0).getCarNumber()); // 需要车辆
		// The freight line shows getUnit followed by the yuan sign.
		price.setText("运费：" + list.get(0).getUnit() + "元"); // 运费
		phone.setText("发布者电话：" + list.get(0).getContactPhone()); // 发布者电话
		System.out.println("卸货电话===" + list.get(0).getXhPhone());
		// An empty string, the literal text "null" and a real null all count as missing, so only
		// the label is shown; the equals calls on the constants cannot throw on null.
		if (("".equals(list.get(0).getXhPhone())) || ("null").equals(list.get(0).getXhPhone()) || list.get(0).getXhPhone() == null) {
			tvXhphone.setText("卸货电话：");
		} else {
			tvXhphone.setText("卸货电话：" + list.get(0).getXhPhone());
		}
		if (("".equals(list.get(0).getRemarks())) || ("null").equals(list.get(0).getRemarks()) || list.get(0).getRemarks() == null) {
			tvBeizhu.setText("备注：");
		} else {
			tvBeizhu.setText("备注：" + list.get(0).getRemarks());
		}
		tvOrderNum.setText("订单号：" + list.get(0).getOrderNumber()); // 订单号
		// 状态（1 已接单 2 接货中 3 送货中 4 完成送货 5 未支付 6 已支付 7 已取消 8 待支付）
		System.out.println("status======" + list.get(0).getStatus());
		// Statuses 1, 2, 3 and 7 keep the text "支付" but grey and disable the button, and 6 shows
		// it as paid; 4 and 5 change only the status line, and 8 also sets the button text. Any
		// other code leaves the status line and button as they were, so for example status "5"
		// leaves pay enabled as laid out or as the last load set it.
		if ("1".equals(list.get(0).getStatus())) {
			tvOrderStatus.setText("订单状态：已接单");
			tvPay.setText("支付");
			rlPay.setBackgroundResource(R.drawable.btn_gray);
			rlPay.setEnabled(false);
		} else if ("2".equals(list.get(0).getStatus())) {
			tvOrderStatus.setText("订单状态：接货中");
			tvPay.setText("支付");
			rlPay.setBackgroundResource(R.drawable.btn_gray);
			rlPay.setEnabled(false);
		} else if ("3".equals(list.get(0).getStatus())) {
			tvOrderStatus.setText("订单状态：送货中");
			tvPay.setText("支付");
			rlPay.setBackgroundResource(R.drawable.btn_gray);
			rlPay.setEnabled(false);
		} else if ("4".equals(list.get(0).getStatus())) {
			tvOrderStatus.setText("订单状态：完成送货");
		} else if ("5".equals(list.get(0).getStatus())) {
			tvOrderStatus.setText("订单状态：未支付");
		} else if ("6".equals(list.get(0).getStatus())) {
			tvOrderStatus.setText("订单状态：已支付");
			tvPay.setText("已支付");
			rlPay.setBackgroundResource(R.drawable.btn_gray);
			rlPay.setEnabled(false);
		} else if ("7".equals(list.get(0).getStatus())) {
			tvOrderStatus.setText("订单状态：已取消");
			tvPay.setText("支付");
			rlPay.setBackgroundResource(R.drawable.btn_gray);
			rlPay.setEnabled(false);
		} else if ("8".equals(list.get(0).getStatus())) {
			tvOrderStatus.setText("订单状态：待支付");
			tvPay.setText("支付");
		}
		tvPname.setText("信息发布人：" + list.get(0).getPromulgator().getRealName()); // 信息发布人
		tvCompany.setText("认证公司：" + list.get(0).getPromulgator().getCompany()); // 认证公司
		tvCname.setText("接单人：" + list.get(0).getCustomer().getRealName()); // 接单人
		tvPlateNum.setText("车牌号：" + list.get(0).getCustomer().getPlateNumber()); // 车牌号

	}

	@OnClick(R.id.ll_back)
	public void setLlBack(View v) {
		finish();
	}

	@OnClick(R.id.rl_pay)
	public void setRlPay(View v) {
		// Only the exact stored string "false" blocks payment; any other value, including a
		// missing one, goes straight to doPay.
		if ("false".equals(Preference.GetPreference(this, "hasPayPassword"))) {
			// 没有设置支付密码
			Dialog dialog = new AlertDialog.Builder(this).setMessage("您没有设置支付密码，请先设置支付密码").setNegativeButton("取消", null).setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// ftag "finish" is passed so SetPwdActivity knows how it was opened.
					Intent intent = new Intent(ShipOrderInfoActivity.this, SetPwdActivity.class);
					intent.putExtra("ftag", "finish");
					startActivity(intent);
				}
			}).create();
			dialog.show();
		} else {
			doPay();
		}
	}

	public void setReq() {
		// Requests the bank cards of the logged-in user id; getDateThreadNodial shows no loading
		// dialog and answers with what 300 or 301.
		String url = "https://app.example/customer/api/v1/accounts/promulgator/" + Preference.GetPreference(getApplicationContext(), "id") + "/bankCards";
		getDateThreadNodial thread = new getDateThreadNodial(this, handler, 300, 301);
		RequestParams params = new RequestParams();
		params.addHeader("Authorization", "promulgatorToken " + Preference.GetPreference(getApplicationContext(), "token"));
		thread.doGetH(url, params, null);
	}

	/**
	 * Builds the same confirmation as handler case 300 but sends fixed count and idCard extras
	 * instead of the fields; it needs a loaded order, since it reads list.get(0).
	 */
	public void doPay() {

		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		if (list.get(0).getPromulgator().getId().equals(Preference.GetPreference(getApplicationContext(), "id"))) {
			// 此订单为我发布的
			dialog.setTitle("提示");
			dialog.setMessage(tvOrderStatus.getText().toString() + "\n您将付款给" + list.get(0).getCustomer().getRealName() + "(" + list.get(0).getCustomer().getPlateNumber() + ")");
		} else {
			dialog.setMessage(tvOrderStatus.getText().toString() + "\n您将替" + list.get(0).getPromulgator().getRealName() + "(" + list.get(0).getPromulgator().getCompany() + ")付款给" + list.get(0).getCustomer().getRealName() + "(" + list.get(0).getCustomer().getPlateNumber() + ")");
		}
		dialog.setNegativeButton("取消", null).setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(ShipOrderInfoActivity.this, PayActivity.class);
				intent.putExtra("count", "1111");
				intent.putExtra("idCard", "0");
				intent.putExtra("orderId", orderId);
				intent.putExtra("minPayMoney", list.get(0).getMinPayMoney());
				startActivityForResult(intent, 3000);
			}
		}).create();
		dialog.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// dial stays null if no fetch was ever started.
		if (dial != null) {
			dial.hide();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page timing is recorded under the name "SplashScreen", and onPause ends the same name so
		// start and end stay paired.
		MobclickAgent.onPageStart("SplashScreen"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SplashScreen");
		MobclickAgent.onPause(this);
	}
}
