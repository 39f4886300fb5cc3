/*
 * Phone-binding screen: tapping the verify button starts a 60-second countdown that disables the
 * button and shows the seconds left, and OK returns to UserInfoActivity.
 */
package com.alvizo.abt.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.alvizo.abt.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class BindPhoneActivity extends ActionBarActivity {

	@ViewInject(R.id.bt_yanzheng)
	private Button bt_yanzheng;

	@ViewInject(R.id.ll_back)
	private LinearLayout ll_back;

	@ViewInject(R.id.et_yanzhengma)
	private EditText et_yanzhengma;

	@ViewInject(R.id.btn_ok)
	private Button btn_ok;

	private timeCount time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_phone);
		ViewUtils.inject(this);
		
		// Runs 60000 ms in total with a tick every 1000 ms; for example, 45000 ms left shows
		// 请等待45秒.
		time = new timeCount(60000, 1000);
	}

	@OnClick(R.id.bt_yanzheng)
	public void yanZhengClick(View v) {
		time.start();
	}

	@OnClick(R.id.ll_back)
	private void backClick(View v) {
		finish();
	}

	@OnClick(R.id.btn_ok)
	private void OKClick(View v) {
		Intent intent = new Intent(this, UserInfoActivity.class);
		// CLEAR_TOP removes every activity above an existing UserInfoActivity in the task, this
		// one included.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops later ticks from updating the button after the activity is destroyed.
		time.cancel();
	}

	class timeCount extends CountDownTimer {
		
		public timeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Clickability is cleared on every tick, which keeps the button disabled for the whole
			// countdown until onFinish restores it.
			bt_yanzheng.setClickable(false);
			bt_yanzheng.setBackgroundResource(R.drawable.code2);
			bt_yanzheng.setText("请等待" + millisUntilFinished / 1000 + "秒");
		}

		@Override
		public void onFinish() {
			bt_yanzheng.setClickable(true);
			bt_yanzheng.setBackgroundResource(R.drawable.code1);
			bt_yanzheng.setText("重新验证");
		}
	}

}
