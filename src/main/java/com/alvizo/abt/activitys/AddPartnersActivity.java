/*
 * Shows a fixed layout with a back row; onCreate binds the annotated views through xUtils
 * injection, and the click handler only finishes the activity, which returns to the previous
 * screen.
 */
package com.alvizo.abt.activitys;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.LinearLayout;

import com.alvizo.abt.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 添加搭档界面
 *
 */
public class AddPartnersActivity extends ActionBarActivity {

	@ViewInject(R.id.ll_back)
	private LinearLayout ll_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_partners);
		ViewUtils.inject(this);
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
