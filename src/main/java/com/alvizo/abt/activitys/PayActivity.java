/*
 * Pays an order in two steps. payClick checks the amount field and opens LoginPwdActivity for a
 * password; when that screen returns 2001, onActivityResult calls pay with the returned "pwd". pay
 * posts the password and amount as a multipart form to the order's pay endpoint with the stored
 * token, using getDateThread, which reports to the handler as 200 with the body or 201 on a
 * network failure. A successful reply sets result 3001 for the caller and finishes.
 */
package com.alvizo.abt.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alvizo.abt.R;
import com.alvizo.abt.threads.getDateThread;
import com.alvizo.abt.tools.JsonDealTool;
import com.alvizo.abt.tools.LoadDialogDao;
import com.alvizo.abt.tools.MethodTool;
import com.alvizo.abt.tools.Preference;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;

/**
 * 支付订单：显示订单号和最少线上支付金额，输入支付密码（LoginPwdActivity 返回 2001 和 pwd）后付款，成功返回 3001
 */
public class PayActivity extends ActionBarActivity {
	@ViewInject(R.id.ll_back)
	LinearLayout llBack;
	@ViewInject(R.id.tv_pay_orderid)
	TextView tvOrderId; // 订单号
	@ViewInject(R.id.tv_pay_minmoney)
	TextView tvMinMoney; // 最少线上支付
	@ViewInject(R.id.et_pay_money)
	EditText etMoney; // 支付金额
	@ViewInject(R.id.btn_pay_confirm)
	Button btnPay;
	/**
	 * orderId and minPayMoney come from the starting Intent; if an extra is missing it stays null
	 * and is printed as "null" in the labels and in the URL.
	 */
	String orderId;
	String minPayMoney;
	LoadDialogDao dialg;

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 200:
				String result = msg.getData().getString("result");
				try {
					String error = JsonDealTool.getError(result, "error");
					// An empty error value or "0" counts as success; otherwise the server's
					// "message" is shown in a toast and the user stays on the screen to retry.
					if ("".equals(error) || "0".equals(error)) {
						Toast.makeText(getApplicationContext(), "支付成功",
								Toast.LENGTH_SHORT).show();
						setResult(3001);
						finish();
					} else {
						String message = JsonDealTool.getOnedata(result, "message");
						Toast.makeText(getApplicationContext(), message,
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 201:
				Toast.makeText(getApplicationContext(), "支付失败，请检查您的网络连接",
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_order);
		ViewUtils.inject(this);
		orderId = getIntent().getStringExtra("orderId");
		minPayMoney = getIntent().getStringExtra("minPayMoney");
		tvOrderId.setText("订单号：" + orderId);
		tvMinMoney.setText("最少线上支付：" + minPayMoney + "元");
		// Pre-fills the amount with the minimum so the user can pay it unchanged, but the field
		// stays editable and pay sends whatever text it holds at that moment.
		etMoney.setText(minPayMoney);
	}

	@OnClick(R.id.ll_back)
	public void back(View v) {
		finish();
	}

	/**
	 * 支付按钮：先输入支付密码
	 */
	@OnClick(R.id.btn_pay_confirm)
	public void payClick(View v) {
		String money = etMoney.getText().toString().trim();
		if ("".equals(money)) {
			Toast.makeText(this, "请输入支付金额", Toast.LENGTH_SHORT).show();
		} else if (!MethodTool.isNumeric(money)) {
			Toast.makeText(this, "支付金额必须为数字", Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent(this, LoginPwdActivity.class);
			intent.putExtra("toactivity", "PayActivity");
			// Passes "PayActivity" as the "toactivity" extra; request code 2000 is matched in
			// onActivityResult.
			startActivityForResult(intent, 2000);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result, such as leaving the password screen without confirming, sends nothing
		// and leaves the order unpaid.
		if (requestCode == 2000 && resultCode == 2001) { // 支付密码正确
			try {
				pay(data.getStringExtra("pwd"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	public void pay(String pwd) throws UnsupportedEncodingException {
		String url = "https://app.example/customer/api/v1/orders/" + orderId + "/pay";
		RequestParams params = new RequestParams();
		params.addHeader("Authorization", "promulgatorToken "
				+ Preference.GetPreference(getApplicationContext(), "token"));
		MultipartEntity entity = new MultipartEntity();
		entity.addPart("payPassword", new StringBody(pwd));
		entity.addPart("money", new StringBody(etMoney.getText().toString().trim()));
		params.setBodyEntity(entity);
		dialg = new LoadDialogDao(this, "加载中...");
		getDateThread thread = new getDateThread(this, handler, dialg, 200, 201);
		thread.doPost(url, params, null);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Hides the loading dialog only if a payment was started, because dialg is null otherwise.
		if (dialg != null) {
			dialg.hide();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SplashScreen");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SplashScreen");
		MobclickAgent.onPause(this);
	}
}
