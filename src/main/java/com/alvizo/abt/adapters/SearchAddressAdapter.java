package com.alvizo.abt.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvizo.abt.R;
import com.alvizo.abt.beans.SearchAddress;

import java.util.List;

/**
 * Search hits (AddComActivity, AddressShowActivity): state_name + county + company_name.
 */
public class SearchAddressAdapter extends BaseAdapter {

	Context context;
	List<SearchAddress> list;

	public SearchAddressAdapter(Context context, List<SearchAddress> list) {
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
			ll = (LinearLayout) View.inflate(context, R.layout.item_searchaddress, null);
		} else {
			ll = (LinearLayout) convertView;
		}
		TextView tvAddr = (TextView) ll.findViewById(R.id.tv_searchaddress);
		SearchAddress info = list.get(position);
		tvAddr.setText(info.state_name + info.county + info.company_name);
		return ll;
	}
}
