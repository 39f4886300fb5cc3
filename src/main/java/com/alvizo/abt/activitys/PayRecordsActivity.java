/*
 * Loads the user's payment records once, when the screen opens, and lists them. getPayRecords
 * posts the request with the stored token, and the handler receives what 200 with the reply text
 * or 201 on failure. A count of "0" shows a dialog whose button closes the screen; any other count
 * passes the reply to setPayRecords, which turns items into beans for the adapter.
 */
package com.alvizo.abt.activitys;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.alvizo.abt.R;
import com.alvizo.abt.adapters.PayRecordsAdapter;
import com.alvizo.abt.beans.PayRecordsListInfo;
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

import org.json.JSONException;

public class PayRecordsActivity extends ActionBarActivity {

	@ViewInject(R.id.ll_back)LinearLayout llBack;
	@ViewInject(R.id.lv_pay_records)ListView lv;
	ArrayList<PayRecordsListInfo> list = new ArrayList<PayRecordsListInfo>();
	Dialog dialog;
	LoadDialogDao dialog1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_records);
		ViewUtils.inject(this);
		getPayRecords();
	}

	public void getPayRecords() {
		// Only page 1 is requested, with pageSize 1000, so at most 1000 records are listed and no
		// later page is fetched.
		String url = "https://app.example/customer/api/v1/accounts/paymentRecords?page=1&pageSize=1000";
		dialog1 = new LoadDialogDao(this, "加载中...");
		getDateThread thread = new getDateThread(this, handler,dialog1,200, 201);// 200，成功；201，失败
		RequestParams params = new RequestParams();
		String token = Preference.GetPreference(this, "token");
		params.addHeader("Authorization", "promulgatorToken " + token);
		thread.doPost(url, params, null);
	}

	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 200:
				String result = msg.getData().getString("result");
				System.out.println("result支付记录==" + result);
				try {
					String count = JsonDealTool.getOnedata(result, "count");
					// count is compared as text, so only the exact string "0" is treated as having
					// no records.
					if("0".equals(count)){
						dialog = new AlertDialog.Builder(PayRecordsActivity.this).setMessage("您当前没有支付记录").setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						}).create();
						// Outside touches do not close the dialog; its button finishes the whole
						// activity.
						dialog.setCanceledOnTouchOutside(false);
						dialog.show();
					}else{
						 setPayRecords(result);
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
	 * items may be a JSON array or a single value: when getArray throws JSONException, the whole
	 * string is kept as one record, so a single object gives a list of length 1. Each entry is
	 * mapped to PayRecordsListInfo by json2Bean, and the list is cleared first so the adapter
	 * shows only this reply.
	 */
	public void setPayRecords(String result) throws JSONException {
		String items = JsonDealTool.getOnedata(result, "items");
		String[] arrayItems;
		try {
			arrayItems = JsonDealTool.getArray(items);
		} catch (JSONException e) {
			arrayItems = new String[1];
			arrayItems[0] = items;
		}
		list.clear();
		for (int i = 0; i < arrayItems.length; i++) {
			String result2 = arrayItems[i];
			PayRecordsListInfo bean = JsonDealTool.json2Bean(result2,
					PayRecordsListInfo.class);
			list.add(bean);
		}
		PayRecordsAdapter adpter = new PayRecordsAdapter(list, this);
		lv.setAdapter(adpter);
	}

	@OnClick(R.id.ll_back)
	public void setLlBack(View view) {
		finish();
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
	    @Override
	    protected void onDestroy() {
	    	super.onDestroy();
	    	if(dialog1!=null){
	    		dialog1.hide();
	    	}
	    	if(dialog!=null){
	    		dialog.dismiss();
	    	}
	    	
	    }
}
