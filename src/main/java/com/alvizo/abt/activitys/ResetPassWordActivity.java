/*
 * Lets a signed-in user change the six-digit payment password. OKClick validates the three inputs
 * locally. It then posts the old and new password as multipart fields to an update endpoint built
 * from the stored account id, with the stored token in the Authorization header. getDateThread
 * runs the request with a loading dialog and reports back through handler. An error field of "0"
 * sends the user to LoginPwdActivity and closes this screen; any other value shows the server
 * message, and what 201 reports a network failure.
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
 * 重置支付密码
 */

public class ResetPassWordActivity extends ActionBarActivity {
	@ViewInject(R.id.ll_back)
	private LinearLayout ll_back;
	@ViewInject(R.id.btn_ok)
	private Button btn_ok;
	@ViewInject(R.id.et_pwd4)
	EditText et_pwd4;// 原密码
	@ViewInject(R.id.et_pwd5)
	EditText et_pwd5;// 第一次输入的新密码
	@ViewInject(R.id.et_pwd6)
	EditText et_pwd6;// 第二次输入的新密码
	LoadDialogDao dialg;

	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 200:
				// 如果结果code 为 成功 去取得 正确的数据
				String result = msg.getData().getString("result");
				System.out.println("resultRRRRR===" + result);
				String error = "";
				try {
					error = JsonDealTool.getOnedata(result, "error");
					// Unlike the red packet screens, success here is an error field equal to "0",
					// not an empty one.
					if ("0".equals(error)) {
						Toast.makeText(getApplicationContext(), "修改密码成功！！！",
								Toast.LENGTH_SHORT).show();
						Intent i = new Intent();
						i.setClass(ResetPassWordActivity.this,
								LoginPwdActivity.class);
						i.putExtra("toactivity", "JieSuanActivity");
						ResetPassWordActivity.this.startActivity(i);
						ResetPassWordActivity.this.finish();
					} else {
						String message = JsonDealTool.getOnedata(result,
								"message");
						Toast.makeText(getApplicationContext(), message,
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 201:
				// 如果网络获取链接失败
				Toast.makeText(getApplicationContext(), "修改密码失败！！！",
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;

			}

		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_pass_word);
		ViewUtils.inject(this);
	}

	@OnClick(R.id.ll_back)
	public void backClick(View v) {
		finish();
	}

	@OnClick(R.id.btn_ok)
	public void OKClick(View v) throws UnsupportedEncodingException {
		// 取出原密码
		String realpwd = et_pwd4.getText().toString();
		String pwd1 = et_pwd5.getText().toString();
		String pwd2 = et_pwd6.getText().toString();
		// Checks run in order: the new password must be non-empty, then exactly 6 characters long
		// (so "12345" and "1234567" are both rejected), then equal to the repeat entry. The old
		// password is not checked locally and may be empty.
		if("".equals(pwd1)){
			Toast.makeText(getApplicationContext(), "新密码不能为空", Toast.LENGTH_SHORT)
			.show();
		}else if (6!=pwd1.length()) {
			Toast.makeText(getApplicationContext(), "请输入6位新密码", Toast.LENGTH_SHORT)
			.show();
		} else {
			if (pwd1.equals(pwd2)) {
				
				// 先拿到链接
				String yanzurl = "https://app.redbag-shop.example/customer/api/v1/accounts/promulgator/"
						+ Preference.GetPreference(getApplicationContext(),
								"id") + "/updatePayPassword";
				RequestParams params = new RequestParams();
				// 设置请求头
				params.addHeader("Authorization", "promulgatorToken "
						+ Preference.GetPreference(getApplicationContext(),
								"token"));
				// 添加输入框里的数据
				MultipartEntity entity = new MultipartEntity();
				// Only the old password and the first new entry are sent; the repeat entry serves
				// only the local match check.
				entity.addPart("payPassword1", new StringBody(realpwd));
				entity.addPart("payPasswordUpdate", new StringBody(pwd1));

				params.setBodyEntity(entity);

				// 设置进度条
				dialg = new LoadDialogDao(ResetPassWordActivity.this, "加载中...");
				// 创建异步线程进行数据处理
				getDateThread getdate = new getDateThread(
						ResetPassWordActivity.this, handler, dialg, 200, 201);
				// 最后开步线程
				getdate.doPost(yanzurl, params, null);
			} else {
				Toast.makeText(getApplicationContext(), "两次输入密码不一致",
						Toast.LENGTH_SHORT).show();
			}
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (dialg != null)// 如果dialog不为空
			dialg.hide();// 就把dialog给隐藏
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
