/*
 * Shows a guide layout whose views are bound by xUtils injection in onCreate; its single button
 * opens HomePageActivity and then finishes, so pressing back on the home page does not return to
 * the guide.
 */
package com.alvizo.abt.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;

import com.alvizo.abt.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 引导界面：第一次运行时由首页打开（首页已记下 "count"），按钮进入应用（首页，未登录时再转到登录）
 *
 */
public class GuideActivity extends ActionBarActivity {

	@ViewInject(R.id.btn_guide_start)
	private Button btnStart;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		ViewUtils.inject(this);
	}

	/**
	 * 进入应用
	 * @param view
	 */
	@OnClick(R.id.btn_guide_start)
	public void startClick(View view) {
		Intent intent = new Intent(this, HomePageActivity.class);
		startActivity(intent);
		finish();
	}

}
