/*
 * Displays a read-only about screen: onCreate inflates the layout, binds the annotated views, then
 * writes the app label and version into them, and the back row only finishes the activity.
 */
package com.alvizo.abt.activitys;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvizo.abt.R;
import com.alvizo.abt.tools.CustomUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 关于界面：应用名称、版本号和用户协议（登录前后都可打开）
 *
 */
public class AboutActivity extends ActionBarActivity {

	@ViewInject(R.id.ll_back)
	private LinearLayout ll_back;

	@ViewInject(R.id.tv_about_name)
	private TextView tvName;

	@ViewInject(R.id.tv_about_version)
	private TextView tvVersion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		// Must come after setContentView, because injection looks the annotated ids up in the
		// inflated layout; before this call the TextView fields are still null.
		ViewUtils.inject(this);
		tvName.setText(getApplicationInfo().loadLabel(getPackageManager()));
		tvVersion.setText("版本号：" + CustomUtils.getVersion(getApplicationContext()));
	}

	/**
	 * 返回
	 * @param view
	 */
	@OnClick(R.id.ll_back)
	public void backClick(View view) {
		finish();
	}

}
