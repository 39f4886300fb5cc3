/*
 * Turns each address in the list into a single row of text by joining the province name, county,
 * address line and company name with no separators.
 */
package com.alvizo.abt.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvizo.abt.R;
import com.alvizo.abt.beans.StartingAddressListInfo;

import java.util.List;

/**
 * Address rows (AddComActivity, AddressShowActivity): province + county + line + company.
 * getItem gives the address itself.
 */
public class MyAdapter extends BasicAdapter<StartingAddressListInfo> {

	public MyAdapter(Context context, List<StartingAddressListInfo> list) {
		super(list, context);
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
		StartingAddressListInfo info = products.get(position);
		// For example a state named "A", county "B", line "C" and company "D" show as "ABCD"; a
		// null string part is printed as "null".
		tvAddr.setText(info.getState().getName() + info.getCounty()
				+ info.getAddressLine1() + info.getCompanyName());
		return ll;
	}
}
