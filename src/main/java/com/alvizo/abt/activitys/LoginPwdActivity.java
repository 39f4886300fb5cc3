/*
 * Asks for the wallet login password, posts it to the account's walletLoginPassword endpoint and,
 * on success, sends the user on according to the "toactivity" extra read in onCreate. confirm
 * builds a multipart request that carries the saved token in an Authorization header and hands it
 * to getDateThread, whose reply reaches the handler as message 200 (result body) or 201 (request
 * failed). On success the handler saves a flag in preferences and then either opens
 * JieSuanActivity, AddBank1Activity or GainMoneyActivity, or returns the password to the caller
 * with result code 2001 for PayActivity. The forget-password row offers a customer-service call,
 * which is dialled only when the SIM is ready.
 */
package com.alvizo.abt.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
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
 * 输入支付钱包登录密码界面
 *
 */
public class LoginPwdActivity extends Activity {

	/**
	 * 加载框
	 */
	LoadDialogDao dialg;
	
	/**
	 * 支付密码
	 */
	@ViewInject(R.id.et_pwd3)
	EditText et_pwd3;
	/**
	 * 确定
	 */
	@ViewInject(R.id.bt_confirm2)
	Button bt_confirm2;
	
	/**
	 * Clickable row that opens the customer-service dialog through forgetPwdClick.
	 */
	@ViewInject(R.id.forget_pwd)
	LinearLayout forget_pwd;
	
	/**
	 * Clickable row that opens ResetPassWordActivity through resetPwdClick.
	 */
	@ViewInject(R.id.reset_pwd)
	LinearLayout reset_pwd;
	
	/**
	 * 左上角 取消按钮
	 */
	@ViewInject(R.id.ll_back)
	LinearLayout llBack;

