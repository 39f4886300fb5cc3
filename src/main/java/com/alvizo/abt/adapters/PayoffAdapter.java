/*
 * Lists Pay items in payoff_info_item rows, showing the creation date, order number and total
 * paid. Tapping a row opens PayDetailsActivity with that item's id as the orderId extra. Count,
 * items and clicks all read the list passed to the constructor directly.
 */
package com.alvizo.abt.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvizo.abt.R;
import com.alvizo.abt.activitys.PayDetailsActivity;
import com.alvizo.abt.beans.Pay;

import java.util.List;

public class PayoffAdapter extends BaseAdapter {

	List<Pay> list;
	Context context;

	public PayoffAdapter(List<Pay> list, Context context) {
		super();
		this.list = list;
		this.context = context;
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
		// Ids are just positions, so they follow the list order rather than the items.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LinearLayout ll = null;
		// Rows are reused when convertView is given, but the child views are still looked up on
		// every bind.
		if (convertView == null) {
			ll = (LinearLayout) View.inflate(context,
					R.layout.payoff_info_item, null);
		} else {
			ll = (LinearLayout) convertView;
		}
		TextView date = (TextView) ll.findViewById(R.id.date);
		TextView orderId = (TextView) ll.findViewById(R.id.orderId);
		TextView money = (TextView) ll.findViewById(R.id.money);
		LinearLayout layout = (LinearLayout) ll.findViewById(R.id.pay_details);
		date.setText(list.get(position).dateCreated);
		orderId.setText("订单号："+list.get(position).orderNumber);
		// A null total shows the unknown text in place of an amount.
		money.setText("共支付："+(list.get(position).total == null ? "未知" : list.get(position).total.amount+"元"));
		// A new listener replaces the old one on each bind, so a recycled row opens the item it
		// was bound to last.
		ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, PayDetailsActivity.class);
				intent.putExtra("orderId", list.get(position).id);
				context.startActivity(intent);
			}
		});
		return ll;
	}
}
