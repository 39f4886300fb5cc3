/*
 * Binds payment-record items to list rows by inflating payrecords_item only when no row is
 * recycled and caching its TextViews in a ViewHolder kept as the row's tag. Each bind reads the
 * item at the position, fills in the order number, the date and three party labels, and then sets
 * the amount fields. Which amounts appear depends on which of total and online-paid money are
 * present. The remaining balance is only computed when both are present. The pay-type code is
 * mapped to a label last.
 */
package com.alvizo.abt.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvizo.abt.R;
import com.alvizo.abt.beans.PayRecordsListInfo;

import java.math.BigDecimal;
import java.util.ArrayList;

public class PayRecordsAdapter extends BasicAdapter<PayRecordsListInfo> {

	public PayRecordsAdapter(ArrayList<PayRecordsListInfo> list, Context context) {
		super(list, context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A null convertView means there is no row to recycle, so the layout is inflated and its
		// nine TextViews are looked up once. The holder is saved as the tag so later binds can
		// skip findViewById.
		ViewHolder holder = null;
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.payrecords_item, null);
			holder = new ViewHolder();
			
			holder.tvFabuzhe = (TextView) convertView.findViewById(R.id.tv_fabuzhe);
			holder.orderId1 = (TextView) convertView.findViewById(R.id.orderId1);
			holder.date = (TextView) convertView.findViewById(R.id.date);
			holder.fukuan = (TextView) convertView.findViewById(R.id.fukuan);
			holder.shoukuan = (TextView) convertView.findViewById(R.id.shoukuan);
			holder.total = (TextView) convertView.findViewById(R.id.total);
			holder.pay1 = (TextView) convertView.findViewById(R.id.pay1);
			holder.pay3 = (TextView) convertView.findViewById(R.id.pay3);
			holder.tvPayType = (TextView) convertView.findViewById(R.id.tv_paytype);
			
			convertView.setTag(holder);
		}else{
			// A recycled row already carries its holder, and each field is blanked before the new
			// position's values are written.
			holder = (ViewHolder) convertView.getTag();
			
			holder.tvFabuzhe.setText("");
			holder.orderId1.setText("");
			holder.date.setText("");
			holder.fukuan.setText("");
			holder.shoukuan.setText("");
			holder.total.setText("");
			holder.pay1.setText("");
			holder.pay3.setText("");
			holder.tvPayType.setText("");
		}
		
		PayRecordsListInfo payRecordsListInfo = products.get(position);
		holder.orderId1.setText(payRecordsListInfo.getOrderNumber());
		holder.date.setText(payRecordsListInfo.getDateCreated());
		// Each party label is a name followed by a bracketed second value: the company for the two
		// promulgator fields and the plate number for the customer.
		holder.tvFabuzhe.setText(payRecordsListInfo.getPromulgator().getRealName()+" ("+payRecordsListInfo.getPromulgator().getCompany()+")");
		holder.fukuan.setText(payRecordsListInfo.getPayPromulgator().getRealName()+" ("+payRecordsListInfo.getPayPromulgator().getCompany()+")");
		holder.shoukuan.setText(payRecordsListInfo.getCustomer().getRealName()+" ("+payRecordsListInfo.getCustomer().getPlateNumber()+")");
		// There are four cases on which of total and online money are null, and any missing value
		// shows the unknown text.
		if (payRecordsListInfo.getTotal() == null && payRecordsListInfo.getPayTuoTuoMoney() == null) {
			holder.total.setText("未知");
			holder.pay1.setText("未知");
			holder.pay3.setText("未知");
		} else if (payRecordsListInfo.getTotal() == null) {
			holder.total.setText("未知");
			holder.pay1.setText("线上支付："+payRecordsListInfo.getPayTuoTuoMoney()+"元");
			holder.pay3.setText("未知");
		} else if (payRecordsListInfo.getPayTuoTuoMoney() == null) {
			holder.total.setText(payRecordsListInfo.getTotal().amount+"元");
			holder.pay1.setText("未知");
			holder.pay3.setText("未知");
		} else {
			// Both strings are parsed as doubles, so a non-numeric value throws
			// NumberFormatException here.
			double money = Double.parseDouble(payRecordsListInfo.getTotal().amount);
			double minPayMoney = Double.parseDouble(payRecordsListInfo.getPayTuoTuoMoney());
			holder.total.setText(payRecordsListInfo.getTotal().amount+"元");								//总计
			holder.pay1.setText("线上支付："+payRecordsListInfo.getPayTuoTuoMoney()+"元");							//线上已支付
			// BigDecimal.valueOf goes through Double.toString, so a total of "100" and an online
			// payment of "30" print as "70.0元", while "100.5" and "30" print as "70.5元".
			holder.pay3.setText(BigDecimal.valueOf(money).subtract(BigDecimal.valueOf(minPayMoney)).toPlainString()+"元");										//剩余应结
		}
		
		// A null, empty or literal "null" pay type shows the label with no value. "1" and "3" each
		// get their own label, and every other code falls to the bank-card label.
		if (payRecordsListInfo.getPayType()!=null&&!"".equals(payRecordsListInfo.getPayType())&&!"null".equals(payRecordsListInfo.getPayType())) {
			if ("1".equals(payRecordsListInfo.getPayType())) {
				holder.tvPayType.setText("支付类型：账号支付");
			} else if ("3".equals(payRecordsListInfo.getPayType())) {
				holder.tvPayType.setText("支付类型：微信支付");
			} else {
				holder.tvPayType.setText("支付类型：银行卡支付");
			}
		} else {
			holder.tvPayType.setText("支付类型：");
		}
		
		return convertView;
	}

	/**
	 * Holds the row's TextViews so findViewById runs only when a row is first inflated.
	 */
	class ViewHolder {

		TextView orderId1, date, fukuan, shoukuan, total, pay1, pay3;
		TextView tvPayType, tvFabuzhe;
	}
}
