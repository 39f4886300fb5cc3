/*
 * Lists withdrawal records, showing each amount in yuan, its creation date, the last four digits
 * of the card it went to, and a status label.
 */
package com.alvizo.abt.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvizo.abt.R;
import com.alvizo.abt.beans.GainMoney;

import java.util.List;

public class GainMoneyAdapter extends BaseAdapter {
	Context context;
	List<GainMoney>list;
    public GainMoneyAdapter(Context context,List<GainMoney>list) {
		super();
		this.context = context;
		this.list=list;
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
			ll = (LinearLayout) View.inflate(context, R.layout.gainmoney_item,
					null);
		} else {
			ll = (LinearLayout) convertView;
		}
		TextView tv_gaintime1 = (TextView) ll.findViewById(R.id.tv_gaintime1);
		TextView tv_gainmoney = (TextView) ll.findViewById(R.id.tv_gainmoney);
		TextView tv_gaintime2 = (TextView) ll.findViewById(R.id.tv_gaintime2);
		TextView tv_gainway = (TextView) ll.findViewById(R.id.tv_gainway);
		tv_gainmoney.setText(list.get(position).money + "元");
		tv_gaintime2.setText(list.get(position).createDate);
		String cardNum = list.get(position).cardNum;
		// cardNum needs at least four characters or substring throws; for example, "0000001234"
		// shows as "尾号1234".
		String cardNum4 = cardNum.substring(cardNum.length()-4,cardNum.length());
		tv_gainway.setText("尾号" + cardNum4);
		// Status "0" is under review, "1" succeeded, "2" failed and "3" is in progress. Any other
		// value leaves the label untouched, so a recycled row keeps its previous text.
		if ("0".equals(list.get(position).status)) {
			tv_gaintime1.setText("(审核中)");
		} else if ("1".equals(list.get(position).status)) {
			tv_gaintime1.setText("(提现成功)");
		} else if ("2".equals(list.get(position).status)) {
			tv_gaintime1.setText("(提现失败)");
		} else if ("3".equals(list.get(position).status)) {
			tv_gaintime1.setText("(提现中)");
		}
		return ll;
	}

}
