package com.alvizo.abt.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvizo.abt.R;
import com.alvizo.abt.beans.RedpkgListInfo;

import java.util.List;

/**
 * Lists the opened red packets: when each was received and how much it held.
 */
public class HongbaoHistoryAdapter extends BaseAdapter {
	Context context;
	List<RedpkgListInfo> list;

	public HongbaoHistoryAdapter(Context context, List<RedpkgListInfo> list) {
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
			ll = (LinearLayout) View.inflate(context, R.layout.item_hongbao_history, null);
		} else {
			ll = (LinearLayout) convertView;
		}
		TextView tvTime = (TextView) ll.findViewById(R.id.tv_hbhistory_time);
		TextView tvMoney = (TextView) ll.findViewById(R.id.tv_hbhistory_money);
		tvTime.setText(list.get(position).getReceiveTime());
		tvMoney.setText("￥" + list.get(position).getMoney() + "元");
		return ll;
	}
}
