/*
 * Shows the partner screen, whose only actions are going back and opening AddPartnersActivity to
 * add a partner; views and click handlers are bound by injection in onCreate.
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

/**
 * 我的搭档界面
 *
 */
public class PartnersActivity extends ActionBarActivity {

	@ViewInject(R.id.ll_back)
	private LinearLayout ll_back;
	
	@ViewInject(R.id.add_partner)
	private RelativeLayout add_partner;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_partners);
		ViewUtils.inject(this);
	}
	
	/**
	 * 返回
	 * @param view
	 */
	@OnClick(R.id.ll_back)
	public void backClick (View view){
		finish();
	}
	
	/**
	 * 添加搭档
	 * @param view
	 */
	@OnClick(R.id.add_partner)
	public void addPartner(View view){
		// This screen is not finished, so leaving the add screen returns here.
		Intent intent = new Intent(this,AddPartnersActivity.class);
		startActivity(intent);
	}
	
}
