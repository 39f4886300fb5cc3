/*
 * Lists the user's unopened red packets. Each time the screen resumes, getRedPkg resets the list
 * and sends an authorized GET on a worker thread that reports back to handler. A response with
 * count "0" binds an empty adapter and shows a notice. Any other count parses the items into
 * RedpkgListInfo beans and binds them to the list view. onCreate stores a static instance
 * reference so RedPackageInfoActivity can close this screen.
 */
package com.alvizo.abt.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.alvizo.abt.R;
import com.alvizo.abt.adapters.RedPackageAdapter;
import com.alvizo.abt.beans.RedpkgListInfo;
import com.alvizo.abt.threads.RequestConfig;
import com.alvizo.abt.threads.getDateThreadNodial;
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

public class RedpkgCheckActivity extends Activity {
	/**
	 * Set in onCreate to the most recently created instance and not cleared in this class.
	 */
	public static RedpkgCheckActivity instance = null;
	@ViewInject(R.id.ll_back)
	LinearLayout llBack;
	@ViewInject(R.id.lv_redpackage)
	ListView lv;
	RedPackageAdapter adapter;
	List<RedpkgListInfo> list = new ArrayList<RedpkgListInfo>();
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only what 200 is handled; a 201 network failure falls to default and shows nothing.
			switch (msg.what) {
			case 200:
				// 如果结果code 为 成功 去取得 正确的数据
				String result = msg.getData().getString("result");
				System.out.println("redcheckresult=====" + result);
				try {
					String error = JsonDealTool.getError(result, "error");
					// 如果获取的错误码为空，那么按照规则是请求成功。

					if ("".equals(error)) {
						String count = JsonDealTool.getOnedata(result, "count");
						// count is compared as text, so the empty case is taken only when the
						// server returns exactly "0".
						if("0".equals(count)){
							adapter = new RedPackageAdapter(RedpkgCheckActivity.this,
									new ArrayList<RedpkgListInfo>());
							lv.setAdapter(adapter);
							Toast.makeText(RedpkgCheckActivity.this, "您没有红包",
									Toast.LENGTH_SHORT).show();
						}else{
							// Cleared again before parsing so beans from an earlier response are
							// not appended twice.
							list = new ArrayList<RedpkgListInfo>();
							setRedpkg(result);
						}
					} else {
						String message = JsonDealTool.getOnedata(result, "message");
						Toast.makeText(RedpkgCheckActivity.this, message,
								Toast.LENGTH_SHORT).show();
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
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_redpkg_check);
		com.lidroid.xutils.ViewUtils.inject(this);
		instance = this;
		initObj();
	}

	public void initObj() {

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	public void getRedPkg() {
		list = new ArrayList<RedpkgListInfo>();
		String redUrl = "https://app.redbag-shop.example/customer/api/v1/reward/redBags/notOpen";

		// 重新封装的线程去异步获取数据
		LoadDialogDao al = new LoadDialogDao(RedpkgCheckActivity.this, "加载中...");
		getDateThreadNodial getdate = new getDateThreadNodial(
				RedpkgCheckActivity.this, this.handler, 200, 201);
		RequestConfig config = new RequestConfig(100);
		RequestParams params = new RequestParams();
		String s =  Preference.GetPreference(getApplicationContext(), "token");
		params.addHeader("Authorization", "promulgatorToken " + s);
		getdate.doGetH(redUrl, params, null, config);
	}

	/**
	 * If items is not a JSON array, the catch wraps the whole field as a single object, giving a
	 * one-element array.
	 */
	public void setRedpkg(String response) throws JSONException {
		String[] jsArray;

		try {
			String itemsArray = JsonDealTool.getOnedata(response, "items");
			jsArray = JsonDealTool.getArray(itemsArray);
		} catch (JSONException e) {
			String itemsArray = JsonDealTool.getOnedata(response, "items");
			jsArray = new String[] { itemsArray };
		}

		for (int i = 0; i < jsArray.length; i++) {
			String object = jsArray[i];
			RedpkgListInfo reinfo = JsonDealTool.json2Bean(object,
					RedpkgListInfo.class);
			list.add(reinfo);
		}
		System.out.println("redCheckListsize=====" + list.size());

		// A new adapter is built on each call, so the view shows exactly the current list.
		adapter = new RedPackageAdapter(RedpkgCheckActivity.this, list);

		lv.setAdapter(adapter);

		adapter.notifyDataSetChanged();
	}

	@OnClick(R.id.ll_back)
	public void setLlBack(View v) {
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SplashScreen");
		MobclickAgent.onResume(this);// 统计时长
		// Refetches on every resume, so coming back to this screen refreshes the list.
		getRedPkg();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SplashScreen");
		MobclickAgent.onPause(this);// 统计时长

	}
}
