/*
 * Lets the user find a customer by typing, then shows that customer's arrears. Each edit in the
 * input field sends a search with the text as the query, and the handler fills the suggestion list
 * from the reply (what 300 or 301). Picking a suggestion stores the customer id in the static
 * customerId, fills the field and calls getMoney, whose reply (what 200 or 201) sets the arrears
 * text. Both requests report back to the one handler field, so the message codes are what keep the
 * two flows apart.
 */
package com.alvizo.abt.activitys;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alvizo.abt.R;
import com.alvizo.abt.adapters.PayMoneyAdapter;
import com.alvizo.abt.beans.CheckUser;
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

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayMoneyActivity extends Activity {
	
	@ViewInject(R.id.input_edit)EditText check;
	@ViewInject(R.id.qiankuan1)TextView qiankuan1;
	@ViewInject(R.id.ll_back)LinearLayout back;
	@ViewInject(R.id.auto_list)ListView auto_list ;
	@ViewInject(R.id.clear1)LinearLayout clear1 ;
	PayMoneyAdapter adapter;
	List<CheckUser> list = new ArrayList<>();
	/**
	 * Static, so the last picked id outlives this activity instance; getMoney sends no request
	 * while it is the empty string.
	 */
	public static String customerId="";
	LoadDialogDao dial;
	TextWatcher textWatcher;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 getWindow().peekDecorView();
		setContentView(R.layout.activity_pay_money);
		ViewUtils.inject(this);
		initView();
	}
	
	/**
	 * Clearing the text fires the watcher, but with empty text it starts no search; the arrears
	 * line is hidden because it no longer matches the field.
	 */
	@OnClick(R.id.clear1)
	public void setClear1(View v){
		check.setText("");
		qiankuan1.setVisibility(View.GONE);
	}
	@Override
	protected void onStart() {
		super.onStart();
		
	}
	
	public void initView(){
		textWatcher = new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				// Only non-empty text starts a search, and each keystroke sends its own request;
				// every search reply replaces the list, so the list shows whichever reply arrived
				// last.
				if(!TextUtils.isEmpty(check.getText().toString())){
					try {
						auto_list.setVisibility(View.VISIBLE);
						qiankuan1.setVisibility(View.GONE);
						getUser_2();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					
				}
				if("".equals(check.getText().toString())){
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		};
		check.addTextChangedListener(textWatcher);
		check.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Removing before adding keeps the watcher registered only once; a suggestion pick
				// removes it, so tapping the field is what turns searching back on.
				check.removeTextChangedListener(textWatcher);
				check.addTextChangedListener(textWatcher);
			}
		});
		auto_list.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				auto_list.setVisibility(View.GONE);
				// The watcher is detached first so that the setText below does not start a new
				// search for the combined text.
				check.removeTextChangedListener(textWatcher);
				// The three values are joined with no separator, e.g. realname R, cellphone C and
				// plate_number P give RCP.
				check.setText(list.get(position).realname+list.get(position).cellphone+list.get(position).plate_number);
				customerId=list.get(position).id.toString();
				
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
		           if (imm != null) {  
		                    imm.hideSoftInputFromWindow(check.getWindowToken(), 0);  
		                  //这行代码，是关闭键盘的 
		            }

				 try {
					getMoney();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				qiankuan1.setVisibility(View.VISIBLE);
			}	
		});
	}
	/**
	 * Sends customerId as multipart part pk, with the saved token in the Authorization header; the
	 * loading dialog is kept in dial so onDestroy can hide it. The reply arrives as what 200 on
	 * success or 201 on failure.
	 */
	public void getMoney() throws UnsupportedEncodingException{
		String url = "https://app.example/customer/api/v1/accounts/queryArrears";
		dial = new LoadDialogDao(this, "加载中...");
		getDateThread thread = new getDateThread(this, handler, dial, 200, 201);
		RequestParams params = new RequestParams();
		MultipartEntity entity = new MultipartEntity();
		String token = Preference.GetPreference(getApplicationContext(), "token");
		params.addHeader("Authorization", "promulgatorToken "+token);
		if(!"".equals(customerId)){
			entity.addPart("pk", new StringBody(customerId));
			params.setBodyEntity(entity);
			thread.doPost(url, params, null);
		}
	}
	
	/**
	 * Sends the trimmed field text as q; rows limits the reply to 20 documents, and wt=json makes
	 * it JSON, which case 300 parses. Unlike the thread in getMoney, getDateThreadNodial is given
	 * no dialog.
	 */
	public void getUser_2() throws UnsupportedEncodingException{
		String Url="https://app.example/solr/customer/select";
		new LoadDialogDao(this, "加载中...");
		getDateThreadNodial thread = new getDateThreadNodial(this, handler, 300, 301);
		
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("q", check.getText().toString().trim());
		params.addQueryStringParameter("rows", "20");
		params.addQueryStringParameter("wt", "json");
		params.addQueryStringParameter("indent", "true");
		thread.doGetH(Url, params, null);
	}
	
	@OnClick(R.id.ll_back)
	public void back(View v){
		finish();
	}
	
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Arrears reply: an empty result shows a message that this person has no arrears data;
			// otherwise the value field is shown after the arrears label.
			case 200:
				String result = msg.getData().getString("result");
				System.out.println("result============"+result);
				try {
					if(!"".equals(result)){
						String  value = JsonDealTool.getOnedata(result, "value");
						qiankuan1.setText("您当前欠款为："+value);
					}else{
						qiankuan1.setText("当前没该人的欠款信息");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 201:
				Toast.makeText(PayMoneyActivity.this, "请检查您的网络连接", Toast.LENGTH_SHORT).show();
				break;
			// Search reply: the array under response.docs is turned into CheckUser rows. get
			// throws JSONException when id, realname, cellphone or plate_number is absent, and
			// that ends the loop before a new adapter is set.
			case 300:
				String result1 = msg.getData().getString("result");
				System.out.println("searchAddress++++==="+result1);
					try {
						JSONObject js1 = new JSONObject(msg.getData().getString("result"));
						JSONObject response = (JSONObject)js1.get("response");
						JSONArray jsonArray2 = (JSONArray)response.get("docs");
						auto_list.setVisibility(View.VISIBLE);
						// Cleared before refilling so each reply replaces the suggestions rather
						// than adding to them; item clicks index this same list.
						list.clear();
						for(int i=0;i<jsonArray2.length();i++){
							JSONObject jsonObject2 = jsonArray2.optJSONObject(i);
							CheckUser user = new CheckUser();
							user.id = jsonObject2.get("id").toString();
							user.realname = jsonObject2.get("realname").toString();
							user.cellphone= jsonObject2.get("cellphone").toString();
							user.plate_number = jsonObject2.get("plate_number").toString();
							list.add(user);
						}
						adapter = new PayMoneyAdapter(PayMoneyActivity.this, list);
						adapter.notifyDataSetChanged();
						auto_list.setAdapter(adapter);
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case 301:
					Toast.makeText(PayMoneyActivity.this, "请检查您的网络连接", Toast.LENGTH_SHORT).show();
					break;
			default:
				break;
			}
		}
	};
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (dial != null) {
			dial.hide();
		}
		
	}
}
