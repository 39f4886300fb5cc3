/*
 * Lets the user set a six-digit payment password and send it to the server. confirm checks the two
 * input fields, then posts the password as a multipart field to a URL built from the stored user
 * id, with the stored token in the Authorization header. The post goes through getDateThread,
 * which is given the handler, the loading dialog and the codes 200 and 201 that the handler
 * switches on. On a reply whose "error" field is "0", the activity records hasPayPassword and
 * then, depending on ftag from the launching intent, either finishes or moves on to
 * LoginPwdActivity.
 */
package com.alvizo.abt.activitys;

import android.app.Activity;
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
 * 支付密码设置类
 */
public class SetPwdActivity extends Activity {

	@ViewInject(R.id.ll_back)
	LinearLayout llBack;
	@ViewInject(R.id.et_pwd1)
	EditText et_pwd1;
	@ViewInject(R.id.et_pwd2)
	EditText et_pwd2;
	@ViewInject(R.id.bt_confirm1)
	Button bt_confirm1;
	LoadDialogDao dialg;
	/**
	 * Message 200 carries the response body under the bundle key "result". A JSONException is only
	 * printed, so the user then sees no toast at all.
	 */
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			String result;
			switch (msg.what) {
				case 200:
					result = msg.getData().getString("result");
					try {
						String error = JsonDealTool.getOnedata(result, "error");
						if ("0".equals(error)) {
							Preference.SetPreference(getApplicationContext(), "hasPayPassword", "true");
							Toast.makeText(getApplicationContext(), "设置支付密码成功！", Toast.LENGTH_SHORT).show();
							// Only the extra value "finish" returns straight to the caller. Any
							// other value, including a missing extra (null), opens
							// LoginPwdActivity with toactivity set to JieSuanActivity.
							if ("finish".equals(ftag)) {
								SetPwdActivity.this.finish();
							}else{								
								Intent intent=new Intent();
								intent.setClass(SetPwdActivity.this, LoginPwdActivity.class);
								intent.putExtra("toactivity", "JieSuanActivity");
								startActivity(intent);
								SetPwdActivity.this.finish();
							}
						} else {
							String message = JsonDealTool.getOnedata(result,"message");
							Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
			case 201:
				Toast.makeText(getApplicationContext(), "请检查您的网络连接", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	/**
	 * Set once in onCreate from the launching intent's "ftag" extra, and read only when the server
	 * reports success.
	 */
	String ftag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_set_pwd);
		 ftag = getIntent().getStringExtra("ftag"); 
		// Fills the @ViewInject fields and binds the @OnClick methods, so the widgets are null
		// before this call.
		ViewUtils.inject(SetPwdActivity.this);
	}

	@OnClick(R.id.ll_back)
	public void back(View v) {
		SetPwdActivity.this.finish();
	}

	@OnClick(R.id.bt_confirm1)
	public void confirm(View v) throws UnsupportedEncodingException {
		// The checks run in order: empty, then an exact length of 6, then a match. For example,
		// "12345" typed twice gets the six-digit toast, not the mismatch toast. The length check
		// counts characters only.
		String pwd1 = et_pwd1.getText().toString();
		String pwd2 = et_pwd2.getText().toString();
		if ("".equals(pwd1)) {
			Toast.makeText(getApplicationContext(), "支付密码不能为空", Toast.LENGTH_SHORT).show();
		}else if (6 != pwd1.length()) {
			Toast.makeText(getApplicationContext(), "请输入6位支付密码", Toast.LENGTH_SHORT).show();
		}else if (pwd1.equals(pwd2)) {
			String url = "https://app.example/customer/api/v1/accounts/promulgator/" + Preference.GetPreference(getApplicationContext(), "id") + "/PayPassword";
			RequestParams rp = new RequestParams();
			rp.addHeader("Authorization", "promulgatorToken " + Preference.GetPreference(getApplicationContext(), "token"));
			MultipartEntity m = new MultipartEntity();
			// The StringBody constructor is what can throw UnsupportedEncodingException, which
			// confirm declares.
			m.addPart("payPassword", new StringBody(pwd1));
			rp.setBodyEntity(m);
			// Kept in a field so that onDestroy can hide it if the activity closes while the
			// request is running.
			dialg = new LoadDialogDao(SetPwdActivity.this, "加载中...");
			getDateThread thread = new getDateThread(SetPwdActivity.this, handler, dialg, 200, 201);
			thread.doPost(url, rp,null);
		} else {
			Toast.makeText(getApplicationContext(), "两次输入密码不一致", Toast.LENGTH_SHORT).show();
		}
	}
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		if(dialg != null)
		{
			dialg.hide();
		}
	}
	/**
	 * activity执行时上传activity，用于统计用户触发的事件
	 */
	@Override
	protected void onResume(){
		super.onResume();
		// Paired with onPageEnd in onPause. The same page name is used in SettingsActivity.
		MobclickAgent.onPageStart("SplashScreen");
		MobclickAgent.onResume(this);// 同步统计代码
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SplashScreen"); // 手动统计页面
		MobclickAgent.onPause(this);// 同步统计代码
	}

}
