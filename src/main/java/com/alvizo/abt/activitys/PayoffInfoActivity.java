/*
 * Shows the settlement (pay order) entries for one cargo, which is named by the cargoid intent
 * extra. sendReq posts to a URL built from that id with the saved token, and the handler gets what
 * 200 with the reply or 201 on failure. An empty reply and a count of "0" both show the same
 * dialog, which closes the screen; otherwise getPayInfo maps items to Pay beans for the list.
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
import android.widget.ListView;
import android.widget.Toast;

import com.alvizo.abt.R;
import com.alvizo.abt.adapters.PayoffAdapter;
import com.alvizo.abt.beans.Pay;
import com.alvizo.abt.threads.getDateThread;
import com.alvizo.abt.tools.JsonDealTool;
import com.alvizo.abt.tools.LoadDialogDao;
import com.alvizo.abt.tools.Preference;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 结算信息
 */
public class PayoffInfoActivity extends Activity {
	@ViewInject(R.id.ll_back)
	private LinearLayout back;
	@ViewInject(R.id.lv_details)
	private ListView listView;
	String cargoid = "";
	List<Pay> listOrder;
	String cargoNum = "";
	LoadDialogDao dial;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payoff_info);
		ViewUtils.inject(this);
		Intent intent = getIntent();
		// cargoid must be read before sendReq, because sendReq builds the request path from it.
		cargoid = intent.getStringExtra("cargoid");
		cargoNum = intent.getStringExtra("cargoNum");
		System.out.println("cargoid==============payinfo" + cargoid);
		sendReq(); 
	}

	@OnClick(R.id.ll_back)
	public void back(View v){
		finish();
	}
	public void sendReq() {
		// For example, a cargoid of 42 gives a path ending in cargos/42/payOrders.
		String url = "https://app.example/customer/api/v1/cargos/" + cargoid
				+ "/payOrders";
		RequestParams params = new RequestParams();
		String token = Preference.GetPreference(getApplicationContext(),
				"token");
		params.addHeader("Authorization", "promulgatorToken " + token);
		// Kept in dial so onDestroy can hide it if the activity ends during the request.
		dial = new LoadDialogDao(this, "加载中...");
		getDateThread thread = new getDateThread(this, handler,dial, 200, 201);// 200，成功；201，失败
		thread.doPost(url, params, null);
	}
	
	
	/**
	 * Holds the no-data dialog so onDestroy can dismiss it.
	 */
	Dialog dialog;
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 200:
				String result = msg.getData().getString("result");
				System.out.println("result=======pay" + result);
				try {
					// An empty reply skips parsing and shows the same no-data dialog as a count of
					// "0".
					if(!"".equals(result)){
						String count = JsonDealTool.getOnedata(result, "count");
						if("0".equals(count)){
							dialog = new AlertDialog.Builder(PayoffInfoActivity.this)
							.setMessage("您当前没有结算信息")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									finish();
								}
							}).create();
							// Outside touches do not close the dialog; its button finishes the
							// activity.
							dialog.setCanceledOnTouchOutside(false);
							dialog.show();
						}else{
							getPayInfo(result);
						}
					}else{
						dialog = new AlertDialog.Builder(PayoffInfoActivity.this)
						.setMessage("您当前没有结算信息")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						}).create();
						dialog.setCanceledOnTouchOutside(false);
						dialog.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;

			case 201:
				Toast.makeText(PayoffInfoActivity.this, "请检查您的网络连接",
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	
	// 得到JSonArray(pay) 解析
	public void getPayInfo(String response) throws JSONException {
		// items may be an array or a single value: if getArray throws JSONException, the whole
		// string becomes a one-element array, so a single object still yields one Pay.
		String strings = JsonDealTool.getOnedata(response,"items");
	 String[]items;// items可能是一组Json数据
		try {
			items = JsonDealTool.getArray(strings);
		} catch (JSONException e) {
			items = new String[1];
			items[0] = strings;
			e.printStackTrace();
		}
		// A new list is made on each call rather than clearing the old one, and the adapter below
		// receives that new list.
		listOrder = new ArrayList<>();
		for (int i = 0; i < items.length; i++) {
			String strings2 = items[i];
			// 解析每一组Json对象
			Pay info = JsonDealTool.json2Bean(strings2, Pay.class);
			listOrder.add(info);
		}
		System.out.println("llllenth===" + listOrder.size());
		PayoffAdapter adapter = new PayoffAdapter(listOrder, this);
		listView.setAdapter(adapter);
	}
	@Override
	protected void onDestroy() {
		// Dismisses the no-data dialog and hides the loading dialog, if either was created.
		super.onDestroy();
		if(dialog!=null){
			dialog.dismiss();
		}
		if(dial!=null){
			dial.hide();
		}
		
	}
	 @Override
	    protected void onResume() {
	        super.onResume();
	        // Page tracking for the analytics agent, closed by onPageEnd with the same page name
	        // in onPause.
	        MobclickAgent.onPageStart("SplashScreen"); //统计页面
	        MobclickAgent.onResume(this);          //统计时长
	    }
	    protected void onPause() {
	        super.onPause();
	        MobclickAgent.onPageEnd("SplashScreen");
	        MobclickAgent.onPause(this);
	    }
}
