/*
 * Shows one freight cargo order, either from a list passed in the intent or loaded from the server
 * by cargo id. onCreate reads "cargoId". If it is blank, it renders the intent's list through
 * initInfo. Otherwise getInternetInfo starts a GET through getDateThread, which reports back to
 * handler with what 200 (body) or 201 (failure). On success setIntertInfo parses the body, appends
 * it to list, and either hands off to ShipOrderDetailsActivity or renders. Click handlers and
 * initInfo read only list.get(0), so they need the list to be filled first.
 */
package com.alvizo.abt.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alvizo.abt.R;
import com.alvizo.abt.beans.TransListInfo;
import com.alvizo.abt.threads.getDateThread;
import com.alvizo.abt.tools.JsonDealTool;
import com.alvizo.abt.tools.LoadDialogDao;
import com.alvizo.abt.tools.Preference;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 货运单详情
 *
 */
public class ShipOrderDetails1Activity extends Activity implements View.OnClickListener {
    private LinearLayout ll_back,llRepoint;
	private	TextView jieDan,pdate,source,sDetails,destination,
	 destinationSep,date1,goods_type,
	 trucks,price,tel,pay;
    /**
     * Clicking these rows opens the payoff and accepted-driver screens; both rows are disabled
     * when loading fails.
     */
    private RelativeLayout driver,order;
	/**
	 * The annotated views are filled only by ViewUtils.inject in onCreate, not by initObj.
	 */
	@ViewInject(R.id.realName_SOD1)
	private TextView realName_SOD1;
	@ViewInject(R.id.tv_xhphone)TextView tvXhphone;
	@ViewInject(R.id.tv_beizhu)TextView tvBeizhu;
	/**
	 * A non-blank value selects the network path; the same id is forwarded when handing off to
	 * ShipOrderDetailsActivity.
	 */
	String cargoId="";
	/**
	 * Only element 0 is ever read. It comes either from the intent's serialized list or from the
	 * single bean appended by setIntertInfo.
	 */
	List<TransListInfo>list=new ArrayList();
    /**
     * Created only on the network path, so it stays null when the intent list is used; onDestroy
     * checks for that.
     */
    LoadDialogDao dial;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ship_order_details1);
		// Injection must run before initInfo, which writes to the injected realName,
		// unloading-phone and remark views.
		ViewUtils.inject(this);
		cargoId=getIntent().getStringExtra("cargoId");
		initObj();
		// The literal-first equals calls accept null, so a missing extra reaches the final null
		// check without throwing; the literal "null" is also treated as absent.
		if("".equals(cargoId)||"null".equals(cargoId)||cargoId==null){
			list=(List)getIntent().getSerializableExtra("list");
			initInfo();

		}else{
             getInternetInfo();


		}
		System.out.println("listsize==="+list);
		System.out.println("cargoidddd="+cargoId);

	}

	/**
	 * 初始化控件
	 */
	public void initObj(){
		 ll_back = (LinearLayout) findViewById(R.id.ll_back);
		llRepoint = (LinearLayout) findViewById(R.id.ll_repoint);
		 jieDan = (TextView) findViewById(R.id.tv_jiedan);
         pdate = (TextView) findViewById(R.id.tv_pdate);
         source = (TextView) findViewById(R.id.tv_source);
         sDetails = (TextView) findViewById(R.id.tv_sdetails);
         destination = (TextView) findViewById(R.id.tv_desnity);//目的地
         destinationSep = (TextView) findViewById(R.id.tv_ddetails);
         date1 = (TextView) findViewById(R.id.tv_date);
         goods_type = (TextView) findViewById(R.id.goods_type);
         trucks = (TextView) findViewById(R.id.tv_trucks);
         price = (TextView) findViewById(R.id.price);
         tel = (TextView) findViewById(R.id.tel);
         pay = (TextView) findViewById(R.id.pay);
		driver= (RelativeLayout) findViewById(R.id.driver);
		order=(RelativeLayout) findViewById(R.id.order);

		ll_back.setOnClickListener(this);
		llRepoint.setOnClickListener(this);
		driver.setOnClickListener(this);
		order.setOnClickListener(this);

	}

	/**
	 * 加载控件数据
	 */

	public void initInfo(){

		// The reassign row shows only for release type "2" when the truck count differs from the
		// ordered quantity. The comparison is by string: "5" vs "3" shows it, "5" vs "5" hides it.
		if("2".equals(list.get(0).getReleaseType())){
			if(list.get(0).getCarNumber().equals(list.get(0).getOrderQuantity())){
				llRepoint.setVisibility(View.GONE);
			}else{
				llRepoint.setVisibility(View.VISIBLE);
			}

		}else{
			llRepoint.setVisibility(View.GONE);
		}
		pdate.setText("发布日期：" + list.get(0).getCreateDate());
		source.setText("出发地：" + list.get(0).getStartingAddress().getState().getName()
				+list.get(0).getStartingAddress().getCounty()
				+list.get(0).getStartingAddress().getAddressLine1());
		sDetails.setText("具体地址：" + list.get(0).getStartingAddress().getCompanyName());
		destination.setText("目的地：" + list.get(0).getDestinationAddress().getState().getName()
				+list.get(0).getDestinationAddress().getCounty()
				+list.get(0).getDestinationAddress().getAddressLine1());
		destinationSep.setText("具体地址：" + list.get(0).getDestinationAddress().getCompanyName());
		date1.setText("发货日期：" + list.get(0).getDeliverDate());
		goods_type.setText("货物类型：煤");//默认煤
		trucks.setText("需要车辆：" + list.get(0).getCarNumber());
		price.setText("运费：" + list.get(0).getUnit() + "元");
		// A missing promulgator throws here; the catch falls back to the bare label.
		try {
			realName_SOD1.setText("发布者：" + list.get(0).getPromulgator().getRealName());
		} catch (NullPointerException e) {
			realName_SOD1.setText("发布者：");
		}
		tel.setText("发布者电话：" + list.get(0).getContactPhone());
		// A phone that is empty, the text "null" or null shows only the label; remarks below
		// follow the same rule.
		if(!"".equals(list.get(0).getXhPhone())&&!"null".equals(list.get(0).getXhPhone())&&list.get(0).getXhPhone()!=null){
			tvXhphone.setText("卸货电话：" + list.get(0).getXhPhone());
		}else{
			tvXhphone.setText("卸货电话：");
		}
		if(!"".equals(list.get(0).getRemarks())&&!"null".equals(list.get(0).getRemarks())&&list.get(0).getRemarks()!=null){
			tvBeizhu.setText("备注：" + list.get(0).getRemarks());
		}else{
			tvBeizhu.setText("备注：");
		}

	}
	/**
	 * 网络获取运单数据
	 */

	public void getInternetInfo(){
        // The id is URL-encoded so it stays a single path segment.
        String url = "https://api.example/customer/api/v1/cargos/"+Uri.encode(cargoId);

		dial = new LoadDialogDao(ShipOrderDetails1Activity.this, "加载中...");
		RequestParams params=new RequestParams();
		// The server expects the stored token prefixed with "promulgatorToken ".
		params.addHeader("Authorization", "promulgatorToken "
				+ Preference.GetPreference(getApplicationContext(), "token"));
		// 200 and 201 are the success and failure codes the handler switches on.
		getDateThread getdate=new getDateThread(ShipOrderDetails1Activity.this,handler, dial, 200, 201);
		getdate.doGetH(url, params,null);

	}

	/**
	 * 处理获取的返回数据
	 */
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case 200:
				// The response body travels in the message bundle under "result".
				String str=msg.getData().getString("result");
				System.out.println("result================"+str);
				try {
					// An empty result means the body has no error field and the order can be
					// parsed.
					String error=JsonDealTool.getError(str,"error");
					if(!"".equals(error)){
						// Error "-1009" shows a dialog saying the cargo was deleted and closes the
						// screen on confirm; any other error toasts the server's "message" text.
						if("-1009".equals(error)){
							Dialog dialog = new AlertDialog.Builder(ShipOrderDetails1Activity.this).setMessage("您已删除此条货运信息")
									.setPositiveButton("确定", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											ShipOrderDetails1Activity.this.finish();
										}
									}).create();
							dialog.show();
						}else{
							String error1=JsonDealTool.getError(str,"message");
							Toast.makeText(ShipOrderDetails1Activity.this, error1, Toast.LENGTH_SHORT).show();
						}

					}else{
						setIntertInfo(str);
					}
				} catch (JSONException e) {
					// An unparseable body is handled like a network failure: it shows the same
					// toast and disables the driver and order rows.
					e.printStackTrace();
					Toast.makeText(ShipOrderDetails1Activity.this, "请检查您的网络连接", Toast.LENGTH_SHORT).show();
					driver.setEnabled(false);
					order.setEnabled(false);
				}


				break;
				case 201:
					Toast.makeText(ShipOrderDetails1Activity.this, "请检查您的网络连接", Toast.LENGTH_SHORT).show();
					driver.setEnabled(false);
					order.setEnabled(false);
					break;
			}
		}
	};

	/**
	 * 加载网路数据到控件
	 */
	public void setIntertInfo(String str){
		// On the network path the list starts empty, so the appended bean becomes element 0.
		TransListInfo tran=JsonDealTool.json2Bean(str, TransListInfo.class);
		list.add(tran);
		// Status "0" is not shown here: the same cargoId is passed to ShipOrderDetailsActivity and
		// this screen finishes.
		if("0".equals(list.get(0).getStatus())){
			Intent i=new Intent(ShipOrderDetails1Activity.this,ShipOrderDetailsActivity.class);
			i.putExtra("cargoId",cargoId);
			startActivity(i);
			finish();
		}else{
			initInfo();
		}
	}


	@Override
	public void onClick(View v) {
		// Every branch except back reads list.get(0), so it needs data to have loaded.
		if(v.getId()==R.id.ll_back){
			finish();
		}else if(v.getId()==R.id.ll_repoint){
			Intent i=new Intent(ShipOrderDetails1Activity.this,DriversActivity.class);
			i.putExtra("cargoId",list.get(0).getCargoId());
			i.putExtra("latitude",list.get(0).getStartingAddress().getLatitude());
			i.putExtra("longitude",list.get(0).getStartingAddress().getLongitude());
			i.putExtra("startAddressId",list.get(0).getStartingAddress().getId());
			i.putExtra("destinationAddressId","");
			// Keeps the first ten characters, the date part of a yyyy-MM-dd style value; a shorter
			// string throws.
			i.putExtra("deliveryDate",list.get(0).getDeliverDate().substring(0,10));
			// The remaining trucks are sent as "carNumber", for example 5 needed − 3 ordered =
			// "2". Non-numeric counts throw NumberFormatException.
			int num1=Integer.parseInt(list.get(0).getCarNumber());
			int num2=Integer.parseInt(list.get(0).getOrderQuantity());
			int num3=num1-num2;
			String num=String.valueOf(num3);
			i.putExtra("carNumber",num);

			i.putExtra("unit","");
			i.putExtra("contactPhone","");
			startActivity(i);
		}else if(v.getId()==R.id.driver){
             Intent i=new Intent(ShipOrderDetails1Activity.this,PayoffInfoActivity.class);
			i.putExtra("cargoid",list.get(0).getCargoId());
			i.putExtra("cargoNum",list.get(0).getCargoNum());
			startActivity(i);
		}else if(v.getId()==R.id.order){
             Intent i=new Intent(ShipOrderDetails1Activity.this,RecOrderDriverActivity.class);
			i.putExtra("cargoId",list.get(0).getCargoId());
			i.putExtra("cargoNum",list.get(0).getCargoNum());
			startActivity(i);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Hides the loading dialog if the network path created one.
		if(dial != null){
            dial.hide();
        }
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ShipOrderDetails1Activity");
		MobclickAgent.onPause(this);
		XGPushManager.onActivityStarted(this);
		XGPushManager.onActivityStoped(this);

	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ShipOrderDetails1Activity");
		MobclickAgent.onResume(this);
		// The result is non-null only when the screen was opened from a push notification click;
		// its custom content is JSON.
		XGPushClickedResult click=XGPushManager.onActivityStarted(this);
		if(click!=null){
			String content=click.getCustomContent();
			if(content != null && content.length() != 0){
				try {
					JSONObject json=new JSONObject(content);
					Log.d("TPush", "key-value:"+json);
					// getString throws if "type" or "cargoId" is missing, and the catch only logs.
					// optString gives "" for a missing count.
					String type=json.getString("type");
					String cid=json.getString("cargoId");
					String	count=json.optString("count");
					// Type "1" opens this screen for the pushed cargo. Type "2" does the same
					// unless the count is "0" or empty, in which case it opens
					// ShipOrderDetailsActivity; any other type toasts a failure.
					if("1".equals(type)){
						Intent i=new Intent(ShipOrderDetails1Activity.this,ShipOrderDetails1Activity.class);
						i.putExtra("cargoId", cid);
						startActivity(i);
					}else if("2".equals(type)){
						if(!"0".equals(count)&&!"".equals(count)){
							Intent i=new Intent(ShipOrderDetails1Activity.this,ShipOrderDetails1Activity.class);
							i.putExtra("cargoId", cid);
							startActivity(i);
						}else{
							Intent i=new Intent(ShipOrderDetails1Activity.this,ShipOrderDetailsActivity.class);
							i.putExtra("cargoId", cid);
							startActivity(i);
						}
					}else{
						Toast.makeText(getApplicationContext(), "打开页面失败", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
