/*
 * Shows the details of one past cargo order, taken from the first element of a serialized
 * TransListInfo list passed as the "list" intent extra. onCreate fills each labeled TextView from
 * that element and keeps its cargo id. setRlOrder forwards that id to PayoffInfoActivity. The
 * goods type is always the same fixed text, whatever the order holds.
 */
package com.alvizo.abt.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvizo.abt.R;
import com.alvizo.abt.beans.TransListInfo;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class HistoryOrderInfoActivity extends Activity {
	@ViewInject(R.id.tv_ordernum)
	private TextView tvOrderNum;// 订单号
	// 导入控件,用来显示并显示详细信息
	@ViewInject(R.id.tv_source)
	private TextView source;// 出发地
	@ViewInject(R.id.goods_type)
	private TextView goods_type;// 货物类型
	@ViewInject(R.id.tv_sdetails)
	private TextView sDetails;// 出发地具体信息
	@ViewInject(R.id.tv_desnity)
	private TextView destination;// 目的地
	@ViewInject(R.id.tv_ddetails)
	private TextView destinationSep;// 目的地具体信息
	@ViewInject(R.id.tv_date)
	private TextView date;// 出发时间
	@ViewInject(R.id.tv_trucks)
	private TextView truncks;// 要求车辆
	@ViewInject(R.id.price)
	private TextView price;// 运费
	@ViewInject(R.id.tel)
	private TextView phone;// 联系电话
	@ViewInject(R.id.tv_beizhu)
	private TextView tvBeizhu;// 备注
	@ViewInject(R.id.tv_xhphone)
	private TextView tvXhphone;// 卸货联系方式
	@ViewInject(R.id.realName_HOI)
	private TextView realName_HOI;

	@ViewInject(R.id.rl_order)
	RelativeLayout rlOrder;

	@ViewInject(R.id.cancel)
	private Button cancel;// 取消

	@ViewInject(R.id.ll_back)
	private LinearLayout ll_back;
	List<TransListInfo> list;
	/**
	 * Set in onCreate and read only by setRlOrder.
	 */
	String cargoId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history_order_info);
		// 加载控件
		ViewUtils.inject(this);
		Intent intent = getIntent();
		// Unchecked cast of the extra. A missing or empty list makes list.get(0) throw, so the
		// caller must pass at least one element.
		list = (List<TransListInfo>) getIntent().getSerializableExtra("list");
		cargoId = list.get(0).getCargoId();
		System.out.print("cargoId===" + cargoId);
		// 订单号
		tvOrderNum.setText("货单号：" + list.get(0).getCargoNum());

		// 出发地
		source.setText("出发地："
				+ list.get(0).getStartingAddress().getState().getName()
				+ list.get(0).getStartingAddress().getCounty()
				+ list.get(0).getStartingAddress().getAddressLine1());
		sDetails.setText("具体地址："
				+ list.get(0).getStartingAddress().getCompanyName());

		// 目的地
		destination.setText("目的地："
				+ list.get(0).getDestinationAddress().getState().getName()
				+ list.get(0).getDestinationAddress().getCounty()
				+ list.get(0).getDestinationAddress().getAddressLine1());
		destinationSep.setText("具体地址："
				+ list.get(0).getDestinationAddress().getCompanyName());

		// 出发时间
		date.setText("发货日期：" + list.get(0).getDeliverDate());
		// 货物类型
		goods_type.setText("货物类型：煤");
		// 要求车辆
		truncks.setText("需要车辆：" + list.get(0).getCarNumber());
		// 运费
		price.setText("运费：" + list.get(0).getUnit() + "元");
		// 发布者联系电话
		phone.setText("发布者电话：" + list.get(0).getContactPhone());

		// An empty value, the literal text "null" and a real null are all treated as missing, and
		// only the label is shown.
		if("".equals(list.get(0).getXhPhone())||"null".equals(list.get(0).getXhPhone())||list.get(0).getXhPhone()==null){
			tvXhphone.setText("卸货电话：");
		}else{
			tvXhphone.setText("卸货电话：" + list.get(0).getXhPhone());
		}
		
		if("".equals(list.get(0).getRemarks())||"null".equals(list.get(0).getRemarks())||list.get(0).getRemarks()==null){
			tvBeizhu.setText("备注："); 
		}else{ 
			tvBeizhu.setText("备注："+list.get(0).getRemarks());
		}

		// A null promulgator, or a null reached inside the call, shows the label alone instead of
		// crashing.
		try {
			realName_HOI.setText("发布者："+list.get(0).getPromulgator().getRealName());
		} catch (NullPointerException e) {
			realName_HOI.setText("发布者："); 
		}
	}

	/**
	 * 返回
	 * 
	 * @param v
	 */
	@OnClick(R.id.ll_back)
	public void back(View v) {
		finish();
	}

	/**
	 * 查看结算信息
	 * 
	 * @param view
	 */
	@OnClick(R.id.rl_order)
	public void setRlOrder(View view) {
		Intent intent = new Intent(HistoryOrderInfoActivity.this,
				PayoffInfoActivity.class);
		// The id goes under the lowercase key "cargoid", not the field name.
		intent.putExtra("cargoid", cargoId);
		HistoryOrderInfoActivity.this.startActivity(intent);
	}

	/**
	 * 友盟
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// 友盟
		MobclickAgent.onPageStart("HistoryOrderInfoActivity"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	protected void onPause() {
		super.onPause();

		MobclickAgent.onPageEnd("HistoryOrderInfoActivity");
		MobclickAgent.onPause(this);
	}
}