	/**
	 * 是从哪里  跳转  过来  的
	 */
	String  toactivity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because the platform rejects window features requested
		// after content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login_pwd);
		// Binds the @ViewInject fields and @OnClick methods; the view fields stay null until this
		// runs.
		ViewUtils.inject(this);
		// If the caller passes no extra this is null, and on success the handler then saves the
		// flag but neither navigates nor finishes.
		toactivity = getIntent().getStringExtra("toactivity");
	}


	/**
	 * 取消按钮
	 * 
	 * @param view
	 */
	@OnClick(R.id.ll_back)
	public void back(View view) {
		finish();
	}
	
	
	/**
	 * 支付密码确定按钮
	 * 
	 * @param view
	 * @throws UnsupportedEncodingException
	 */
	@OnClick(R.id.bt_confirm2)
	public void confirm(View view) throws UnsupportedEncodingException {
		String pwd3 = et_pwd3.getText().toString();
		// The account id saved in preferences forms part of the path, so the request targets the
		// logged-in account.
		String url = "https://app.service.example/customer/api/v1/accounts/promulgator/"
				+ Preference.GetPreference(getApplicationContext(), "id") + "/walletLoginPassword";

		RequestParams params = new RequestParams();
		// The header value is the literal word promulgatorToken, a space, then the saved token.
		params.addHeader(
				"Authorization",
				"promulgatorToken "
						+ Preference.GetPreference(getApplicationContext(),
								"token"));

		// The password travels as the single part of a multipart form body.
		MultipartEntity multi = new MultipartEntity();
		multi.addPart("password", new StringBody(pwd3));
		params.setBodyEntity(multi);
		dialg = new LoadDialogDao(this, "加载中...");
		// The handler treats 200 as a reply carrying a result string and 201 as a network failure,
		// so these codes must match its switch cases.
		getDateThread m = new getDateThread(this, handler, dialg, 200, 201);
		m.doPost(url, params, null);
	}
	
	/**
	 * 忘记密码
	 * @param view
	 */
	@OnClick(R.id.forget_pwd)
	private void forgetPwdClick(View view){
		// Without a ready SIM the dialog only shows the number, and its confirm button does
		// nothing.
		if(!isCanUseSim()){
			Dialog alertDialog = new AlertDialog.Builder(LoginPwdActivity.this).
				    setMessage("您没有SIM卡，客服电话为：4001234567，请用其他手机拨打").
				    setNegativeButton("取消", null).
				    setPositiveButton("确定", new DialogInterface.OnClickListener(){
				        public void onClick(DialogInterface dialog, int which) {
				        } 
				    }).
				    create();
				   alertDialog.show();
		}else{
			Dialog alertDialog = new AlertDialog.Builder(LoginPwdActivity.this).
				    setMessage("您将拨打客服电话").
				    setNegativeButton("取消", null).
				    setPositiveButton("确定", new DialogInterface.OnClickListener(){
				        public void onClick(DialogInterface dialog, int which) {
				        	// ACTION_CALL dials at once without a dialer confirmation step; the
				        	// platform requires the CALL_PHONE permission for it.
				        	Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:4001234567"));// 直接拨打客服电话
				        	LoginPwdActivity.this.startActivity(intent);
				        } 
				    }).
				    create();
				   alertDialog.show();
		}

	}
	
	/**
	 * 重置密码
	 * @param view
	 */
	@OnClick(R.id.reset_pwd)
	private void resetPwdClick(View view){
		Intent intent = new Intent(this,ResetPassWordActivity.class);
		startActivity(intent);
	}
	
	
	/**
	 * 创建handler对象
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 200:
				String result = msg.getData().getString("result");
				try {
					String error = JsonDealTool.getError(result, "error");
					// Both "0" and an empty error value count as success.
					if (("0").equals(error) || ("").equals(error)) {
						// Stores "1" under loginpwd to record that the password was accepted.
						Preference.SetPreference(getApplicationContext(),
								"loginpwd", "1");
						if("JieSuanActivity".equals(toactivity)){
							Intent intent = new Intent();
							intent.setClass(LoginPwdActivity.this,JieSuanActivity.class);
							startActivity(intent);
							finish();
						}else if("AddBank1Activity".equals(toactivity)){
							Intent intent = new Intent(LoginPwdActivity.this,AddBank1Activity.class);
							startActivity(intent);
							finish();
							
						}else if("GainMoneyActivity".equals(toactivity)){
							Intent intent = new Intent(LoginPwdActivity.this,GainMoneyActivity.class);
							// The password is read from the field again at this point and passed
							// on as the pwd extra.
							intent.putExtra("pwd",et_pwd3.getText().toString());
							startActivity(intent);							
							finish();
						}else if("PayActivity".equals(toactivity)){
							Intent intent = new Intent();
							intent.putExtra("pwd", et_pwd3.getText().toString());
							// For PayActivity no new screen opens; the password goes back to the
							// caller in the result intent with code 2001.
							setResult(2001, intent);
							finish();
						}
					} else {
						
						// On a server error the reply's message field becomes the toast text.
						String message = JsonDealTool.getOnedata(result,
								"message");
						Toast.makeText(getApplicationContext(), message,
								Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {
					// A body that cannot be parsed is only logged, and the user stays on this
					// screen with no message.
					e.printStackTrace();
				}
				break;

			case 201:
				
				Toast.makeText(getApplicationContext(), "登录密码失败，请检查您的网络连接",
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	 @Override
	    protected void onResume() {
	    	super.onResume();
	    	// Page tracking starts here and is paired with onPageEnd under the same page name in
	    	// onPause.
	    	MobclickAgent.onPageStart("SplashScreen");
	    	MobclickAgent.onResume(this);
	    	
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
			// dialg is created only on the first confirm, so it may still be null here.
			if(dialg != null){
			dialg.hide();
			}
			
		}

		 /**
		  * Returns true only for SIM_STATE_READY; an absent, locked or unknown SIM, or any
		  * exception, gives false.
		  */
		 public boolean isCanUseSim() {
		        try {
		            TelephonyManager mgr = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		            return TelephonyManager.SIM_STATE_READY == mgr.getSimState();
		        } catch(Exception e) {
		            e.printStackTrace();
		            return false;
		        }
		    }
	
}
