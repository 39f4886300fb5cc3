/*
 * Red-packet and withdrawal center: it shows the packet count, the total packet amount, the
 * balance and the number of unopened packets, and links to related screens. onStart sends two
 * token-authenticated requests, getYuE (POST, answers 200/201) and getRedPkg (GET, answers
 * 302/303), and one handler dispatches both by message code. Amounts are cut to two decimals, and
 * the balance is also saved to preferences. The withdrawal click checks a stored bank flag and
 * opens either a card-binding prompt or LoginPwdActivity.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alvizo.abt.R;
import com.alvizo.abt.beans.RedpkgListInfo;
import com.alvizo.abt.threads.getDateThreadNodial;
import com.alvizo.abt.tools.JsonDealTool;
import com.alvizo.abt.tools.LoadDialogDao;
import com.alvizo.abt.tools.Preference;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提现红包中心
 *
 */
public class RedPackageActivity extends Activity{

	@ViewInject(R.id.balance)
	TextView tv_balance;
	@ViewInject(R.id.rel_hongbao_count)
	TextView rel_hongbao_count;
	@ViewInject(R.id.rel_hongbao_money)
	TextView rel_hongbao_money;
	
	@ViewInject(R.id.rel_check_hongbao)
	RelativeLayout rlCheck;
	@ViewInject(R.id.rel_hongbao_history)
	RelativeLayout rlHistory;
	@ViewInject(R.id.rel_tixian_record)
	RelativeLayout rlTixianhistory;
	
	@ViewInject(R.id.tv_count)
	TextView tv_count;
	
	@ViewInject(R.id.ll_back)
	LinearLayout llBack;
	@ViewInject(R.id.ll_tixian)
	LinearLayout llTixian;
	
