/*
 * Lists the orders placed on one cargo, three per page, with pull-to-refresh and load-more on
 * scroll. The cargo id comes from the intent and goes into every request URL. onStart and
 * pull-to-refresh fetch page 1 and post results to the shared handler as 200/201; the handler
 * clears listOrder and rebuilds it through setOrder. Scrolling to the last row calls getMoreOrder
 * with the next page; its results come back as 302/303 and setMoreOrder appends them. listOrder,
 * adapter, page and pageNum are shared by all these paths, and PointState lets only one load-more
 * run at a time.
 */
package com.alvizo.abt.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alvizo.abt.R;
import com.alvizo.abt.adapters.OderStatusAdapter;
import com.alvizo.abt.beans.OrderListInfo;
import com.alvizo.abt.myviews.MyTopListView;
import com.alvizo.abt.threads.getDateThread;
import com.alvizo.abt.threads.getDateThreadNodial;
import com.alvizo.abt.tools.JsonDealTool;
import com.alvizo.abt.tools.LoadDialogDao;
import com.alvizo.abt.tools.Preference;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 接单司机列表
 */
public class RecOrderDriverActivity extends Activity{
	
	/**
	 * Pull-to-refresh list that also reports bottom scrolling; it shows listOrder through adapter,
	 * with FootView as its footer.
	 */
	@ViewInject(R.id.auto_driver)
    private MyTopListView listView; 
    
	OderStatusAdapter adapter;
	/**
	 * True while no load-more request is running. bottomFresh sets it false before calling
	 * getMoreOrder, and the 302/303 cases set it back, so scrolling again mid-load sends no second
	 * request.
	 */
	boolean PointState = true;
	
	View FootView;
	int lastVisibleIndex;
	List<OrderListInfo> listOrder = new ArrayList<OrderListInfo>();
	
