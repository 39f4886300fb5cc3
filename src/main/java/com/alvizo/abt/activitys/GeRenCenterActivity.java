/*
 * Personal center screen: shows the stored name and certification status and sends taps on its
 * rows to other screens. onCreate registers the activity with AbtShareApplication and injects the
 * views. onStart reloads the name and status from preferences each time the screen becomes
 * visible, so changes made on the opened screens appear on return. Most click handlers only start
 * another activity. The customer-manager row instead picks one of three dialogs, depending on
 * whether a manager phone is stored and whether a SIM is usable. Resume and pause report the page
 * to the analytics agent.
 */
package com.alvizo.abt.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvizo.abt.R;
import com.alvizo.abt.beans.AbtShareApplication;
import com.alvizo.abt.tools.MethodTool;
import com.alvizo.abt.tools.Preference;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

/**
 * 个人中心
 * 
 */
public class GeRenCenterActivity extends Activity {
	@ViewInject(R.id.rl_message)
	private RelativeLayout RlMessage;// 消息
	@ViewInject(R.id.username)
	private RelativeLayout userName;
	@ViewInject(R.id.yaoqinghaoyou)
	private RelativeLayout rlYaoqinghaoyou;
	@ViewInject(R.id.renzheng)
	private RelativeLayout renZheng;
	@ViewInject(R.id.address)
	private RelativeLayout address;
	@ViewInject(R.id.settings)
	private RelativeLayout setting;
	@ViewInject(R.id.tv_renzheng_status)
	TextView tvRenzhengStatus;
	@ViewInject(R.id.tv_nickname)
	TextView tvNickname;
	@ViewInject(R.id.kehujingli)
	RelativeLayout rlKehujingli;
	@ViewInject(R.id.tv_phone)
	TextView tvPhone;
	@ViewInject(R.id.ll_back)
	private LinearLayout ll_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ge_ren_center);
		// 将当前Activity推入栈中
		AbtShareApplication.getInstance().addActivity(this);
		// 注入控件
		ViewUtils.inject(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// An empty realName falls back to the stored cellphone, so an uncertified user still sees
		// an identifier.
		if ("".equals(Preference.GetPreference(getApplicationContext(),
				"realName"))) {
			tvNickname.setText(Preference.GetPreference(
					getApplicationContext(), "cellphone"));
		} else {
			tvNickname.setText(Preference.GetPreference(
					getApplicationContext(), "realName"));
		}
		String certification = Preference.GetPreference(
				getApplicationContext(), "certificationStatus");
		// Status "0", or any value other than "1" to "3", leaves the view's current text
		// unchanged.
		if ("0".equals((certification))) {
		} else if ("1".equals(certification)) {
			tvRenzhengStatus.setText("审核中");
		} else if ("2".equals((certification))) {
			tvRenzhengStatus.setText("已通过");
		} else if ("3".equals((certification))) {
			tvRenzhengStatus.setText("已拒绝");
		}
	}

	/**
	 * 返回
	 * 
	 * @param v
	 */
	@OnClick(R.id.ll_back)
	public void backClick(View v) {
		finish();
	}

	/**
	 * 消息点击
	 * 
	 * @param view
	 */
	@OnClick(R.id.rl_message)
	public void setRlMessage(View view) {
		Intent intent = new Intent(this, MessageCenter.class);
		startActivity(intent);
	}

	/**
	 * 认证
	 * 
	 * @param v
	 */
	@OnClick(R.id.renzheng)
	public void renzhengClick(View v) {
		Intent intent = new Intent(this, RenZhengActivity.class);
		startActivity(intent);
	}

	/**
	 * 常用地址
	 * 
	 * @param v
	 */
	@OnClick(R.id.address)
	public void addressClick(View v) {
		Intent intent = new Intent(this, CommonAddressActivity.class);
		startActivity(intent);
	}

	/**
	 * 设置
	 * 
	 * @param v
	 */
	@OnClick(R.id.settings)
	public void setClick(View v) {
		Intent intent = new Intent(this, SettingsActivity.class);

		startActivity(intent);
	}

	/**
	 * 邀请好友点击
	 * 
	 * @param view
	 */
	@OnClick(R.id.yaoqinghaoyou)
	public void setRlYaoqinghaoyou(View view) {
		Intent intent = new Intent(this, YaoqinghaoyouActivity.class);
		startActivity(intent);
	}

	/**
	 * 用户信息
	 * 
	 * @param view
	 */
	@OnClick(R.id.username)
	public void setUserName(View view) {
		Intent intent = new Intent(this, UserInfoActivity.class);
		startActivity(intent);
	}

	/**
	 * 客户经理
	 * 
	 * @param view
	 */
	@OnClick(R.id.kehujingli)
	public void setRlKehujingli(View view) {
		// Declared final so the call listener below can use it.
		final String phone = Preference.GetPreference(getApplicationContext(),
				"adminUserPhone");
		// An empty stored manager phone leads to the last dialog, which says manager service
		// starts after certification.
		if (!"".equals(phone)) {
			// Without a usable SIM the number is shown for dialing from another phone, instead of
			// placing the call.
			if (MethodTool.isCanUseSim(this)) {
				Dialog dialog = new AlertDialog.Builder(this)
						.setMessage("您将拨打客服经理电话")
						.setNegativeButton("取消", null)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// android.intent.action.CALL dials at once without the
										// dialer, and Android requires the CALL_PHONE permission
										// for it.
										Intent intent = new Intent("android.intent.action.CALL",
								                Uri.parse("tel:" + phone));
										startActivity(intent);
									}
								}).create();
				dialog.show();
			}else{
				Dialog dialog = new AlertDialog.Builder(this)
				.setMessage("您没有SIM卡，您的客服经理电话为："+phone+"，请用其他手机拨打")
				.setNegativeButton("取消", null)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							// An empty listener: the button only closes the dialog.
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).create();
				dialog.show();
			}
		} else {
			Dialog dialog = new AlertDialog.Builder(this)
					.setMessage("您好，请的信息还未认证。认证通过后才能享受客户经理服务")
					.setNegativeButton("取消", null)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {

								// Also only closes the dialog.
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).create();
			dialog.show();
		}
	}

	/**
	 * 友盟
	 */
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
}
