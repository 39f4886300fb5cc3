/*
 * Lets the user request a withdrawal of a typed amount, checked against the balance stored in
 * preferences under "yuE". onCreate reads a password from the "pwd" intent extra and shows the
 * balance as the input hint. nextClick validates the text and calls tiXian, which posts the
 * amount, password and stored token on a getDateThread. The thread reports to the handler using
 * the two codes passed to it: 200 for a reply and 201 for a network failure. onDestroy releases
 * any result dialog and the loading dialog still attached.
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
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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

public class GainMoneyActivity extends Activity {
	@ViewInject(R.id.btn_next2)
	Button btNext;
	@ViewInject(R.id.et_gainmoney)
	EditText etmoney;
	@ViewInject(R.id.ll_back)
	LinearLayout llBack;
	LoadDialogDao diao;
	/**
	 * Set once in onCreate from the launching intent and sent unchanged as the "password" part of
	 * the request.
	 */
	String pwd = "";
	Dialog dialog;

	/**
	 * For code 200 the response body arrives under "result" in the message data; an "error" value
	 * that is empty or "0" counts as success, and any other value shows the server's "message" as
	 * a toast. A body that fails to parse only prints the stack trace, so the user sees nothing.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 200:
				String resultTixian = msg.getData().getString("result");
				System.out.println("resultTixian===" + resultTixian);
				String error;
				try {
					error = JsonDealTool.getError(resultTixian, "error");
					if ("".equals(error) || "0".equals(error)) {
						dialog = new AlertDialog.Builder(GainMoneyActivity.this)
								.setMessage("您的提现申请已成功提交！审核通过后提现金额将在24小时内转入您绑定的银行账户")
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// Success closes this screen only after the user
												// confirms the dialog.
												finish();
											}
										}).create();
						dialog.show();
					} else {
						String message = JsonDealTool.getOnedata(resultTixian,
								"message");
						Toast.makeText(GainMoneyActivity.this, message,
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 201:
				Toast.makeText(GainMoneyActivity.this, "提现失败，请检查您的网络连接",
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_gainmoney);
		ViewUtils.inject(this);
		Intent getPwdIntent = getIntent();
		pwd = getPwdIntent.getStringExtra("pwd");
		etmoney.setHint("当前余额" + Preference.GetPreference(getApplicationContext(), "yuE")
				+ "元");
	}

	@OnClick(R.id.btn_next2)
	public void nextClick(View v) throws UnsupportedEncodingException {
		// Checks run in this order: empty, the exact text "0", numeric, not numeric. Other
		// spellings of zero are not caught here and reach the numeric branch.
		if ("".equals(etmoney.getText().toString())) {
			Toast.makeText(this, "请输入余额", Toast.LENGTH_SHORT).show();
		} else if ("0".equals(etmoney.getText().toString())) {
			Toast.makeText(this, "输入余额不能为0", Toast.LENGTH_SHORT).show();
		} else if (MethodTool.isNumeric(etmoney.getText().toString())) {
			double money = Double.parseDouble(etmoney.getText().toString());
			// The stored balance must parse as a double, or parseDouble throws. Example: balance
			// "30.5" with input "50" shows the insufficient-balance toast, while input "30" goes
			// on to tiXian.
			double yue = Double.parseDouble(Preference.GetPreference(
					getApplicationContext(), "yuE"));
			if (money > yue) {
				Toast.makeText(this, "余额不足，请重新输入", Toast.LENGTH_SHORT).show();
			} else {
				tiXian();
			}
		} else if (!MethodTool.isNumeric(etmoney.getText().toString())) {
			Toast.makeText(this, "提现金额必须为数字", Toast.LENGTH_SHORT).show();
		}
	}

	public void tiXian() throws UnsupportedEncodingException {
		String url = "https://app.example/customer/api/v1/accounts/promulgator/withdrawRecord";
		// Kept in a field so onDestroy can hide it if the activity closes while the request is
		// running.
		diao = new LoadDialogDao(this, "加载中...");
		RequestParams rpTixian = new RequestParams();
		// The server expects the scheme word "promulgatorToken" followed by a space and the token
		// saved in preferences.
		rpTixian.addHeader("Authorization",
				"promulgatorToken " + Preference.GetPreference(
						getApplicationContext(), "token"));
		MultipartEntity mpTixian = new MultipartEntity();
		// The raw input text is sent, not the parsed double, so "30.50" goes out as "30.50".
		mpTixian.addPart("money",
				new StringBody(etmoney.getText().toString()));
		mpTixian.addPart("password", new StringBody(pwd));
		rpTixian.setBodyEntity(mpTixian);
		// The 200 and 201 given here must match the cases in the handler, or replies are silently
		// dropped.
		getDateThread thread = new getDateThread(GainMoneyActivity.this,
				handler, diao, 200, 201);
		thread.doPost(url, rpTixian, null);
	}

	@OnClick(R.id.ll_back)
	public void back(View v) {
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 友盟
		MobclickAgent.onPageStart("SplashScreen"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	protected void onPause() {
		super.onPause();

		MobclickAgent.onPageEnd("SplashScreen");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The dialog exists only after a successful reply, so it may still be null here.
		if (dialog != null) {
			dialog.dismiss();
		}
		if (diao != null) {
			diao.hide();
		}
	}

}
