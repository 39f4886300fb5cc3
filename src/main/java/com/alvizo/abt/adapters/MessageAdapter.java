/*
 * Binds each message in the list to a row showing its content and creation date, using a
 * ViewHolder so that recycled rows skip the view lookups.
 */
package com.alvizo.abt.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvizo.abt.R;
import com.alvizo.abt.beans.MessageListInfo;

import java.util.List;

/**
 * 消息列表适配器，每行显示消息内容和日期。
 */
public class MessageAdapter extends BasicAdapter<MessageListInfo> {

	public MessageAdapter(Context context, List<MessageListInfo> list) {
		super(list, context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflating with the parent and attachToRoot set to false keeps the row's layout
			// params from the parent without attaching the row; the list view adds it itself.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_message, parent, false);
			holder = new ViewHolder();
			holder.tvContent = (TextView) convertView
					.findViewById(R.id.tv_message_content);
			holder.tvDate = (TextView) convertView
					.findViewById(R.id.tv_message_date);
			convertView.setTag(holder);
		} else {
			// A recycled row still carries the holder that was set on it when it was first
			// inflated.
			holder = (ViewHolder) convertView.getTag();
		}
		MessageListInfo info = products.get(position);
		holder.tvContent.setText(info.getContent());
		holder.tvDate.setText(info.getDateCreated());
		return convertView;
	}

	class ViewHolder {
		TextView tvContent;
		TextView tvDate;
	}
}
