package com.alvizo.abt.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvizo.abt.R;
import com.alvizo.abt.beans.CheckUser;

import java.util.List;

/**
 * Lists the drivers the search found: name, phone and plate number.
 */
public class PayMoneyAdapter extends BaseAdapter {
	Context context;
	List<CheckUser> list;

	public PayMoneyAdapter(Context context, List<CheckUser> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout ll;
		if (convertView == null) {
			ll = (LinearLayout) View.inflate(context, R.layout.item_pay_money_driver, null);
		} else {
			ll = (LinearLayout) convertView;
		}
		TextView tvName = (TextView) ll.findViewById(R.id.tv_paymoney_name);
		TextView tvPhone = (TextView) ll.findViewById(R.id.tv_paymoney_phone);
		TextView tvPlate = (TextView) ll.findViewById(R.id.tv_paymoney_plate);
		tvName.setText(list.get(position).realname);
		tvPhone.setText(list.get(position).cellphone);
		tvPlate.setText(list.get(position).plate_number);
		return ll;
	}
}
