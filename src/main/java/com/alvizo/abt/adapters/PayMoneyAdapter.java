/*
 * Shows each CheckUser in the list as a row with realname, cellphone and plate_number read
 * straight from its fields, reusing a recycled row when one is passed in.
 */
package com.alvizo.abt.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvizo.abt.R;
import com.alvizo.abt.beans.CheckUser;

import java.util.List;

/**
 * Lists the drivers the search found: name, phone and plate number.
 */
public class PayMoneyAdapter extends BasicAdapter<CheckUser> {
	public PayMoneyAdapter(Context context, List<CheckUser> list) {
		super(list, context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout ll;
		if (convertView == null) {
			ll = (LinearLayout) View.inflate(context, R.layout.item_pay_money_driver, null);
		} else {
			ll = (LinearLayout) convertView;
		}
		// The lookups run on every call, recycled row or not, because this adapter keeps no view
		// holder.
		TextView tvName = (TextView) ll.findViewById(R.id.tv_paymoney_name);
		TextView tvPhone = (TextView) ll.findViewById(R.id.tv_paymoney_phone);
		TextView tvPlate = (TextView) ll.findViewById(R.id.tv_paymoney_plate);
		tvName.setText(products.get(position).realname);
		tvPhone.setText(products.get(position).cellphone);
		// Every field is set on each bind, so a reused row never keeps the previous driver's text.
		tvPlate.setText(products.get(position).plate_number);
		return ll;
	}
}
