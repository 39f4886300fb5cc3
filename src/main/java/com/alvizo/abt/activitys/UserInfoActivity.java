/*
 * Shows the user-info screen: the back row closes it, the username row opens BindPhoneActivity and
 * the changePass view opens ChangeUserInfoActivity.
 */
package com.alvizo.abt.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alvizo.abt.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class UserInfoActivity extends ActionBarActivity {

	@ViewInject(R.id.ll_back)
	private LinearLayout ll_back;

	@ViewInject(R.id.username)
	private RelativeLayout userName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info);

		// Injection must follow setContentView, since the annotated views and click handlers are
		// looked up in the inflated layout.
		ViewUtils.inject(this);
	}

	@OnClick(R.id.ll_back)
	public void backClick(View v) {
		finish();
	}

	@OnClick(R.id.username)
	public void userNameClick(View v) {
		Intent intent = new Intent(UserInfoActivity.this,
				BindPhoneActivity.class);
		startActivity(intent);
	}

	/**
	 * changePass is bound only through this annotation; no field holds that view.
	 */
	@OnClick(R.id.changePass)
	public void changeClick(View v) {
		Intent intent = new Intent(UserInfoActivity.this,
				ChangeUserInfoActivity.class);
		startActivity(intent);
	}

}
