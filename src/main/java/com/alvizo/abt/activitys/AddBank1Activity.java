/*
 * Takes a card number and a bank from two fields and posts them as a multipart form to the
 * bank-card create endpoint for the stored user id, with the stored token in the Authorization
 * header. save checks the fields, then hands the request to getDateThread together with the
 * handler and a loading dialog. The reply comes back to the handler as message 200 with the body
 * under "result", or as 201 when the network fails. On success the handler writes "0" to the
 * "bank" preference and finishes.
 */
package com.alvizo.abt.activitys;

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
 * 添加（或修改）银行卡：卡号和开户银行，保存后回到钱包，钱包在 onStart 里重新读取银行卡
 */
public class AddBank1Activity extends ActionBarActivity {
	@ViewInject(R.id.ll_back)
	LinearLayout llBack;
	@ViewInject(R.id.et_bank_cardnum)
	EditText etCardNum; // 银行卡号
	@ViewInject(R.id.et_bank_name)
	EditText etBankName; // 开户银行
	@ViewInject(R.id.btn_bank_save)
	Button btnSave;
	LoadDialogDao dialg;

	/**
	 * Created as a field, so it is bound to the main thread and can show toasts and call finish;
	 * 200 and 201 are the codes save passes to getDateThread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 200:
				String result = msg.getData().getString("result");
				try {
					String error = JsonDealTool.getError(result, "error");
					// An empty error value and "0" both count as success; any other value shows
					// the server's "message" text and keeps the screen open, so the user can
					// correct the input and save again.
					if ("".equals(error) || "0".equals(error)) {
						Preference.SetPreference(getApplicationContext(), "bank", "0");
						Toast.makeText(getApplicationContext(), "银行卡保存成功",
								Toast.LENGTH_SHORT).show();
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
				Toast.makeText(getApplicationContext(), "保存银行卡失败，请检查您的网络连接",
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_bank_card);
		ViewUtils.inject(this);
	}

	@OnClick(R.id.ll_back)
	public void back(View v) {
		finish();
	}

	@OnClick(R.id.btn_bank_save)
	public void save(View v) throws UnsupportedEncodingException {
		String cardNum = etCardNum.getText().toString().trim();
		String bankName = etBankName.getText().toString().trim();
		// The checks run in order, so an empty card number is reported before an empty bank name,
		// and no request is sent until both are non-empty after trimming.
		if ("".equals(cardNum)) {
			Toast.makeText(this, "请输入银行卡号", Toast.LENGTH_SHORT).show();
		} else if ("".equals(bankName)) {
			Toast.makeText(this, "请输入开户银行", Toast.LENGTH_SHORT).show();
		} else {
			String url = "https://app.example/customer/api/v1/accounts/promulgator/"
					+ Preference.GetPreference(getApplicationContext(), "id") + "/bankCards/create";
			RequestParams params = new RequestParams();
			params.addHeader("Authorization", "promulgatorToken "
					+ Preference.GetPreference(getApplicationContext(), "token"));
			MultipartEntity entity = new MultipartEntity();
			entity.addPart("cardNum", new StringBody(cardNum));
			// The bank field's text is sent as typed under the bankId key.
			entity.addPart("bankId", new StringBody(bankName));
			params.setBodyEntity(entity);
			dialg = new LoadDialogDao(this, "加载中...");
			getDateThread thread = new getDateThread(this, handler, dialg, 200, 201);
			thread.doPost(url, params, null);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// dialg stays null until the first save, so this guard stops onDestroy from failing when
		// no request was ever sent.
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
