package com.alvizo.abt.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvizo.abt.R;
import com.alvizo.abt.beans.StartingAddressListInfo;

import java.util.List;

/**
 * Address rows (AddComActivity, AddressShowActivity): province + county + line + company.
 * getItem gives the address itself.
 */
public class MyAdapter extends BaseAdapter {

	Context context;
	List<StartingAddressListInfo> list;

	public MyAdapter(Context context, List<StartingAddressListInfo> list) {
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
			ll = (LinearLayout) View.inflate(context, R.layout.item_myaddress, null);
		} else {
			ll = (LinearLayout) convertView;
		}
		TextView tvAddr = (TextView) ll.findViewById(R.id.tv_myaddress);
		StartingAddressListInfo info = list.get(position);
		tvAddr.setText(info.getState().getName() + info.getCounty()
				+ info.getAddressLine1() + info.getCompanyName());
		return ll;
	}
}
