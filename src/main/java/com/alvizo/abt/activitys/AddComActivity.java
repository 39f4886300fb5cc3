/*
 * Lets the user pick a common address and save it to the account, either from a paged list of
 * addresses the server already holds or from a free-text search. Each request runs on a helper
 * thread that reports back through the single handler, and the message code decides which branch
 * runs: 200/201 first page, 100/101 next page, 300/301 search, 302 and 102 save success, 303 save
 * failure. Fields such as page, pageNum, listAddrs, itemInfo and searchAddress1 hold state between
 * a request and its reply. A successful save ends the activity with result code 1001 or 1002 and
 * the chosen address in the shared intent.
 */
package com.alvizo.abt.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.alvizo.abt.R;
import com.alvizo.abt.adapters.MyAdapter;
import com.alvizo.abt.adapters.SearchAddressAdapter;
import com.alvizo.abt.beans.SearchAddress;
import com.alvizo.abt.beans.StartingAddressListInfo;
import com.alvizo.abt.myviews.MyTopListView;
import com.alvizo.abt.myviews.MyTopListView.OnAddBottomListener;
import com.alvizo.abt.threads.getDateThread;
import com.alvizo.abt.threads.getDateThreadNodial;
import com.alvizo.abt.tools.JsonDealTool;
import com.alvizo.abt.tools.LoadDialogDao;
import com.alvizo.abt.tools.Preference;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddComActivity extends Activity {

	/**
	 * Shows the paged address list; it stays hidden while search results are showing.
	 */
	@ViewInject(R.id.lv_addcomaddr)
	MyTopListView lv;
	MyAdapter adapter;
	List<StartingAddressListInfo> listAddrs = new ArrayList<StartingAddressListInfo>();
	LoadDialogDao dial;
	LoadDialogDao loadDialogDao;
	/**
	 * Values from the last page response, kept as strings; page equal to pageNum means the last
	 * page has been loaded.
	 */
	String page, pageNum, count;
	View FootView;
	boolean PointState = true;
	int lastVisibleIndex;// 最后一个可见的item
	/**
	 * Holds the saved search result sent back under "list1" with result code 1002.
	 */
	List<SearchAddress> list1 = new ArrayList<SearchAddress>();
	/**
	 * Holds the saved list entry sent back under "list" with result code 1001.
	 */
	List<StartingAddressListInfo> list = new ArrayList<StartingAddressListInfo>();
	/**
	 * One intent shared by both save paths and passed to setResult just before finish.
	 */
	Intent intent = new Intent();
	@ViewInject(R.id.commonAddress)
	EditText commonAddress;
	@ViewInject(R.id.ll_back)
	LinearLayout llBack;
	SearchAddressAdapter adapter1;
	/**
	 * Backs the search ListView; it is cleared and refilled on every search reply.
	 */
	List<SearchAddress> list_search = new ArrayList<SearchAddress>();
	@ViewInject(R.id.clear1)
	private LinearLayout clear;
	@ViewInject(R.id.search)
	ListView search;
	String addressId;
	SearchAddress searchInfo;
	StartingAddressListInfo itemInfo;
	SearchAddress searchAddress1;
	boolean picking;// 选中搜索结果时填入文字，不再搜索

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_com);
		// Must run after setContentView and before any annotated view is used, since those fields
		// are null until injection.
		ViewUtils.inject(this);
		lv.setOnItemClickListener(new ItemClickListener());

		dial = new LoadDialogDao(this, "加载中...");
		loadDialogDao = new LoadDialogDao(this, "保存中...");
		lv.setonaBottomListener(new bottomFresh());// 加载更多

		// The footer stays hidden until a next-page request starts; the handler hides it again
		// when the reply arrives.
		FootView = View.inflate(this, R.layout.newlist_footview, null);
		lv.addFooterView(FootView);
		FootView.setVisibility(View.GONE);

		// 获取地址
		try {
			// Loads page 1 once; its reply sets page, pageNum and the adapter that paging depends
			// on.
			getAddress();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		initView();

	}
	/**
	 * Every network reply arrives here on the main thread, with the result string stored in the
	 * message data under "result".
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 100:
				String resultm = msg.getData().getString("result");
				System.out.println("res======mmmmm" + resultm);
				try {
					String error = JsonDealTool.getError(resultm, "error");
					if ("".equals(error)) {
						setMoreAddress(resultm);
					} else {
						String message = JsonDealTool.getOnedata(resultm,
								"message");
						Toast.makeText(AddComActivity.this, message, Toast.LENGTH_SHORT).show();
						lv.onRefreshComplete();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The footer is hidden whether the next page succeeded or failed, so the spinner
				// never stays on.
				if (FootView != null
						&& FootView.getVisibility() == View.VISIBLE) {
					FootView.setVisibility(View.GONE);
				}
				break;

			case 101:
				Toast.makeText(AddComActivity.this, "请检查您的网络连接", Toast.LENGTH_SHORT).show();
				if (FootView != null
						&& FootView.getVisibility() == View.VISIBLE) {
					FootView.setVisibility(View.GONE);
				}
				break;
			case 200:
				String result = msg.getData().getString("result");
				System.out.println("result=======****" + result);
				try {
					String error = JsonDealTool.getError(result, "error");
					if ("".equals(error)) {
						setAddress(result);
					} else {
						String message = JsonDealTool.getError(result,
								"message");
						Toast.makeText(AddComActivity.this, message, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			// Expects response.docs as an array; a doc missing any of the six fields throws
			// JSONException, caught after list_search is already cleared and partly refilled, so
			// the old adapter stays on screen.
			case 300:
				// The saved list is hidden so the search results can take its place.
				lv.setVisibility(View.GONE);
				String resultD = msg.getData().getString("result");
				System.out.println("searchAddress++++===" + resultD);
				try {
					JSONObject jsonObject = new JSONObject(msg.getData()
							.getString("result"));
					JSONObject jsonObject1 = (JSONObject) jsonObject
							.get("response");
					JSONArray jsonArray = (JSONArray) jsonObject1.get("docs");
					list_search.clear();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject2 = jsonArray.optJSONObject(i);
						SearchAddress searchAddress = new SearchAddress();
						searchAddress.id = jsonObject2.get("id").toString();
						searchAddress.latitude = jsonObject2.get("latitude")
								.toString();
						searchAddress.longitude = jsonObject2.get("longitude")
								.toString();
						searchAddress.county = jsonObject2.get("county")
								.toString();
						searchAddress.state_name = jsonObject2.get("state_name")
								.toString();
						searchAddress.company_name = jsonObject2
								.get("company_name").toString();
						list_search.add(searchAddress);
					}
					adapter1 = new SearchAddressAdapter(AddComActivity.this,
							list_search);
					adapter1.notifyDataSetChanged();
					search.setAdapter(adapter1);
					search.setVisibility(View.VISIBLE);
					// A new listener is attached on every search reply and reads list_search at
					// click time.
					search.setOnItemClickListener(new OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							searchAddress1 = list_search.get(position);
							// Setting picking around setText stops afterTextChanged from starting
							// a new search for the text just filled in.
							picking = true;
							commonAddress.setText(list_search.get(position).state_name
									+ list_search.get(position).county
									+ list_search.get(position).company_name);
							picking = false;
							search.setVisibility(View.GONE);
							lv.setVisibility(View.VISIBLE);
							// 公用地址
							String Url = "https://app.example/customer/api/v1/accounts/promulgator/"
									+ Preference.GetPreference(
											getApplicationContext(), "id")
									+ "/addresses/create";
							LoadDialogDao loadDialogDao = new LoadDialogDao(
									AddComActivity.this, "保存中...");
							// A save from search reports to 102 on success and 303 on failure, so
							// its reply is told apart from a list save.
							getDateThread getData = new getDateThread(
									AddComActivity.this, handler,
									loadDialogDao, 102, 303);
							RequestParams params = new RequestParams();
							params.addHeader("Authorization", "promulgatorToken "
									+ Preference.GetPreference(
											getApplicationContext(), "token"));

							MultipartEntity entity = new MultipartEntity();
							try {
								entity.addPart("addressId", new StringBody(list_search.get(position).id));
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							params.setBodyEntity(entity);
							getData.doPost(Url, params, null);
						}
					});

				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			// Failure of the first-page load and failure of a search share the same network toast.
			case 201:
			case 301:
				Toast.makeText(AddComActivity.this, "请检查您的网络连接", Toast.LENGTH_SHORT).show();
				break;
			// A saved list entry is appended to list and returned with result code 1001.
			case 302:
				String resultAddaddress = msg.getData().getString("result");
				System.out.println("resultAddaddress===" + resultAddaddress);
				try {
					String error = JsonDealTool.getError(resultAddaddress,
							"error");
					if ("".equals(error)) {
						list.add(itemInfo);
						intent.putExtra("list", (Serializable) list);
						setResult(1001, intent);
						Toast.makeText(AddComActivity.this, "地址保存成功", Toast.LENGTH_SHORT)
								.show();
						finish();
					} else {
						String message = JsonDealTool.getOnedata(
								resultAddaddress, "message");
						Toast.makeText(AddComActivity.this, message, Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			// A saved search result is appended to list1 and returned with result code 1002.
			case 102:
				String res = msg.getData().getString("result");
				System.out.println("res+++++++++++===" + res);
				try {
					String error = JsonDealTool.getError(res, "error");
					if ("".equals(error)) {
						list1.add(searchAddress1);
						intent.putExtra("list1", (Serializable) list1);
						setResult(1002, intent);
						Toast.makeText(AddComActivity.this, "地址保存成功", Toast.LENGTH_SHORT).show();
						finish();
					} else {
						String message = JsonDealTool.getOnedata(res, "message");
						Toast.makeText(AddComActivity.this, message, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
				
			// Save failure from either path lands here and leaves the activity open.
			case 303:
				Toast.makeText(AddComActivity.this, "地址保存失败，请检查您的网络连接", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * Saves the tapped saved-list entry to the account; its reply is handled under code 302 or
	 * 303.
	 */
	public class ItemClickListener implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Uses getItemAtPosition because the position counts the list's header and footer
			// rows, which listAddrs.get(position) would not.
			itemInfo = (StartingAddressListInfo) parent.getItemAtPosition(position);
			String Url = "https://app.example/customer/api/v1/accounts/promulgator/"
					+ Preference.GetPreference(getApplicationContext(), "id")
					+ "/addresses/create";
			getDateThread getData = new getDateThread(AddComActivity.this, handler,
					loadDialogDao, 302, 303);
			RequestParams params = new RequestParams();
			params.addHeader("Authorization", "promulgatorToken "
					+ Preference.GetPreference(getApplicationContext(), "token"));

			MultipartEntity entity = new MultipartEntity();
			try {
				entity.addPart("addressId", new StringBody(itemInfo.getId()));
				// Remembered only after the body part is built.
				addressId = itemInfo.getId();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			params.setBodyEntity(entity);
			getData.doPost(Url, params, null);
			
		}
	}

	/**
	 * Loads the next page when scrolling stops at the end of the list.
	 */
	public class bottomFresh implements OnAddBottomListener {

		@Override
		public void onaBottomRefresh(int firstVisibleItem, int scrollState,
				int visibleItemCount) {
			// Example: firstVisibleItem 15 with 7 rows visible gives 15 + 7 - 2 = 20, which
			// matches an adapter holding 20 addresses, so the next page loads.
			lastVisibleIndex = firstVisibleItem + visibleItemCount - 2;
			// 滚动停止且到达列表底部时才加载
			if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
					&& lastVisibleIndex == adapter.getCount() && PointState) {
				try {
					// 如果number等于取得的pagenum时说明没有数据了
					if (page.equals(pageNum)) {
						Toast.makeText(AddComActivity.this, "无新数据", Toast.LENGTH_SHORT).show();
						FootView.setVisibility(View.GONE);
					} else {
						// Example: page "1" becomes request page "2"; the reply's own page value
						// then replaces page.
						int pageold = Integer.valueOf(page);
						String pagenew = String.valueOf(pageold + 1);
						FootView.setVisibility(View.VISIBLE);
						getMoreAddress(pagenew);
					}

				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Each edit of the address box either starts a search or brings the saved list back.
	 */
	private void initView() {
		commonAddress.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Any edit that leaves text triggers a new search request, so typing sends one
				// request per change.
				if (!picking && !TextUtils.isEmpty(commonAddress.getText().toString())) {
					try {
						getAddAddress();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				} else {
					// Empty text, or text filled in from a picked result, shows the saved list
					// again.
					search.setVisibility(View.GONE);
					lv.setVisibility(View.VISIBLE);
				}

			}

		});
	}
	@OnClick(R.id.clear1)
	public void clear(View v) {
		// Setting empty text goes through afterTextChanged, which hides the search results.
		commonAddress.setText("");

	}

	/**
	 * 获取搜索的地址
	 * @throws UnsupportedEncodingException
	 */
	public void getAddAddress() throws UnsupportedEncodingException {
		// Searches the address index for the trimmed box text and asks for up to 50 rows as JSON;
		// replies come back under 300 or 301.
		String Url = "https://app.example/solr/address/select";  
		getDateThread getData = new getDateThread(this, handler, dial,
				300, 301);
		RequestParams params = new RequestParams();

		params.addQueryStringParameter("q", commonAddress.getText().toString().trim());
		params.addQueryStringParameter("rows", "50");
		params.addQueryStringParameter("wt", "json");
		params.addQueryStringParameter("indent", "true");

		getData.doGetH(Url, params, null);

	}
	/**
	 * 获取地址
	 * @throws UnsupportedEncodingException
	 */
	public void getAddress() throws UnsupportedEncodingException {
		// Page 1 with 20 per page goes in the query string, and the status filter "3" goes in the
		// multipart body.
		String url = "https://app.example/customer/api/v1/addresses/" + "?page=1&pageSize=20";
		RequestParams params = new RequestParams();
		params.addHeader("Authorization",
				"promulgatorToken "
						+ Preference.GetPreference(getApplicationContext(),
								"token"));
		MultipartEntity entity = new MultipartEntity();
		entity.addPart("addressStatus", new StringBody("3"));
		params.setBodyEntity(entity);
		// This thread takes the "加载中..." dialog, so the first load shows a loading dialog.
		getDateThread getData = new getDateThread(AddComActivity.this,
				handler, dial, 200, 201);
		getData.doPost(url, params, null);
	}

	/**
	 * Replaces listAddrs and builds a new adapter, so it suits only the first page.
	 */
	public void setAddress(String json) throws JSONException {
		count = JsonDealTool.getOnedata(json, "count");
		page = JsonDealTool.getOnedata(json, "page");
		pageNum = JsonDealTool.getOnedata(json, "pageNum");
		String items[];
		try {
			items = JsonDealTool.getArray(JsonDealTool.getOnedata(json,
					"items"));
		} catch (JSONException e) {
			// If "items" is not a JSON array, its single value is treated as a one-element array.
			items = new String[] { JsonDealTool.getOnedata(json, "items") };
		}
		listAddrs.clear();
		for (String s : items) {
			StartingAddressListInfo info = JsonDealTool.json2Bean(s,
					StartingAddressListInfo.class);
			listAddrs.add(info);
		}
		adapter = new MyAdapter(AddComActivity.this, listAddrs);
		lv.setAdapter(adapter);

	}

	/**
	 * 加载更多
	 * @param pagenew
	 * @throws UnsupportedEncodingException
	 */
	public void getMoreAddress(String pagenew)
			throws UnsupportedEncodingException {
		String url = "https://app.example/customer/api/v1/addresses/" + "?page=" +
		pagenew + "&pageSize=20";
		RequestParams params = new RequestParams();
		params.addHeader("Authorization",
				"promulgatorToken "
						+ Preference.GetPreference(getApplicationContext(),
								"token"));

		MultipartEntity entity = new MultipartEntity();
		entity.addPart("addressStatus", new StringBody("3"));
		params.setBodyEntity(entity);
		// The dialog-free thread is used so paging shows only the footer, not a dialog.
		getDateThreadNodial getData = new getDateThreadNodial(
				AddComActivity.this, handler, 100, 101);
		getData.doPost(url, params, null);
	}

	/**
	 * Appends to listAddrs and notifies the existing adapter, so the scroll position is kept; it
	 * relies on setAddress having created the adapter.
	 */
	public void setMoreAddress(String json) throws JSONException {
		count = JsonDealTool.getOnedata(json, "count");
		page = JsonDealTool.getOnedata(json, "page");
		pageNum = JsonDealTool.getOnedata(json, "pageNum");
		String items[];
		try {
			items = JsonDealTool.getArray(JsonDealTool.getOnedata(json,
					"items"));
		} catch (JSONException e) {
			items = new String[] { JsonDealTool.getOnedata(json, "items") };
		}
		for (String s : items) {
			StartingAddressListInfo info = JsonDealTool.json2Bean(s,
					StartingAddressListInfo.class);
			listAddrs.add(info);
		}
		adapter.notifyDataSetChanged();

	}

	@OnClick(R.id.ll_back)
	public void setLlBack(View view) {
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The page is reported to analytics under the name "SplashScreen".
		MobclickAgent.onPageStart("SplashScreen"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SplashScreen");
		MobclickAgent.onPause(this);
	}

	/**
	 * Both dialogs are hidden so none is left showing after the activity goes.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (dial != null) {
			dial.hide();
		}
		if (loadDialogDao != null) {
			loadDialogDao.hide();
		}
	}
}
