/*
 * Lets the user submit a new nickname. Clicking submit with a non-empty field sends a multipart
 * POST request; the URL path carries the stored "id" preference and the Authorization header
 * carries the stored "token" preference. The reply comes back through `handler` as message 200,
 * which carries a "result" string, or as message 201. The handler then either shows the server's
 * message or finishes the screen. A loading dialog is created for each request and hidden in
 * `onDestroy`.
 */
package com.alvizo.abt.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

//修改用户昵称
public class ChangeUserInfoActivity extends Activity {

	/**
	 * These views stay null until `ViewUtils.inject` runs in `onCreate`.
	 */
	@ViewInject(R.id.et_name)
	private EditText userName;
	@ViewInject(R.id.btn_tijiao)
	private Button btn_tijiao;
	@ViewInject(R.id.ll_back)
	private LinearLayout ll_back;
	LoadDialogDao loadDialogDao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_user_info);
		ViewUtils.inject(this);
	}

	@OnClick(R.id.ll_back)
	public void backClick(View view) {
		this.finish();
	}

	@OnClick(R.id.btn_tijiao)
	public void Submit(View view) throws UnsupportedEncodingException {
		// Only an exactly empty string is rejected; a whitespace-only name such as " " is sent as
		// is.
		if ("".equals(userName.getText().toString())) {
			Toast.makeText(ChangeUserInfoActivity.this, "修改的用户名不能为空", Toast.LENGTH_SHORT).show();
			return;
		} else {
			sendNetReq();
		}
	}

	public void sendNetReq() throws UnsupportedEncodingException {
		// Each submit creates a new dialog and overwrites this field, so `onDestroy` hides only
		// the most recent one.
		loadDialogDao = new LoadDialogDao(this, "修改中...");
		String url = "https://app.example/customer/api/v1/accounts/promulgator/"
				+ Preference.GetPreference(getApplicationContext(), "id")
				+ "/updateUsername";
		RequestParams params = new RequestParams();
		// The header value is the literal word promulgatorToken, a space, then the stored token.
		params.addHeader("Authorization",
				"promulgatorToken "
						+ Preference.GetPreference(getApplicationContext(),
								"token"));
		MultipartEntity Multpart = new MultipartEntity();
		// `StringBody` construction can throw `UnsupportedEncodingException`, which is why this
		// method and `Submit` declare it.
		Multpart.addPart("nickName", new StringBody(userName.getText()
				.toString()));
		params.setBodyEntity(Multpart);
		// 200 and 201 are the `what` codes that `handler` switches on for a received reply and for
		// a network failure.
		getDateThread getData = new getDateThread(this, handler, loadDialogDao,
				200, 201);
		getData.doPost(url, params, null);
	}

	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 200:
				Bundle bundle = msg.getData();
				String result = bundle.getString("result");
				try {
					// An empty "error" value in the reply counts as success, so a toast is shown
					// and the screen closes.
					if (JsonDealTool.getError(result, "error").equals("")) {
						String nickName = JsonDealTool.getOnedata(result,
								"nickname");

						Toast.makeText(ChangeUserInfoActivity.this, "修改成功", Toast.LENGTH_SHORT)
								.show();
						ChangeUserInfoActivity.this.finish();
					} else {
						// On failure the server's "message" text is shown, and the user stays on
						// the screen to retry.
						String desc = JsonDealTool.getOnedata(result, "message");
						Toast.makeText(ChangeUserInfoActivity.this, desc, Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 201:
				Toast.makeText(ChangeUserInfoActivity.this, "请检查您的网络连接", Toast.LENGTH_SHORT)
						.show();
				break;
			}
		};
	};

	@Override
	protected void onResume() {
		super.onResume();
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
		// The dialog is null when the user never submitted.
		if (loadDialogDao != null) {
			loadDialogDao.hide();
		}
	}
}
