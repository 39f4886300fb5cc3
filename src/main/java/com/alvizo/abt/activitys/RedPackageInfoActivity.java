/*
 * Shows a single red packet and opens it on the server when the user taps the get image. The
 * packet id and a serializable packet list arrive in the launching intent. The tap handler builds
 * an open URL from that id, or from the first list entry when the id is blank, and sends an
 * authorized GET on a worker thread. The thread reports back through handler with what 200 or 201.
 * On success the amount is shown and the get image is swapped for the close panel, after which the
 * check button either starts the packet screen or closes this screen together with the check list
 * screen.
 */
package com.alvizo.abt.activitys;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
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
import com.tencent.android.tpush.XGPushManager;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class RedPackageInfoActivity extends ActionBarActivity {

	@ViewInject(R.id.tv_luckymoney)
	TextView tvMoney;
	@ViewInject(R.id.imgv_get)
	ImageView imgvGet;
	@ViewInject(R.id.rl_redpackage_close)
	RelativeLayout rlClose;
	@ViewInject(R.id.ll_back)
	LinearLayout llBack;
	@ViewInject(R.id.btn_check)
	Button btnCheck;
	String promulgatorHongbaoId = "";
	List<RedpkgListInfo> list1;
	List<RedpkgListInfo> list = new ArrayList<RedpkgListInfo>();

	/**
	 * Runs on the thread that created the activity; what 200 carries the response body under the
	 * key "result", and 201 means the request itself failed.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 200:
				// 如果结果code 为 成功 去取得 正确的数据
				String result = msg.getData().getString("result");
				try {
					// An empty error field marks success; any other value is either the
					// already-claimed code or an error whose server message is shown as a toast.
					String error = JsonDealTool.getError(result, "error");
					// 如果获取的错误码为空，那么按照规则是请求成功。
					if ("".equals(error)) {
						// Example: a money field of 5.20 is displayed as ￥5.20元.
						tvMoney.setText("￥"
								+ JsonDealTool.getOnedata(result, "money") + "元");
						imgvGet.setVisibility(View.GONE);
						rlClose.setVisibility(View.VISIBLE);
					} else {
						// -1009 means this packet was already claimed; confirming the dialog
						// closes the screen, since there is nothing left to claim here.
						if ("-1009".equals(error)) {
							Dialog dialog = new AlertDialog.Builder(RedPackageInfoActivity.this)
									.setMessage("您已领取过该红包，不可重复领取。")
									.setPositiveButton("确定", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											RedPackageInfoActivity.this.finish();
										}
									}).create();
							dialog.show();
						} else {
							String message = JsonDealTool.getOnedata(result,
									"message");
							Toast.makeText(RedPackageInfoActivity.this, message,
									Toast.LENGTH_SHORT).show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 201:
				Toast.makeText(RedPackageInfoActivity.this,
						"领取红包失败，请检查您的网络连接", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_red_package_info);
		com.lidroid.xutils.ViewUtils.inject(this);
		Intent intent = this.getIntent();
		promulgatorHongbaoId = intent.getStringExtra("promulgatorHongbaoId");
		// May be null when the caller passes only an id; the tap handler reads it only when the id
		// is blank.
		list1 = (List<RedpkgListInfo>) intent.getSerializableExtra("list");
	}

	@OnClick(R.id.ll_back)
	public void setLlBack(View v) {
		finish();
	}

	@OnClick(R.id.imgv_get)
	public void setImgvGet(View v) throws UnsupportedEncodingException {
		// The id counts as missing when it is empty, the literal text "null", or null, and the
		// equals calls are written so a null id raises no exception. In that case the first entry
		// of list1 is opened, so list1 must then be non-null and non-empty.
		String redBagsUrl;
		// 如果id不为空就领取指定红包 (promulgatorHongbaoId为传递过来的 红包id)
		if (!"".equals(promulgatorHongbaoId)
				&& !"null".equals(promulgatorHongbaoId)
				&& promulgatorHongbaoId != null) {
			redBagsUrl = "https://app.redbag-shop.example/customer/api/v1/reward/redBags/"
					+ promulgatorHongbaoId + "/open";
		} else {
			// 否则就领取列表中的第一个红包
			redBagsUrl = "https://app.redbag-shop.example/customer/api/v1/reward/redBags/"
					+ list1.get(0).getId() + "/open";

		}

		RequestParams params =new RequestParams();
		// The stored login token is sent in the Authorization header with the promulgatorToken
		// prefix.
		params.addHeader("Authorization",
				"promulgatorToken "+ Preference.GetPreference(getApplicationContext(), "token"));

		LoadDialogDao al = new LoadDialogDao(RedPackageInfoActivity.this, "加载中...");
		// 200 and 201 are the what codes the thread posts to handler for a response and for a
		// network failure, matching the cases above.
		getDateThreadNodial getdate = new getDateThreadNodial(
				RedPackageInfoActivity.this, this.handler, 200, 201);
		getdate.doGetH(redBagsUrl, params, null);
	}

	@OnClick(R.id.btn_check)
	public void setBtnCheck(View v) {
		// Same blank-id test as the tap handler: a caller that gave a specific id is sent on to
		// the packet screen, otherwise this screen and the check list that opened it are both
		// closed.
		if (!"".equals(promulgatorHongbaoId)
				&& !"null".equals(promulgatorHongbaoId)
				&& promulgatorHongbaoId != null) {
			Intent i = new Intent(RedPackageInfoActivity.this,
					RedPackageActivity.class);
			startActivity(i);
			finish();
		} else {
			finish();
			// Needs the static instance set in RedpkgCheckActivity.onCreate to be non-null at this
			// point.
			RedpkgCheckActivity.instance.finish();
		}
	}

	/**
	 * 将JSON字符串转换成红包列表
	 * 
	 * @param response
	 * @return list
	 * @throws JSONException
	 */
	public List<RedpkgListInfo> getMoney(String response) throws JSONException {
		// Parses the items field as a JSON array of packet objects; if that fails, the whole field
		// is treated as one object. Beans are appended to the list field, so repeated calls
		// accumulate.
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
		return list;

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SplashScreen");
		MobclickAgent.onResume(this);// 统计时长
		XGPushManager.onActivityStarted(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SplashScreen");
		MobclickAgent.onPause(this);// 统计时长
		XGPushManager.onActivityStarted(this);
		XGPushManager.onActivityStoped(this);
	}
}
