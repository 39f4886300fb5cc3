/*
 * Collects free-text feedback and posts it to the feedback endpoint. A TextWatcher keeps num as
 * 200 minus the current text length and shows it in the notice view. Submit checks for empty text,
 * posts a multipart "describe" field with the stored token, and the Handler finishes the activity
 * when the reply reports no error.
 */
package com.alvizo.abt.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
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

public class FeedBackActivity extends Activity {
	@ViewInject(R.id.ll_back)
	LinearLayout llBack;
	@ViewInject(R.id.tv_tijiao)
	TextView tvTijiao;
	@ViewInject(R.id.et_yijianfankui)
	EditText etYijianfankui;
	@ViewInject(R.id.tishi)
	TextView notice;
	/**
	 * Field-length constant; the counter code below writes 200 directly instead of using it.
	 */
	final int MAX_LENGTH = 200;// 最长输入长度
	int num = 200;
	LoadDialogDao dial;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feed_back);
		ViewUtils.inject(this);
		etYijianfankui.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// onTextChanged runs before afterTextChanged for each edit, so num is already
				// updated when the notice text is set, e.g. 35 characters gives 165.
				num = 200 - etYijianfankui.getText().length();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (num <= 200) {
					notice.setText("您还可以输入" + num + "个字");
				} else {
					notice.setText("您最多可以输入200字内容");
				}
			}
		});
	}

	@OnClick(R.id.ll_back)
	public void back(View v) {
		finish();
	}

	@OnClick(R.id.tv_tijiao)
	public void submit(View v) throws UnsupportedEncodingException {
		// Only exactly empty text is rejected; whitespace-only feedback is sent.
		if ("".equals(etYijianfankui.getText().toString())) {
			Toast.makeText(this, "请填写您的意见", Toast.LENGTH_SHORT).show();
		} else {
			String url = "https://app.cargohub.example/customer/api/v1/accounts/promulgatorOpinion";
			RequestParams params = new RequestParams();
			params.addHeader("Authorization", "promulgatorToken "
					+ Preference.GetPreference(getApplicationContext(), "token"));
			MultipartEntity entity = new MultipartEntity();
			entity.addPart("describe",
					new StringBody(etYijianfankui.getText().toString()));
			params.setBodyEntity(entity);
			dial = new LoadDialogDao(this, "正在提交...");
			// The handler acts on code 200 only; code 201 reaches the default branch, so a failed
			// request shows no message.
			getDateThread thread = new getDateThread(this, handler, dial, 200,
					201);
			thread.doPost(url, params, null);
		}
	}

	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 200:
				String result = msg.getData().getString("result");
				try {
					String error = JsonDealTool.getError(result, "error");
					// An error value of "0" or empty counts as success; otherwise the server's
					// "message" is shown and the form stays open.
					if ("0".equals(error) || "".equals(error)) {
						Toast.makeText(FeedBackActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
						FeedBackActivity.this.finish();
					} else {
						String message = JsonDealTool.getError(result,
								"message");
						Toast.makeText(FeedBackActivity.this, message, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	};
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SplashScreen"); // 统计页面
		MobclickAgent.onResume(this); // 统计时间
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
		// Hides the submit dialog if it is still showing when the activity is destroyed.
		if (dial != null) {
			dial.hide();
		}
	}
}
