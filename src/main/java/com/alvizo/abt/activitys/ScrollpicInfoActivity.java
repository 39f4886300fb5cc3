/*
 * Shows one of four fixed banner detail pages. onCreate reads the imgurl extra, and initObj maps
 * the codes "0" to "3" to a title and makes the matching image visible. Any other value, including
 * null, leaves the title unset and the images as the layout defines them. initWebView and
 * setSettings configure the web view, load imgurl as an address, and keep every followed link
 * inside the same view.
 */
package com.alvizo.abt.activitys;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvizo.abt.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

public class ScrollpicInfoActivity extends ActionBarActivity {

	@ViewInject(R.id.wv_scrollpic)
	WebView wv;
	@ViewInject(R.id.ll_back)
	LinearLayout llBack;
	@ViewInject(R.id.tv_scrolltitle)
	TextView tvTitle;
	@ViewInject(R.id.imgv_scroll1)
	ImageView imgvScroll1;
	@ViewInject(R.id.imgv_scroll2)
	ImageView imgvScroll2; 
	@ViewInject(R.id.imgv_scroll3)
	ImageView imgvScroll3; 
	@ViewInject(R.id.imgv_scroll4)
	ImageView imgvScroll4;
	String imgurl="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scrollpic_info);
		com.lidroid.xutils.ViewUtils.inject(this);
		imgurl = this.getIntent().getStringExtra("imgurl");
		System.out.println("iiiiimgurl==" + imgurl);
		initObj();
	}

	@OnClick(R.id.ll_back)
	public void setLlBack(View v) {
		finish();
	}

	/**
	 * 初始化界面上的控件
	 */
	public void initObj() {

		// Example: an imgurl of "2" sets the guide title and shows only the second image.
		if ("1".equals(imgurl)) {
			tvTitle.setText("用姥姥拿红包");
			imgvScroll1.setVisibility(View.VISIBLE);
		} else if ("2".equals(imgurl)) {
			tvTitle.setText("姥姥使用指南");
			imgvScroll2.setVisibility(View.VISIBLE);
		} else if ("3".equals(imgurl)) {
			tvTitle.setText("订单跟踪");
			imgvScroll3.setVisibility(View.VISIBLE);
		}else if ("0".equals(imgurl)) {
			tvTitle.setText("姥姥大数据");
			imgvScroll4.setVisibility(View.VISIBLE);
		}
	}

	@SuppressLint("NewApi")
	public void initWebView() {
		// 获取WebView的配置
		WebSettings setting = wv.getSettings();
		// 设置配置内容
		setSettings(setting);
		// 加载页面
		wv.loadUrl(imgurl);
		// Loading the URL in the same view and returning true keeps clicked links from leaving the
		// web view.
		wv.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 在view中打开新的链接
				view.loadUrl(url);
				// 返回true代表已自行处理
				return true;
			}

		});
	}

	// 配置webview
	private void setSettings(WebSettings setting) {
		// 启用JavaScript
		setting.setJavaScriptEnabled(true);
		// 属性 触发内置zoom控件
		setting.setBuiltInZoomControls(true);
		// 隐藏缩放按钮
		setting.setDisplayZoomControls(false);

		// 可以支持放大缩小
		setting.setSupportZoom(true);
		setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		// 让webview支持dom存储形式
		setting.setDomStorageEnabled(true);
		// 说明 允许我们的webview支持数据库
		setting.setDatabaseEnabled(true);
		// Lets the page's viewport meta tag set the layout width.
		setting.setUseWideViewPort(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SplashScreen");
		MobclickAgent.onResume(this);// 统计时长

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SplashScreen");
		MobclickAgent.onPause(this);// 统计时长
	}
}