	List<RedpkgListInfo> list = new ArrayList<RedpkgListInfo>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_red_package);
		ViewUtils.inject(this);
		
		// The amount reads "0" until the amount response arrives.
		rel_hongbao_money.setText("0");
		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		// Both requests run on every onStart, so the figures refresh after returning from a linked
		// screen.
		getYuE();
		//获取未拆红包信息
		getRedPkg();
	}
	
	//获取余额
	public void getYuE(){
		String url = "https://api.cargo-app.example/customer/api/v1/reward/openRedBagsCount";
		getDateThreadNodial thread = new getDateThreadNodial(this, handler, 200, 201);
		RequestParams params = new RequestParams();
		params.addHeader(
				"Authorization",
				"promulgatorToken "
						+ Preference.GetPreference(
								getApplicationContext(),
								"token"));
		thread.doPost(url, params, null);
	}

	
	/**
	 *获取未拆红包信息
	 */
	public void getRedPkg(){
		// list is replaced by an empty one on each call.
		list = new ArrayList<RedpkgListInfo>();
		String url = "https://api.cargo-app.example/customer/api/v1/reward/redBags/notOpen";
		LoadDialogDao dial = new LoadDialogDao(this, "加载中...");
		getDateThreadNodial thread = new getDateThreadNodial(this, handler, 302, 303);
		RequestParams params = new RequestParams();
		params.addHeader(
				"Authorization",
				"promulgatorToken "
						+ Preference.GetPreference(
								getApplicationContext(),
								"token"));
		// Uses GET, unlike getYuE's POST; its answer arrives as 302/303.
		thread.doGetH(url, params, null);
	}
	
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case 200:
				String yueResult = msg.getData().getString("result");
				System.out.println("yueResult==="+yueResult);
				
				try {
					String error  = JsonDealTool.getError(yueResult, "error");
					// This case accepts error "0" or empty, while case 302 accepts only empty.
					if("0".equals(error)||"".equals(error)){
						
						// element is read by position: 0 count, 1 total amount, 2 balance. An
						// array shorter than three throws a JSONException, which the catch below
						// logs.
						JSONArray jsonArray = new JSONObject(msg.getData().getString("result")).getJSONArray("element");

						JSONObject jsonObject_zjs = jsonArray.getJSONObject(0);
						JSONObject jsonObject_zje = jsonArray.getJSONObject(1);
						JSONObject jsonObject_yuE = jsonArray.getJSONObject(2);

						rel_hongbao_count.setText(jsonObject_zjs.getString("value"));
						
						String  st = jsonObject_zje.getString("value");
						String  ss = jsonObject_yuE.getString("value");
						
						// ROUND_DOWN cuts toward zero: "12.349" becomes "12.34", and "5" becomes
						// "5.00".
						BigDecimal bd = new BigDecimal(st);
						st = String.valueOf(bd.setScale(2, BigDecimal.ROUND_DOWN));
						
						BigDecimal bdm = new BigDecimal(ss);
						ss = String.valueOf(bdm.setScale(2, BigDecimal.ROUND_DOWN));
						
						rel_hongbao_money.setText(st);
						tv_balance.setText(ss);
						// The formatted balance is stored under the preference key "yuE".
						Preference.SetPreference(getApplicationContext(), "yuE", ss);
						
						System.out.println("ccccccccc"+jsonObject_zjs.getString("value"));
						System.out.println("mmmmmmmmm"+jsonObject_zje.getString("value"));
					}else{
						String message = JsonDealTool.getOnedata(yueResult, "message");
						Toast.makeText(RedPackageActivity.this, message, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 201:
				Toast.makeText(RedPackageActivity.this, "获取红包余额失败，请检查您的网络连接", Toast.LENGTH_SHORT).show();
				break;
			case 302:
				String res = msg.getData().getString("result");
				System.out.println("redcheckresult====="+res);
				try {
					String errorcode = JsonDealTool.getError(res, "error");
					if("".equals(errorcode)){
						
						String count  = JsonDealTool.getOnedata(res, "count");
						// Example: count "3" shows as "3个".
						tv_count.setText(count+"个");
						
					}else{
						String message = JsonDealTool.getOnedata(res, "message");
						Toast.makeText(RedPackageActivity.this, message, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 303:
				Toast.makeText(RedPackageActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
				break;
			}
		}
		
	};
	
	@OnClick(R.id.ll_back)
	public void setLlBack(View view){
		finish();
	}
	@OnClick(R.id.rel_check_hongbao)
	public void setRlCheck(View view){
		Intent intent = new Intent();
		intent.setClass(this, RedpkgCheckActivity.class);
		startActivity(intent);
		
	}
	/**
	 * 查看红包历史
	 * @param v
	 */
	@OnClick(R.id.rel_hongbao_history)
	public void historyClick(View v){
		//查看已拆红包
		Intent intent = new Intent();
		intent.setClass(this, HongbaoHistoryActivity.class);
		startActivity(intent);
	}
	/**
	 * 查看提现记录
	 * @param v
	 */
	@OnClick(R.id.rel_tixian_record)
	public void recordClick(View v){
		Intent intent = new Intent();
		intent.setClass(this, GainMoneyRecordActivity.class);
		startActivity(intent);
	}
	/**
	 * 去提现
	 * @param v
	 */
	@OnClick(R.id.ll_tixian)
	public void tixianClick(View v){
		// A stored bank value of "-1" brings up a dialog whose confirm opens AddBank1Activity. Any
		// other value opens LoginPwdActivity with extra "toactivity" set to "GainMoneyActivity".
		if("-1".equals(Preference.GetPreference(getApplicationContext(), "bank"))){
			Dialog dialog = new AlertDialog.Builder(RedPackageActivity.this)
			.setMessage("您还没有绑定银行卡，请先去绑定银行卡再提现")
			.setNegativeButton("取消", null)
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(RedPackageActivity.this, AddBank1Activity.class);
					startActivity(intent);
				}
			})
			.create();
			dialog.show();
		}else{
			Intent intent = new Intent();
			intent.setClass(this, LoginPwdActivity.class);
			intent.putExtra("toactivity", "GainMoneyActivity");
			startActivity(intent);
		}
		
	}
	
	//友盟统计
	@Override
	protected void onResume() {
		super.onResume();
		// Same paired analytics calls as the order-list screen, under the same page name.
		com.umeng.analytics.MobclickAgent.onPageStart("SplashScreen"); // 统计页面
		com.umeng.analytics.MobclickAgent.onResume(this); // 统计时长
	}
	@Override
	protected void onPause() {
		super.onPause();
		com.umeng.analytics.MobclickAgent.onPageEnd("SplashScreen");  
        com.umeng.analytics.MobclickAgent.onPause(this);
	}
	
	
	
	

}
