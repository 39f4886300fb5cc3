/*
 * Binds each opened red packet in the list to one row that shows its receive time and amount,
 * reusing a recycled row when the list view passes one in.
 */
package com.alvizo.abt.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvizo.abt.R;
import com.alvizo.abt.beans.RedpkgListInfo;

import java.util.List;

/**
 * Lists the opened red packets: when each was received and how much it held.
 */
public class HongbaoHistoryAdapter extends BasicAdapter<RedpkgListInfo> {
	public HongbaoHistoryAdapter(Context context, List<RedpkgListInfo> list) {
		super(list, context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout ll;
		// A null convertView means there is no row to recycle; otherwise the recycled row is
		// reused and both of its texts are overwritten.
		if (convertView == null) {
			ll = (LinearLayout) View.inflate(context, R.layout.item_hongbao_history, null);
		} else {
			ll = (LinearLayout) convertView;
		}
		TextView tvTime = (TextView) ll.findViewById(R.id.tv_hbhistory_time);
		TextView tvMoney = (TextView) ll.findViewById(R.id.tv_hbhistory_money);
		tvTime.setText(products.get(position).getReceiveTime());
		// Wraps the raw money string, so for example "5.20" becomes "￥5.20元".
		tvMoney.setText("￥" + products.get(position).getMoney() + "元");
		return ll;
	}
}
