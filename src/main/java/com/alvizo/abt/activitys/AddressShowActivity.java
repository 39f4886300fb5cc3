/*
 * Lets the user pick an address and returns it to the calling activity through setResult. On
 * creation it requests the account's saved common addresses and a first page of address records.
 * Each edit in the search box queries a Solr address index. Every network call reports back
 * through the single handler, which dispatches on message codes to the parsing methods. Pulling
 * the footer fetches the next page and appends it, using the page and pageNum kept from the last
 * response. The caller's "message" extra picks the search hint, the addressStatus sent with paging
 * requests and the result code returned.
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
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.alvizo.abt.R;
import com.alvizo.abt.adapters.MyAdapter;
import com.alvizo.abt.adapters.SearchAddressAdapter;
import com.alvizo.abt.beans.SearchAddress;
import com.alvizo.abt.beans.StartingAddressListInfo;
import com.alvizo.abt.myviews.PullToRefreshView;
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

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地址填写详细界面
 */
public class AddressShowActivity extends Activity implements PullToRefreshView.OnFooterRefreshListener {

	/**
	 * Placeholder shown when the common-address response reports a count of "0"; setComAddress
	 * hides it again.
	 */
	@ViewInject(R.id.ll_nocomaddr) LinearLayout llNo;

	@ViewInject(R.id.lv_addressshow) ListView lv;

	@ViewInject(R.id.lv_addressshowc) ListView lvCommon;

	@ViewInject(R.id.input_edit) EditText input;
	@ViewInject(R.id.pull_addr) PullToRefreshView mPullLayout;

	@ViewInject(R.id.ll_back) LinearLayout llBack;

	/**
	 * Suggestion list for search results. It is shown when a search reply arrives and hidden when
	 * the input is emptied or a suggestion is picked.
	 */
	@ViewInject(R.id.complete) ListView complete;
	MyAdapter adapter;
	SearchAddressAdapter adapter1;

	MyAdapter adapterc;
	/**
	 * Paging state copied from the latest address response. onFooterRefresh compares page with
	 * pageNum to decide whether another page exists.
	 */
	String count;
	String page;
	String pageNum;

	/**
	 * Caller's mode extra, compared with "start", "dest" and "meichang". onCreate overwrites this
	 * initial value, with null if the extra is absent.
	 */
	String message = "";

