/*
 * Renders each search hit as one text row made of state_name, county and company_name joined with
 * no separator, reusing a recycled row when one is available.
 */
package com.alvizo.abt.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvizo.abt.R;
import com.alvizo.abt.beans.SearchAddress;

import java.util.List;

/**
 * Search hits (AddComActivity, AddressShowActivity): state_name + county + company_name.
 */
public class SearchAddressAdapter extends BasicAdapter<SearchAddress> {

	public SearchAddressAdapter(Context context, List<SearchAddress> list) {
		super(list, context);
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
		SearchAddress info = products.get(position);
		// For example "X", "Y" and "Z" produce "XYZ"; string concatenation prints a null field as
		// "null".
		tvAddr.setText(info.state_name + info.county + info.company_name);
		return ll;
	}
}
