/*
 * Shows the user's messages in a pull-to-refresh list that loads eight items per page and appends
 * further pages when the user scrolls to the bottom. onCreate wires the top and bottom listeners,
 * adds a hidden footer and requests page 1 with a loading dialog; pull-to-refresh requests page 1
 * again without the dialog. Replies to first-page requests reach the handler as 200/201, which
 * clears the list and builds a new adapter. Next-page requests reply as 302/303 and append to the
 * same list. The page and pageNum strings from the latest reply decide whether another page is
 * requested.
 */
package com.alvizo.abt.activitys;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.AbsListView.OnScrollListener;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alvizo.abt.R;
import com.alvizo.abt.adapters.MessageAdapter;
import com.alvizo.abt.beans.MessageListInfo;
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
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 消息中心界面
 */
public class MessageCenter extends ActionBarActivity {

	@ViewInject(R.id.lv_message)
	MyTopListView lv;

	@ViewInject(R.id.ll_back)
	LinearLayout llBack;
	
	/**
	 * Backing list for the adapter; first-page loads clear it and later pages append to it.
	 */
	List<MessageListInfo> list = new ArrayList<MessageListInfo>();
	LoadDialogDao dial;
	/**
	 * Taken from the most recent successful reply; they stay null until the first list has been
	 * parsed.
	 */
	String count,page,pageNum;

	View FootView;
	int lastVisibleIndex;
	boolean PointState = true;

	MessageAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_center);
		ViewUtils.inject(this);
		initObj();
		getMessageList("0");
	}

	public void initObj() {
		lv.setonRefreshListener(new topFresh());
		lv.setonaBottomListener(new bottomFresh());
		// The footer is shown only while a next-page request is running and is hidden again when
		// that request replies.
		FootView=View.inflate(this, R.layout.newlist_footview, null);
		lv.addFooterView(FootView);
		FootView.setVisibility(View.GONE);
	}

	public void getMessageList(String tag) {
		// 消息地址
		String url = "https://app.service.example/customer/api/v1/messages/promulgator/message?page=1&pageSize=8";
		RequestParams params = new RequestParams();
		// 加载消息的token
		String object = "promulgatorToken "
				+ Preference.GetPreference(getApplicationContext(), "token");
		params.addHeader("Authorization", object);
		// Tag "0" is the first load with a blocking dialog; tag "1" is pull-to-refresh without
		// one; any other tag sends nothing.
		if ("0".equals(tag)) {
			dial = new LoadDialogDao(this, "加载中...");
			getDateThread td = new getDateThread(this, handler, dial, 200, 201);// 该状态执行获取消息的 方法
			td.doGetH(url, params, null);
		} else if ("1".equals(tag)) {
			getDateThreadNodial td = new getDateThreadNodial(this, handler,
					200, 201);// 该状态执行获取消息的 方法
			td.doGetH(url, params, null);
		}
	}

	/**
	 * 消息Handler
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 200:
				String result = msg.getData().getString("result");
				try {
					String error = JsonDealTool.getError(result, "error");
					// Only an empty error value means success on this screen.
					if ("".equals(error)) {
						// Cleared before parsing so that a refresh replaces the first page instead
						// of duplicating it.
						list.clear();
						// 把消息列表进行分解
						setMessageList(result);
					} else {
						String message = JsonDealTool.getOnedata(result,
								"message");
						Toast.makeText(getApplicationContext(), message,
								Toast.LENGTH_SHORT).show();
					}

					// Runs on success and on a server error so the pull header resets either way;
					// the catch and the 201 case reset it too.
					lv.onRefreshComplete();
				} catch (JSONException e) {
					e.printStackTrace();
					lv.onRefreshComplete();
				}

				break;
			case 201:
				lv.onRefreshComplete();
				Toast.makeText(getApplicationContext(), "请检查您的网络连接",
						Toast.LENGTH_SHORT).show();
				break;
			case 302:
				String results = msg.getData().getString("result");
				try {
					String error = JsonDealTool.getError(results, "error");
					if ("".equals(error)) {
						// 把消息列表进行分解
						setMoreMessageList(results);
					} else {
						String message = JsonDealTool.getOnedata(results,
								"message");
						Toast.makeText(MessageCenter.this, message,
								Toast.LENGTH_SHORT).show();
						lv.onRefreshComplete();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The footer is hidden after every next-page reply, whether it succeeded or
				// failed.
				if (FootView != null && FootView.getVisibility() == View.VISIBLE) {
					FootView.setVisibility(View.GONE);
				}
				break;
			case 303:
				Toast.makeText(MessageCenter.this, "请检查您的网络连接",
						Toast.LENGTH_SHORT).show();
				if (FootView != null && FootView.getVisibility() == View.VISIBLE) {
					FootView.setVisibility(View.GONE);
				}
				break;
			}
		}
	};

	/**
	 * 实现刷新  方法 
	 *
	 */
	
	public class topFresh implements MyTopListView.OnRefreshListener {

		@Override
		public void onRefresh() {
			getMessageList("1");
		}

	}
	
	/**
	 * 上拉  加载  
	 *
	 */
	public class bottomFresh implements MyTopListView.OnAddBottomListener {

		@Override
		public void onaBottomRefresh(int firstItemIndex, int scrollState, int visibleItemCount) {
			// For example, first index 5 with 9 visible rows gives 12, so with 12 messages in the
			// adapter the check below passes.
			lastVisibleIndex = firstItemIndex + visibleItemCount - 2;
			// adapter is set only after page has been parsed, so checking adapter first keeps page
			// from being read while it is still null.
			if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && adapter != null
					&& lastVisibleIndex == adapter.getCount() && PointState) {
				// When the reply's page equals pageNum, nothing more is requested and "无新数据" is
				// shown.
				if (page.equals(pageNum)) {
					Toast.makeText(MessageCenter.this, "无新数据",
							Toast.LENGTH_SHORT).show();
					FootView.setVisibility(View.GONE);
				} else {
					// page "2" becomes a request for "3"; a page value that is not an integer
					// string throws NumberFormatException here.
					int pageold = Integer.valueOf(page);
					String pagenew = String.valueOf(pageold + 1);
					FootView.setVisibility(View.VISIBLE);
					getMoreMessageList(pagenew);
				}

			}

		}

	}
	
	/**
	 * 上拉 加载 更多数据
	 */
	public void getMoreMessageList(String pagenew) {
		// Uses the same page size as the first load, so page numbers line up.
		String url = "https://app.service.example/customer/api/v1/messages/promulgator/message?page="+pagenew+"&pageSize=8";
		RequestParams params = new RequestParams();
		String obj = "promulgatorToken "
				+ Preference.GetPreference(getApplicationContext(), "token");
		params.addHeader("Authorization", obj);
		// Codes 302/303 send the reply to the append branch of the handler instead of the replace
		// branch.
		getDateThreadNodial td = new getDateThreadNodial(this, handler, 302,
				303);
		td.doGetH(url, params, null);
	}

	/**
	 * 消息剖析
	 * 
	 * @param result
	 * @throws JSONException
	 */
	public void setMessageList(String result) throws JSONException {
		//得到 总的 数量  
		count = JsonDealTool.getOnedata(result, "count");
		//得到  page   
		page = JsonDealTool.getOnedata(result, "page");
		//得到  pageNun
		pageNum = JsonDealTool.getOnedata(result, "pageNum");
		// If items is not a JSON array, the catch treats it as a single item and wraps it in a
		// one-element array.
		String[] items = null;
		try {
			//获取到一个数组
			items = JsonDealTool.getArray(JsonDealTool.getOnedata(result, "items"));
		} catch (JSONException e) {
			items = new String[1];
			items[0] = JsonDealTool.getOnedata(result, "items");
		}
		//便利数组
		for (int i = 0; i < items.length; i++) {
			String ss = items[i];
			MessageListInfo message = JsonDealTool.json2Bean(ss,MessageListInfo.class);// 把已经分好的数组封装成单个对象
			list.add(message);
		}
		// A new adapter is built on every first-page load; bottomFresh needs a non-null adapter
		// before it asks for more.
		adapter = new MessageAdapter(this, list);
		lv.setAdapter(adapter);

	}

	/**
	 * 上拉过程中加载更多
	 * @param result
	 * @throws JSONException
	 */
	public void setMoreMessageList(String result) throws JSONException {
		count = JsonDealTool.getOnedata(result, "count");
		page = JsonDealTool.getOnedata(result, "page");
		pageNum = JsonDealTool.getOnedata(result, "pageNum");
		String[] items = null;
		try {
			items = JsonDealTool
					.getArray(JsonDealTool.getOnedata(result, "items"));
		} catch (JSONException e) {
			items = new String[1];
			items[0] = JsonDealTool.getOnedata(result, "items");
		}

		for (int i = 0; i < items.length; i++) {
			String ss = items[i];
			MessageListInfo message = JsonDealTool.json2Bean(ss,
					MessageListInfo.class);// 把已经分好的数组封装成单个对象
			list.add(message);
		}
		// Reuses the adapter from the first load, which exists because bottomFresh only asks for
		// more pages once an adapter has been set.
		adapter.notifyDataSetChanged();
	}

	/**
	 * 返回
	 * @param view
	 */
	@OnClick(R.id.ll_back)
	public void setLlBack(View view) {
		finish();
	}

	 @Override
	    protected void onResume() {
	    	super.onResume();
	    	MobclickAgent.onPageStart("SplashScreen"); //统计页面
	    	MobclickAgent.onResume(this);	    	
	    }
	    
	    @Override
	    protected void onPause() {
	    	super.onPause();
	    	MobclickAgent.onPageEnd("SplashScreen");
	        MobclickAgent.onPause(this);
	    }

		@Override
		protected void onDestroy() {
			super.onDestroy();
			// dial exists only if the tag "0" load has run.
			if(dial != null){
			dial.hide();
			}
		}
	    
}