	LoadDialogDao loadDialog;
	/**
	 * Shared result intent filled by CommonListener and by the suggestion click; AddrListener
	 * builds its own intent instead.
	 */
	Intent intent = new Intent();
	/**
	 * Backing list for lv. setAddress replaces it, setMoreAddress extends it, and AddrListener
	 * indexes it by row position, so it must stay in step with the adapter.
	 */
	List<StartingAddressListInfo> listAddrs = new ArrayList<StartingAddressListInfo>();
	List<StartingAddressListInfo> listCommon = new ArrayList<StartingAddressListInfo>();
	List<SearchAddress> list = new ArrayList<SearchAddress>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_show);

		// Injection runs after setContentView so the annotated views can be found in the layout
		// and the @OnClick methods bound.
		ViewUtils.inject(this);

		loadDialog = new LoadDialogDao(this, "加载中...");

		Intent intent = getIntent();
		message = intent.getStringExtra("message");
		if ("start".equals(message)) {
			input.setHint("搜索出发地地址");
		} else if ("dest".equals(message)) {
			input.setHint("搜索目的地地址");
		}
		lvCommon.setOnItemClickListener(new CommonListener());

		lv.setOnItemClickListener(new AddrListener());
		// Common addresses and the first page of addresses are requested back to back; their
		// replies arrive on handler as 302 and 200.
		getComAddress();

		// tag selects both the addressStatus that is sent and whether the loading dialog is shown;
		// values other than "1" or "2" send no request.
		String tag = intent.getStringExtra("tag");

		System.out.println("tag===============tag:"+tag);
		try {
			getAddress(tag);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		mPullLayout.setOnFooterRefreshListener(AddressShowActivity.this);

		initView();

	}

	/**
	 * 初始化view
	 */
	private void initView() {
		// Every edit that leaves text fires a new search request. Clearing the field only hides
		// the suggestions and leaves the last results in list.
		input.addTextChangedListener(new TextWatcher() {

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
				if (!TextUtils.isEmpty(input.getText().toString())) {
					try {
						getSearchAddress();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				} else {
					complete.setVisibility(View.GONE);
				}

			}
		});
		
		// When the field is empty at setup, the soft keyboard is dismissed.
		if ("".equals(input.getText().toString())) {
			InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
			if (imm != null) {    
				imm.hideSoftInputFromWindow(input.getWindowToken(), 0);    
			}    
		}

	}

	@OnClick(R.id.clear)
	public void clear(View v) {
		// Setting empty text triggers afterTextChanged, which hides the suggestion list.
		input.setText("");
	}

	//上拉加载更多地址
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// page and pageNum are strings from the last response, and equal values mean the last page
		// is shown. For example, page "3" of pageNum "3" gives the toast, while page "1" of "3"
		// requests page "2".
		if (TextUtils.equals(page, pageNum)) {
			Toast.makeText(AddressShowActivity.this, "无新数据", Toast.LENGTH_SHORT)
					.show();
			// The pull layout's refresh state is ended here because no request will answer it.
			mPullLayout.onHeaderRefreshComplete();
		} else {
			int pageold = Integer.valueOf(page);
			String pagenew = String.valueOf(pageold + 1);

			try {
				getMoreAddr(pagenew);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Posts the next-page request without a dialog. The reply arrives as 100, or as 101 on network
	 * failure; both end the pull state. The addressStatus part is "1" for start or meichang, "2"
	 * for dest, and absent otherwise.
	 */
	public void getMoreAddr(String pagenew) throws UnsupportedEncodingException {
		String url = "https://app.service.example/customer/api/v1/addresses/?page=" + pagenew
				+ "&pageSize=20";
		RequestParams params = new RequestParams();
		params.addHeader("Authorization", "promulgatorToken "
				+ Preference.GetPreference(getApplicationContext(), "token"));
		MultipartEntity entity = new MultipartEntity();

		if ("start".equals(message) || "meichang".equals(message)) {
			entity.addPart("addressStatus", new StringBody("1"));
		} else if ("dest".equals(message)) {
			entity.addPart("addressStatus", new StringBody("2"));
		}

		params.setBodyEntity(entity);

		getDateThreadNodial getAddr = new getDateThreadNodial(
				AddressShowActivity.this, handler, 100, 101);

		getAddr.doPost(url, params, null);

	}

	//地址搜索
	public void getSearchAddress() throws UnsupportedEncodingException {

		// Sends the trimmed input as the Solr q parameter, asks for up to 50 rows as JSON, and
		// gets replies as 300; 301 shows a network toast.
		String Url = "https://app.service.example/solr/address/select";
		getDateThread getOrderDetail = new getDateThread(
				AddressShowActivity.this, handler, loadDialog, 300, 301);

		RequestParams params = new RequestParams();

		params.addQueryStringParameter("q", (input.getText()+"").trim());
		params.addQueryStringParameter("rows", "50");
		params.addQueryStringParameter("wt", "json");
		params.addQueryStringParameter("indent", "true");
		getOrderDetail.doGetH(Url, params, null);

	}

	//读取常用地址
	public void getComAddress() {
		// Common addresses are per account: the stored id goes into the path and the stored token
		// into the Authorization header.
		String Url = "https://app.service.example/customer/api/v1/accounts/promulgator/"
				+ Preference.GetPreference(getApplicationContext(), "id")
				+ "/addresses";
		getDateThread getData = new getDateThread(AddressShowActivity.this,
				handler, loadDialog, 302, 303);

		RequestParams params = new RequestParams();
		params.addHeader("Authorization", "promulgatorToken "
				+ Preference.GetPreference(getApplicationContext(), "token"));

		getData.doGetH(Url, params, null);
	}

	public void setComAddress(String json) throws JSONException {

		String[] items;
		// If items is not a JSON array, its raw value is kept as a single element, so a lone
		// object still becomes one list entry.
		try {
			items = JsonDealTool.getArray(JsonDealTool.getOnedata(json, "items"));
		} catch (JSONException e) {
			items = new String[] { JsonDealTool.getOnedata(json, "items") };
			e.printStackTrace();
		}

		// 处理获得的字符串数组
		listCommon.clear();
		for (int i = 0; i < items.length; i++) {
			String s = items[i];
			StartingAddressListInfo address = JsonDealTool.json2Bean(s,
					StartingAddressListInfo.class);
			listCommon.add(address);
		}

		// Reaching here means the count was not "0", so the empty placeholder is hidden.
		llNo.setVisibility(View.GONE);
		System.out.println("list=======common" + listCommon.size());
		adapterc = new MyAdapter(this, listCommon);
		lvCommon.setAdapter(adapterc);
		setListViewHeightBasedOnChildren(lvCommon);
	}

	public void getAddress(String tag) throws UnsupportedEncodingException {

		String url = "https://app.service.example/customer/api/v1/addresses?page=1&pageSize=20";
		// Both branches post the same body and answer as 200/201. "1" runs through getDateThread
		// with loadDialog, and "2" runs through getDateThreadNodial with no dialog.
		if ("1".equals(tag)) {
			RequestParams params = new RequestParams();
			params.addHeader("Authorization", "promulgatorToken "
					+ Preference
							.GetPreference(getApplicationContext(), "token"));
			MultipartEntity entity = new MultipartEntity();

			entity.addPart("addressStatus", new StringBody(tag));

			params.setBodyEntity(entity);
			getDateThread getOrder = new getDateThread(
					AddressShowActivity.this, handler, loadDialog,
					200, 201);
			getOrder.doPost(url, params, null);
		} else if("2".equals(tag)){
			
			RequestParams params = new RequestParams();
			params.addHeader("Authorization", "promulgatorToken "
					+ Preference
					.GetPreference(getApplicationContext(), "token"));
			MultipartEntity entity = new MultipartEntity();
			
			entity.addPart("addressStatus", new StringBody(tag));
			
			params.setBodyEntity(entity);
			getDateThreadNodial getOrder = new getDateThreadNodial(
					AddressShowActivity.this,handler, 200, 201);
			
			getOrder.doPost(url, params, null);
			
		}
		
	}

	/**
	 * Returns the tapped paged address, with the text built from state name, county, address line
	 * and company name. For a message other than start, dest or meichang, no result code is set
	 * before finishing.
	 */
	public class AddrListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent();

			intent.putExtra("addrId", listAddrs.get(position).getId());
			intent.putExtra("address", listAddrs.get(position).getState().getName()+
									   listAddrs.get(position).getCounty()+
									   listAddrs.get(position).getAddressLine1()+
									   listAddrs.get(position).getCompanyName());
			intent.putExtra("latitude", listAddrs.get(position).getLatitude());
			intent.putExtra("longitude", listAddrs.get(position).getLongitude());
			if ("start".equals(message)) {
				setResult(1001, intent);
			} else if ("dest".equals(message)) {
				setResult(1002, intent);
			} else if ("meichang".equals(message)) {
				setResult(1003, intent);
			}
			finish();
		}

	}

	/**
	 * Returns the same fields as AddrListener but writes them into the shared intent. Any message
	 * other than start or dest, including null, returns code 1003.
	 */
	public class CommonListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			intent.putExtra("addrId", listCommon.get(position).getId());
			intent.putExtra("address", listCommon.get(position).getState().getName()+
									   listCommon.get(position).getCounty()+
									   listCommon.get(position).getAddressLine1()+
									   listCommon.get(position).getCompanyName());
			intent.putExtra("latitude", listCommon.get(position).getLatitude());
			intent.putExtra("longitude", listCommon.get(position).getLongitude());

			if ("start".equals(message)) {
				setResult(1001, intent);
			} else if ("dest".equals(message)) {
				setResult(1002, intent);
			} else {
				setResult(1003, intent);
			}
			finish();
		}

	}

	@OnClick(R.id.ll_back)
	public void setLlBack(View view) {
		finish();
	}

	/**
	 * Fixes the list height to all its rows plus dividers so every row shows at once. For example,
	 * 3 rows of 60px with a 2px divider give 180 + 2×2 = 184. Returns early when no adapter is
	 * set.
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}

		int totalHeight = 0;

		for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
			// Each row is inflated fresh without a convertView and measured with measure(0, 0), an
			// unspecified spec, so it reports its natural height.
			View listItem = listAdapter.getView(i, null, listView);

			listItem.measure(0, 0); // 计算子项View 的宽高

			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();

		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));// listView.getDividerHeight()获取子项间分隔符占用的高度

		// params.height最后得到整个ListView完整显示需要的高度
		ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) params;
		// The cast requires the list's layout params to support margins; a margin of 10 is then
		// set on each side.
		mlp.setMargins(10, 10, 10, 10);
		listView.setLayoutParams(params);
	}

	/**
	 * Replaces the list with the first page and records paging state. It creates the adapter that
	 * setMoreAddress later reuses, so it must have run before any footer load.
	 */
	public void setAddress(String json) throws JSONException {

		count = JsonDealTool.getOnedata(json, "count");
		page = JsonDealTool.getOnedata(json, "page");
		pageNum = JsonDealTool.getOnedata(json, "pageNum");
		String[] items;
		try {
			items = JsonDealTool.getArray(JsonDealTool.getOnedata(json, "items"));

		} catch (JSONException e) {
			items = new String[] { JsonDealTool.getOnedata(json, "items") };
		}

		// 处理获得的字符串数组
		listAddrs.clear();
		for (int i = 0; i < items.length; i++) {
			String s = items[i];
			StartingAddressListInfo info = JsonDealTool.json2Bean(s,
					StartingAddressListInfo.class);
			listAddrs.add(info);
		}
		adapter = new MyAdapter(this, listAddrs);
		lv.setAdapter(adapter);
		setListViewHeightBasedOnChildren(lv);

	}

	/**
	 * Appends the next page to listAddrs and notifies the existing adapter rather than replacing
	 * it, then re-measures the list height because the row count grew.
	 */
	public void setMoreAddress(String json) throws JSONException {

		count = JsonDealTool.getOnedata(json, "count");
		page = JsonDealTool.getOnedata(json, "page");
		pageNum = JsonDealTool.getOnedata(json, "pageNum");
		String[] items;
		try {
			items = JsonDealTool.getArray(JsonDealTool.getOnedata(json, "items"));

		} catch (JSONException e) {
			items = new String[] { JsonDealTool.getOnedata(json, "items") };
		}

		// 处理获得的字符串数组
		for (int i = 0; i < items.length; i++) {
			String s = items[i];
			StartingAddressListInfo info = JsonDealTool.json2Bean(s,
					StartingAddressListInfo.class);
			listAddrs.add(info);
		}

		adapter.notifyDataSetChanged();
		setListViewHeightBasedOnChildren(lv);

	}

	/**
	 * All request results land here on the main thread. The what values 100/101, 200, 300/301 and
	 * 302 match the codes passed to each request thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String result = "";
			String errorStr = "";
			switch (msg.what) {

			case 200:

				result = msg.getData().getString("result");
				System.out.println("res======aaaaa" + result);
				try {
					errorStr = JsonDealTool.getError(result, "error");
					// An empty error field counts as success; otherwise the response's message
					// field is shown as a toast.
					if ("".equals(errorStr)) {
						setAddress(result);

					} else {
						String errors = JsonDealTool.getError(result, "message");
						
						Toast.makeText(AddressShowActivity.this, errors, Toast.LENGTH_SHORT)
								.show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;

			case 100:
				// The pull state is ended before parsing, so a failed parse still releases it.
				mPullLayout.onHeaderRefreshComplete();
				String resultm = msg.getData().getString("result");
				System.out.println("res======mmmmm" + resultm);
				try {
					errorStr = JsonDealTool.getError(resultm, "error");

					if ("".equals(errorStr)) {
						setMoreAddress(resultm);

					} else {
						String errors = JsonDealTool.getOnedata(resultm, "message");
						Toast.makeText(AddressShowActivity.this, errors,
								Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;

			case 101:
				mPullLayout.onHeaderRefreshComplete();
				Toast.makeText(AddressShowActivity.this, "请检查您的网络连接", Toast.LENGTH_SHORT)
						.show();
				break;
			case 302:
				result = msg.getData().getString("result");
				System.out.println("res==========common" + result);
				try {
					String count = JsonDealTool.getOnedata(result, "count");
					// A count of "0" shows the placeholder, hides the common list and empties
					// listCommon; any other count is parsed by setComAddress.
					if ("0".equals(count)) {
						llNo.setVisibility(View.VISIBLE);
						lvCommon.setVisibility(View.GONE);
						listCommon.clear();
					} else {
						setComAddress(result);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;
			case 300:
				result = msg.getData().getString("result");
				System.out.println("searchAddress++++===" + result);
				try {
					// The Solr reply nests hits under response.docs, and each doc's id,
					// coordinates, county, state_name and company_name are copied. A missing key
					// makes get throw JSONException, which ends the loop.
					JSONObject jsonObject = new JSONObject(msg.getData().getString("result"));
					JSONObject jsonObject1 = (JSONObject)jsonObject.get("response");
					JSONArray json = (JSONArray) jsonObject1.get("docs");
					
					list.clear();
					
					for (int i = 0; i < json.length(); i++) {
						JSONObject item = json.optJSONObject(i);
						SearchAddress searchAddr=new SearchAddress();
						
						searchAddr.id = item.get("id").toString();
						searchAddr.latitude = item.get("latitude").toString();
						searchAddr.longitude = item.get("longitude").toString();
						searchAddr.county = item.get("county")+"";
						searchAddr.state_name = item.get("state_name")+"";
						searchAddr.company_name = item.get("company_name")+"";
						
						
						list.add(searchAddr);
					}
					
					
					// A fresh adapter and click listener are attached on every search reply, so
					// click positions index the current list.
					adapter1 = new SearchAddressAdapter(AddressShowActivity.this, list);
					adapter1.notifyDataSetChanged();
					complete.setAdapter(adapter1);
					complete.setVisibility(View.VISIBLE);
					
					complete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							complete.setVisibility(View.GONE);
							// Suggestion picks return result code 1004 under the keys addresId and
							// searchAddress rather than addrId and address. Their text omits the
							// address line.
							intent.putExtra("addresId", list.get(position).id);
							intent.putExtra("searchAddress", list.get(position).state_name + list.get(position).county + list.get(position).company_name);
							intent.putExtra("longitude", list.get(position).longitude);
							intent.putExtra("latitude", list.get(position).latitude);
							setResult(1004, intent);
							finish();
						}
					});
					
					
					
				}
				catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 301:
				Toast.makeText(AddressShowActivity.this, "请检查您的网络连接", Toast.LENGTH_SHORT)
				.show();
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// 统计页面
		MobclickAgent.onPageStart("SplashScreen");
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
		// The loading dialog is hidden before teardown so it does not stay up after the activity
		// is destroyed.
		if (loadDialog != null) {
			loadDialog.hide();
		}
		super.onDestroy();
		
	}
}