	/**
	 * page and pageNum come from the latest response and drive load-more; cargoid is read once in
	 * onCreate.
	 */
	String count,page,pageNum,cargoid;
	/**
	 * Holds the loading dialog of the first load so onDestroy can hide it.
	 */
	LoadDialogDao dial;
	@ViewInject(R.id.tv_cargonum)
	TextView tvCargonum;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rec_order_driver);
		ViewUtils.inject(this);
		
		//订单号绑定显示
		Intent intent = getIntent();
		cargoid = intent.getStringExtra("cargoId");
		System.out.println("cargoidoncreate==="+cargoid);
		String cargoNum = intent.getStringExtra("cargoNum");
		tvCargonum.setText("货单号："+cargoNum);
		
		listView.setonRefreshListener(new topFresh());
		listView.setonaBottomListener(new bottomFresh());
		//获取底部视图
		FootView = View.inflate(this, R.layout.newlist_footview, null);
		//添加底部视图(必须在适配器中加入前，否则报错)
		listView.addFooterView(FootView);
		// The footer stays hidden until a load-more request starts.
		FootView.setVisibility(View.GONE);
		
	}

	@Override
	protected void onStart() {
		super.onStart();
		System.out.println("cargoonstart===="+cargoid);
		// Runs each time the screen becomes visible, so page 1 is fetched again after returning
		// from another screen.
		getOrder("0");
	}

	///第一次请求刷新数据为0，下拉时为1
	/**
	 * 请求接单司机列表数据
	 */
	public void getOrder(String tag){
		
		String url = "https://api.cargo-app.example/customer/api/v1/cargos/" + cargoid
				+ "/orders/?page=1&pageSize=3";
		RequestParams params = new RequestParams();
		params.addHeader(
				"Authorization",
				"promulgatorToken "
						+ Preference.GetPreference(
								getApplicationContext(),
								"token"));
		// Tag "0" (from onStart) shows a loading dialog; any other tag, such as "1" from
		// pull-to-refresh, loads without one. Both report as 200 on success and 201 on failure, so
		// the handler treats them alike.
		if("0".equals(tag)){
			dial = new LoadDialogDao(this, "加载中...");
			getDateThread thread = new getDateThread(RecOrderDriverActivity.this,handler,dial,200,201);
			thread.doPost(url, params, null);
		}else{
			getDateThreadNodial threadNodial = new getDateThreadNodial(this, handler, 200, 201);
			threadNodial.doPost(url, params, null);
		}

	}
	public void setOrder(String res) throws JSONException{
		count = JsonDealTool.getOnedata(res, "count");
		page = JsonDealTool.getOnedata(res, "page");
		pageNum = JsonDealTool.getOnedata(res, "pageNum");
		
		// With count "0" a fresh adapter over the empty list replaces the old one, so no stale
		// rows remain.
		if("0".equals(count)){
			
			listOrder.clear();
			adapter = new OderStatusAdapter(this, listOrder);
			listView.setAdapter(adapter);
			
			System.out.println("listttttttsize11=="+listOrder.size());
			adapter.notifyDataSetChanged();
		}else{
			
			String[] items;
			// If items cannot be split as an array, the whole items value is parsed as a single
			// order.
			try {
				String strArr = JsonDealTool.getOnedata(res, "items");
				items = JsonDealTool.getArray(strArr);
			} catch (JSONException e) {
				String str = JsonDealTool.getOnedata(res, "items");
				items = new String[]{str};
			}
			for (int i = 0; i < items.length; i++) {
				String s = items[i];
				OrderListInfo info = JsonDealTool.json2Bean(s, OrderListInfo.class);
				listOrder.add(info);
			}
			
			// A new adapter is set on every first-page load; setMoreOrder reuses this adapter, so
			// it depends on this having run first.
			adapter = new OderStatusAdapter(this, listOrder);
			listView.setAdapter(adapter);
			
			System.out.println("listttttttsize22=="+listOrder.size());
			adapter.notifyDataSetChanged();
		}
		
	}
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case 200:
				String res = msg.getData().getString("result");
				System.out.println("**********************"+res);
				
				try {
					String errorcode = JsonDealTool.getError(res, "error");
					if("".equals(errorcode)){
						// Cleared before setOrder so a refresh replaces the list with the returned
						// page instead of appending to it.
						listOrder.clear();
						setOrder(res);
					} else if("-1009".equals(errorcode)){
						Dialog dialog = new AlertDialog.Builder(RecOrderDriverActivity.this).setMessage("您已删除此条货运信息")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						}).create();
						dialog.show();
					}else{
						String message = JsonDealTool.getError(res, "message");
						Toast.makeText(RecOrderDriverActivity.this, message, Toast.LENGTH_SHORT).show();
					}
					// Ends the pull-to-refresh state after any of the three branches.
					listView.onRefreshComplete();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				break;
			case 201:
				Toast.makeText(RecOrderDriverActivity.this, "请检查您的网络连接", Toast.LENGTH_SHORT).show();
				listView.onRefreshComplete();
				break;
				
			//加载更多
			case 302:
				// Reset first so a later scroll can request again, whether or not this answer
				// parses.
				PointState = true;
				String resultm = msg.getData().getString("result");
				try {
					String errorcode = JsonDealTool.getError(resultm, "error");
					if("".equals(errorcode)){
						setMoreOrder(resultm);
					}else{
						String message = JsonDealTool.getOnedata(resultm, "message");
						Toast.makeText(RecOrderDriverActivity.this, message, Toast.LENGTH_SHORT).show();
						listView.onRefreshComplete();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// The footer is hidden after every load-more answer, success or error.
				if(FootView != null){
					if(FootView.getVisibility() == View.VISIBLE)
						FootView.setVisibility(View.GONE);
				}
				break;
			case 303:
				PointState = true;
				Toast.makeText(RecOrderDriverActivity.this, "请检查您的网络连接", Toast.LENGTH_SHORT).show();
				if(FootView != null){
					if(FootView.getVisibility() == View.VISIBLE)
						FootView.setVisibility(View.GONE);
				}
				break;
			}
		}
		
	};

	public class topFresh implements MyTopListView.OnRefreshListener {

		@Override
		public void onRefresh() {
			getOrder("1");
		}
	}
	public class bottomFresh implements MyTopListView.OnAddBottomListener {

		@Override
		public void onaBottomRefresh(int firstVisibleItem, int scrollState,
				int visibleItemCount) {
			// Example: firstVisibleItem 0 and 5 visible rows give 3. With 3 orders in the adapter,
			// scrollState 0 and no request running, this matches and a load-more starts.
			lastVisibleIndex = firstVisibleItem+visibleItemCount-2;
			if(scrollState == 0 && adapter != null && lastVisibleIndex == adapter.getCount() && PointState){
				// page equal to pageNum means the latest response was the last page.
				if(page.equals(pageNum)){
					Toast.makeText(RecOrderDriverActivity.this, "无新数据", Toast.LENGTH_SHORT).show();
					FootView.setVisibility(View.GONE);
				}else{
					// Example: page "2" gives pagenew "3".
					int pageold = Integer.valueOf(page);
					String pagenew = String.valueOf(pageold+1);
					//调用底部加载更多的方法
					FootView.setVisibility(View.VISIBLE);
					PointState = false;
					getMoreOrder(pagenew);
				}
				
			}
		}
	}
	//加载更多的方法
	public void getMoreOrder(String pagenew){
		
		String url = "https://api.cargo-app.example/customer/api/v1/cargos/" + cargoid
				+ "/orders/?page="+pagenew+"&pageSize=3";
		RequestParams params = new RequestParams();
		params.addHeader(
				"Authorization",
				"promulgatorToken "
						+ Preference.GetPreference(
								getApplicationContext(),
								"token"));
		
		// Codes 302/303 route the answer to the append path instead of the replace path.
		getDateThreadNodial threadNodial = new getDateThreadNodial(this, handler, 302, 303);
		threadNodial.doPost(url, params, null);
	}
	//加载更多的处理
	public void setMoreOrder(String res) throws JSONException{
		count = JsonDealTool.getOnedata(res, "count");
		page = JsonDealTool.getOnedata(res, "page");
		pageNum = JsonDealTool.getOnedata(res, "pageNum");
		
		String[] items;
		try {
			String strArr = JsonDealTool.getOnedata(res, "items");
			items = JsonDealTool.getArray(strArr);
		} catch (JSONException e) {
			String str = JsonDealTool.getOnedata(res, "items");
			items = new String[]{str};
		}
		// New orders go after the existing ones, and notifying the same adapter keeps the list in
		// place.
		for (int i = 0; i < items.length; i++) {
			String s = items[i];
			OrderListInfo info = JsonDealTool.json2Bean(s, OrderListInfo.class);
			listOrder.add(info);
		}
		System.out.println("listttttttsize22=="+listOrder.size());
		adapter.notifyDataSetChanged();
	}
	
	@OnClick(R.id.ll_back)
	public void back(View v){
		finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only the first-load dialog is tracked here; refreshes and load-more show none.
		if(dial != null)
			dial.hide();
	}
	
	//友盟统计
	@Override
	protected void onResume() {
		super.onResume();
		// Page start/end and resume/pause are paired under the same page name for the analytics
		// agent.
		com.umeng.analytics.MobclickAgent.onPageStart("SplashScreen"); // 统计页面
		com.umeng.analytics.MobclickAgent.onResume(this); // 统计时长
	}
	@Override
	protected void onPause() {
		super.onPause();
		com.umeng.analytics.MobclickAgent.onPageEnd("SplashScreen");  
        com.umeng.analytics.MobclickAgent.onPause(this);
	}
	
	
}
