/*
 * Hosts three tabs over one fragment container. Each tab click calls showTab, which highlights the
 * chosen tab and replaces the container with a new fragment. Tabs 0 and 1 both use FragmentOne and
 * are told apart by the "kind" argument, "publish" or "current"; tab 2 uses FragmentTwo with no
 * arguments. onCreate sets the static context and then opens tab 0.
 */
package com.alvizo.abt.activitys;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvizo.abt.R;
import com.alvizo.abt.fragments.FragmentOne;
import com.alvizo.abt.fragments.FragmentTwo;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

/**
 * 货运信息：三个标签页——已发布未接单、当前订单（FragmentOne）、历史订单（FragmentTwo）
 */
public class XinxifabuActivity extends FragmentActivity {

	// Toast context for FragmentOne and FragmentTwo
	public static Context context;

	@ViewInject(R.id.ll_back)
	LinearLayout llBack;
	@ViewInject(R.id.tv_tab_fabu)
	TextView tvTabFabu;
	@ViewInject(R.id.tv_tab_dangqian)
	TextView tvTabDangqian;
	@ViewInject(R.id.tv_tab_lishi)
	TextView tvTabLishi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xinxifabu);
		ViewUtils.inject(this);
		// Each new instance of this activity overwrites the static field, so it points at the most
		// recently created one.
		context = this;
		showTab(0);
	}

	// 切换标签页，每次切换重新加载该页
	private void showTab(int index) {
		TextView[] tabs = { tvTabFabu, tvTabDangqian, tvTabLishi };
		for (int i = 0; i < tabs.length; i++) {
			// Exactly one tab is selected and coloured orange 0xFFFF7F00, and the other two are
			// reset to grey 0xFF666666; for example index 2 selects only the last tab.
			tabs[i].setSelected(i == index);
			tabs[i].setTextColor(i == index ? 0xFFFF7F00 : 0xFF666666);
		}
		Fragment fragment;
		if (index == 2) {
			fragment = new FragmentTwo();
		} else {
			fragment = new FragmentOne();
			Bundle args = new Bundle();
			args.putString("kind", index == 0 ? "publish" : "current");
			fragment.setArguments(args);
		}
		// A new fragment is built on every call, so switching tabs, even back to the open one,
		// never reuses the old fragment's state.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.fl_xinxifabu, fragment).commit();
	}

	@OnClick(R.id.tv_tab_fabu)
	public void setTabFabu(View v) {
		showTab(0);
	}

	@OnClick(R.id.tv_tab_dangqian)
	public void setTabDangqian(View v) {
		showTab(1);
	}

	@OnClick(R.id.tv_tab_lishi)
	public void setTabLishi(View v) {
		showTab(2);
	}

	@OnClick(R.id.ll_back)
	public void setLlBack(View v) {
		finish();
	}

	//友盟统计
	@Override
	protected void onResume() {
		super.onResume();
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
