/*
 * Fetches one order's settlement using the orderId extra and fills the detail screen with payer,
 * payee, amounts and payment method. onCreate reads the id and calls sendReq, which posts with the
 * saved token through getDateThread; the handler gets 200 with the body or 201 on failure.
 * getPayInfo reads total, customer, payPromulgator, payTuoTuoMoney and payType from the body and
 * shows "未知" for any amount it cannot work out.
 */
package com.alvizo.abt.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alvizo.abt.R;
import com.alvizo.abt.beans.Customer;
import com.alvizo.abt.beans.Pay;
import com.alvizo.abt.beans.PayPromulgatorInfo;
import com.alvizo.abt.beans.Total;
import com.alvizo.abt.threads.getDateThread;
import com.alvizo.abt.tools.JsonDealTool;
import com.alvizo.abt.tools.LoadDialogDao;
import com.alvizo.abt.tools.Preference;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.math.BigDecimal;
import java.util.List;

import org.json.JSONException;

/**
 * 查看 支付详情界面
 *
 */
public class PayDetailsActivity extends Activity {
	
	LoadDialogDao dial;
	@ViewInject(R.id.pay1)
	private TextView pay1;
	@ViewInject(R.id.fukuan)
	private TextView fukuan;
	@ViewInject(R.id.pay3)
	private TextView pay3;
	@ViewInject(R.id.total)
	private TextView total;
	@ViewInject(R.id.shoukuan)
	private TextView shoukuan;
	@ViewInject(R.id.type)
	private TextView type;
	@ViewInject(R.id.payType)
	private TextView payType;
	@ViewInject(R.id.ll_back)
	private LinearLayout back;
	List<Pay> list;
	String money = null;
	String orderNum = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_details);
		ViewUtils.inject(this);
		orderNum = getIntent().getStringExtra("orderId");
		Log.d("TAG===orderNum--", orderNum);
		sendReq();
	}

	/**
	 * 返回
	 * @param view
	 */
	@OnClick(R.id.ll_back)
	public void back(View view) {
		finish();
	}

	/**
	 * 向服务器请求支付详情
	 */
	public void sendReq() {

		// The order id is the last path segment.
		String url = "https://app.service.example/customer/api/v1/orders/orderSettlement/" + orderNum;

		RequestParams params = new RequestParams();
		String object = "promulgatorToken "
				+ Preference.GetPreference(getApplicationContext(), "token");
		params.addHeader("Authorization", object);

		dial = new LoadDialogDao(PayDetailsActivity.this, "加载中...");
		getDateThread td = new getDateThread(this, handler, dial, 200, 201);
		// Sent as a POST whose only added content is the Authorization header.
		td.doPost(url, params, null);

	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 200:

				String result = msg.getData().getString("result");
				System.out.println("result=======details==" + result);
				try {
					// An empty body is shown as "no settlement details for this order" and is not
					// treated as an error.
					if("".equals(result)){
						Toast.makeText(PayDetailsActivity.this, "没有当前的结算信息详情", Toast.LENGTH_SHORT).show();
					}else{
						getPayInfo(result);}

				} catch (JSONException e) {

					e.printStackTrace();
				}

				break;

			case 201:
				Toast.makeText(PayDetailsActivity.this, "请检查您的网络连接",
						Toast.LENGTH_SHORT).show();

				break;

			}
		}
	};

	/**
	 * 获取支付详情  传入json数据
	 * @param json
	 * @throws JSONException
	 */
	public void getPayInfo(String json) throws JSONException {
		// total and payTuoTuoMoney are read with getError, and the branches below treat an empty
		// result as absent.
		String totalJson = JsonDealTool.getError(json, "total");
		Total totalInfo = JsonDealTool.json2Bean(totalJson, Total.class);

		// customer and payPromulgator are used below without null checks, so both must parse to
		// objects.
		String customer = JsonDealTool.getOnedata(json, "customer");
		Customer c = JsonDealTool.json2Bean(customer, Customer.class);

		String promulgator = JsonDealTool.getOnedata(json, "payPromulgator");
		PayPromulgatorInfo pi = JsonDealTool.json2Bean(promulgator,
				PayPromulgatorInfo.class);

		String minPayMoneyStr = JsonDealTool.getError(json, "payTuoTuoMoney");
		String payTypeNum = JsonDealTool.getError(json, "payType"); // 1是钱包余额支付
																	// 2是银行卡支付
																	// 3是微信支付
		fukuan.setText(pi.getRealName() + "  (" + pi.getCompany() + ")");
		shoukuan.setText(c.realName + " (" + c.plateNumber + ")");
		// There are four cases: both values missing, only total missing, only payTuoTuoMoney
		// missing, or both present; pay3 is their difference, so it is filled only in the last
		// case.
		if("".equals(totalJson) && "".equals(minPayMoneyStr)){
			total.setText("未知");
			pay1.setText("未知");
			pay3.setText("未知");		
		}else if("".equals(totalJson)){
			total.setText("未知");
			pay1.setText(minPayMoneyStr + "元");
			pay3.setText("未知");
		}else if("".equals(minPayMoneyStr)){
			total.setText(totalInfo.amount + "元");
			pay1.setText("未知");
			pay3.setText("未知");
		}else {
		double money;
		double minPayMoney;
		money = Double.parseDouble(totalInfo.amount);
		minPayMoney = Double.parseDouble(minPayMoneyStr);
		total.setText(totalInfo.amount + "元");
		pay1.setText(minPayMoneyStr + "元");
		// BigDecimal keeps float noise out of the shown difference; for example, total 0.3 and
		// pay1 0.1 display as 0.2元 instead of 0.19999999999999998.
		pay3.setText(BigDecimal.valueOf(money).subtract(BigDecimal.valueOf(minPayMoney)).toPlainString() + "元");
		
		}

		// Any code other than empty, "1", "2" or "3" leaves the label's text unchanged.
		if ("".equals(payTypeNum)){
			type.setText("");
		} else if ("1".equals(payTypeNum)) {
			type.setText("钱包账户");
		} else if ("2".equals(payTypeNum)) {
			type.setText("银行卡支付");
		} else if ("3".equals(payTypeNum)) {
			type.setText("微信支付");
		}

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// dial is assigned in sendReq, which onCreate always calls, so the check is only a guard.
		if(dial != null){
		dial.hide();
		}
		
	}

}
