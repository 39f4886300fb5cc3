/*
 * Loads and lists the user's withdrawal records. onCreate calls getTxData at once, which posts an
 * authorized request on a getDateThread. The handler receives the reply: on success it either
 * shows a dialog that closes the screen when "count" is "0", or passes the body to getPayInfo.
 * getPayInfo turns the "items" value into GainMoney beans and sets a new GainMoneyAdapter on the
 * list view. onDestroy releases the dialog and the loading dialog.
 */
package com.alvizo.abt.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.alvizo.abt.R;
import com.alvizo.abt.adapters.GainMoneyAdapter;
import com.alvizo.abt.beans.GainMoney;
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
 * 提现记录
 */
public class GainMoneyRecordActivity extends Activity {
	@ViewInject(R.id.ll_back)
	LinearLayout llBack;
	@ViewInject(R.id.list_gainmoney)
	ListView lv;
	Dialog dialog;
	LoadDialogDao diao;
	GainMoneyAdapter adapter;
	List<GainMoney> list;

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Reset for every message, so a 201 never sees the previous reply.
			String tixianResult = "";
			switch (msg.what) {
			case 200:
				tixianResult = msg.getData().getString("result");
				System.out.println("tixianResult==" + tixianResult);
				String error;
				try {
					error = JsonDealTool.getError(tixianResult, "error");
					// Same success rule as the withdraw screen: an empty or "0" error field.
					if ("".equals(error) || "0".equals(error)) {
						String count = JsonDealTool.getOnedata(tixianResult,
								"count");
						// count is compared as text, so only the exact string "0" takes the
						// empty-history path.
						if ("0".equals(count)) {
							dialog = new AlertDialog.Builder(
									GainMoneyRecordActivity.this)
									.setMessage("您当前尚未提现记录信息")
									.setPositiveButton("确定",
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													finish();
												}
											}).create();
							// A tap outside cannot close the dialog, so the user must press the
							// button, which finishes the screen, instead of staying on an empty
							// list.
							dialog.setCanceledOnTouchOutside(false);
							dialog.show();
						} else {
							getPayInfo(tixianResult);
						}
					} else {
						String message = JsonDealTool.getError(tixianResult,
								"message");
						Toast.makeText(GainMoneyRecordActivity.this, message,
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 201:
				Toast.makeText(GainMoneyRecordActivity.this, "请检查您的网络连接", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_gainmoneyrecord);
		ViewUtils.inject(this);
		getTxData();
	}

	/**
	 * 获取提现数据
	 */
	public void getTxData() {
		String url = "https://app.example/customer/api/v1/accounts/promulgator/listWithdrawRecord";
		diao = new LoadDialogDao(this, "加载中...");
		RequestParams rpTixianData = new RequestParams();
		rpTixianData.addHeader("Authorization",
				"promulgatorToken " + Preference.GetPreference(
						getApplicationContext(), "token"));

		// Codes 200 and 201 must match the handler's cases.
		getDateThread thread = new getDateThread(GainMoneyRecordActivity.this,
				handler, diao, 200, 201);
		// The request carries only the Authorization header and no body.
		thread.doPost(url, rpTixianData, null);
	}

	/**
	 * Reads "items" as an array of record strings. If getArray throws, the whole items value is
	 * treated as one record, so one object gives a list of one. A JSONException thrown inside the
	 * catch block propagates to the handler, which prints it.
	 */
	public void getPayInfo(String tixianResult) throws JSONException {
		String items;
		String[] data;
		try {
			items = JsonDealTool.getOnedata(tixianResult, "items");
			data = JsonDealTool.getArray(items);
		} catch (JSONException e) {
			// 不是数组时按单条记录处理
			items = JsonDealTool.getOnedata(tixianResult, "items");
			data = new String[] { items };
			e.printStackTrace();
		}
		// Each call builds a new list and a new adapter instead of updating the old ones.
		list = new ArrayList<GainMoney>();
		for (int i = 0; i < data.length; i++) {
			String countstr = data[i];
			// Each array element is a JSON string converted to a GainMoney by json2Bean, in server
			// order.
			GainMoney gm = JsonDealTool.json2Bean(countstr, GainMoney.class);
			list.add(gm);
		}
		System.out.println("llllenth===" + list.size());
		adapter = new GainMoneyAdapter(this, list);
		lv.setAdapter(adapter);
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
		if (dialog != null) {
			dialog.dismiss();
		}
		if (diao != null) {
			diao.hide();
		}
	}

}
