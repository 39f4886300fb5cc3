/*
 * Shows the user's saved addresses and lets the user add more. `onCreate` sends a GET request for
 * the address collection. `handler` reads "count" and "items" from the reply and binds them to the
 * list view through a new `AddressAdapter`. The add button opens `AddComActivity` for a result;
 * the returned address arrives either as a `StartingAddressListInfo` (result 1001) or as a
 * `SearchAddress` (result 1002), which is converted. It is appended only if its id is not already
 * present. The `list` field is the single backing collection for both paths: `setAdd_address`
 * clears and refills it, and `onActivityResult` appends to it.
 */
package com.alvizo.abt.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alvizo.abt.R;
import com.alvizo.abt.adapters.AddressAdapter;
import com.alvizo.abt.beans.CountryListInfo;
import com.alvizo.abt.beans.SearchAddress;
import com.alvizo.abt.beans.StartingAddressListInfo;
import com.alvizo.abt.threads.getDateThread;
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

public class CommonAddressActivity extends Activity {
	@ViewInject(R.id.auto_list)
	private ListView lv_address;
	@ViewInject(R.id.ll_back)
	private LinearLayout ll_back;
	@ViewInject(R.id.add_address)
	private RelativeLayout add_address;
	/**
	 * This is the adapter's backing data: replaced wholesale on each load and appended to when an
	 * address returns from `AddComActivity`.
	 */
	List<StartingAddressListInfo> list = new ArrayList<StartingAddressListInfo>();

	AddressAdapter adapter;
	LoadDialogDao dialog;
	String addressId;
	List<SearchAddress> list1=new ArrayList<SearchAddress>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_address);
		ViewUtils.inject(this);
		netReq();
	}
   @Override
protected void onStart() {
	   super.onStart();
	 
	}
	@OnClick(R.id.ll_back)
	public void back(View view) {
		this.finish();
	}

	@OnClick(R.id.add_address)
	public void addClick(View view) {
		Intent intent = new Intent();
		intent.setClass(this, AddComActivity.class);
		// Request code 1000 is matched in `onActivityResult` together with result code 1001 or
		// 1002.
		startActivityForResult(intent, 1000);

		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result 1001 carries a "list" extra of `StartingAddressListInfo`, and only its first
		// entry is used, so the extra must hold at least one element.
		if (requestCode == 1000 && resultCode==1001  ) {
			// 如果返回的请求码和启动时的相同则进行处理
			List<StartingAddressListInfo> list = (List<StartingAddressListInfo>) data
					.getSerializableExtra("list");
			Boolean isFalse=true;
			StartingAddressListInfo startingInfo = list.get(0);
			// This is a linear duplicate check by id: with ids A and B already shown, a returned B
			// sets `isFalse` to false and nothing is added.
			for(int i=0;i<this.list.size();i++){
				if(list.get(0).getId().equals(this.list.get(i).getId())){
					isFalse=false;
					break;
				}
			}
			
			if(isFalse){
				this.list.add(startingInfo);
				// Rather than notifying the existing adapter, a new adapter is built over the
				// updated list.
				adapter = new AddressAdapter(this, this.list);
				lv_address.setAdapter(adapter);
			}
			return;
		}
		if (requestCode == 1000 && resultCode==1002  ) {
			// 如果返回的请求码和启动时的相同则进行处理
			List<SearchAddress> list = (List<SearchAddress>) data
					.getSerializableExtra("list1");
			
			// Result 1002 carries a "list1" extra of `SearchAddress`; as with 1001, only its first
			// entry is read.
			SearchAddress searchAddress=list.get(0);
			Boolean isFalse=true;
			for(int i=0;i<this.list.size();i++){
				if(list.get(0).id.equals(this.list.get(i).getId())){
					isFalse=false;
					break;
				}
			}
			if(isFalse){
				// `list2` is the same object as `this.list`, so the append below also updates the
				// field that later reloads clear.
				List<StartingAddressListInfo> list2=this.list;
				if(list2==null){
					list2=new ArrayList<StartingAddressListInfo>();
				}
		
				StartingAddressListInfo startingAddress=new StartingAddressListInfo();
				startingAddress.setId(searchAddress.id);
				startingAddress.setCounty(searchAddress.county);
				CountryListInfo countryListInfo=new CountryListInfo();
				countryListInfo.setName(searchAddress.state_name);
				startingAddress.setState(countryListInfo);
				startingAddress.setCompanyName(searchAddress.company_name);
				startingAddress.setAddressLine1("");
				list2.add(startingAddress);
				adapter = new AddressAdapter(this, list2);
				lv_address.setAdapter(adapter);
			}
			
			
		 return;
		}
	}
	public void netReq() {
		String Url = "https://app.example/customer/api/v1/accounts/promulgator/"
				+ Preference.GetPreference(getApplicationContext(), "id")
				+ "/addresses";
		dialog = new LoadDialogDao(this, "加载中...");
		// Same 200/201 success and failure codes that `handler` below dispatches on.
		getDateThread getData = new getDateThread(this, handler, dialog, 200,
				201);
		RequestParams params = new RequestParams();
		params.addHeader("Authorization",
				"promulgatorToken "
						+ Preference.GetPreference(getApplicationContext(),
								"token"));
		getData.doGetH(Url, params, null);
	}

	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 200:
				Bundle bundle = msg.getData();
				String res = bundle.getString("result");
				System.out.println("res==========common" + res);
				try {
					// 取出地址的数量
					String count = JsonDealTool.getOnedata(res, "count");
					// A count of "0" skips parsing "items" and binds the current list as is; the
					// `return` exits `handleMessage` before `break`.
					if ("0".equals(count)) {
						adapter = new AddressAdapter(CommonAddressActivity.this,list);
						lv_address.setAdapter(adapter);
						
						return;
					}
					setAdd_address(res);
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 201:
				Toast.makeText(CommonAddressActivity.this,
						"获取地址信息失败，请检查您的网络连接", Toast.LENGTH_SHORT).show();
				break;
			}
		};

	};

	public void setAdd_address(String res) throws JSONException {
		// If "items" cannot be split as an array, the whole "items" value is treated as a single
		// address entry.
		String[] addressList = null;
		try {
			// 取出所有的地址的列表
			addressList = JsonDealTool.getArray(JsonDealTool.getOnedata(res,
					"items"));
		} catch (JSONException e) {
			addressList = new String[] { JsonDealTool.getOnedata(res, "items") };
			e.printStackTrace();
		}

		// Clearing first makes a reload replace the shown addresses instead of duplicating them.
		list.clear();
		for (int i = 0; i < addressList.length; i++) {
			// 循环绑定每一个地址
			String add_s = addressList[i];
			// Each element's JSON text is mapped to a `StartingAddressListInfo` by `json2Bean`.
			StartingAddressListInfo add_m = JsonDealTool.json2Bean(add_s,
					StartingAddressListInfo.class);

			list.add(add_m);
		}
		System.out.println("list=======common" + list.size());
		adapter = new AddressAdapter(this, list);
		lv_address.setAdapter(adapter);
	}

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
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// `dialog` is assigned in `netReq`, which `onCreate` calls, so it is normally set by this
		// point.
		if (dialog != null) {
			dialog.hide();
		}
	}
}
