/*
 * Row taps and delete taps share one onClick, told apart by view id, with each view's tag carrying
 * its position. Delete posts to the cargo's delete endpoint without a loading dialog and keeps the
 * position in posit. The reply handler removes the row at posit and refreshes only when the
 * reply's error field is "0".
 */
package com.alvizo.abt.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alvizo.abt.R;
import com.alvizo.abt.activitys.HistoryOrderInfoActivity;
import com.alvizo.abt.beans.TransListInfo;
import com.alvizo.abt.threads.getDateThreadNodial;
import com.alvizo.abt.tools.JsonDealTool;
import com.alvizo.abt.tools.Preference;
import com.lidroid.xutils.http.RequestParams;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Lists past cargo orders. Tapping a row opens HistoryOrderInfoActivity with that order; its
 * delete button deletes the cargo.
 */
public class HylsddAdapter extends BaseAdapter implements View.OnClickListener {

	Context context;
	List<TransListInfo> list;
	
	public HylsddAdapter(Context context,List<TransListInfo> list) {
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
		if(convertView==null){
			ll = (LinearLayout) View.inflate(context, R.layout.item_hylsdd, null);
		}else{
			ll = (LinearLayout) convertView;
		}
		// This is the same view as rl below, whose tag supplies the position that onClick reads.
		RelativeLayout rlitem =(RelativeLayout) ll.findViewById(R.id.rl_item_hylsdd); 
		rlitem.setOnClickListener(this);
		TextView tvPubdate = (TextView) ll.findViewById(R.id.tv_pubdate);
		TextView tvStart = (TextView) ll.findViewById(R.id.tv_addr_qi);
		TextView tvDest = (TextView) ll.findViewById(R.id.tv_addr_zhi);
		tvStart.setText(list.get(position).getStartingAddress().getCompanyName()+
				"("+list.get(position).getStartingAddress().getState().getName()+
				list.get(position).getStartingAddress().getCounty()+
				list.get(position).getStartingAddress().getAddressLine1()+
				")");
		tvDest.setText(list.get(position).getDestinationAddress().getCompanyName()+
				"("+list.get(position).getDestinationAddress().getState().getName()+
				list.get(position).getDestinationAddress().getCounty()+
				list.get(position).getDestinationAddress().getAddressLine1()+
				")");
		tvPubdate.setText("发布时间："+list.get(position).getCreateDate());
		
		RelativeLayout rl = (RelativeLayout)ll.findViewById(R.id.rl_item_hylsdd);
		// The tag is reset on every bind, so a recycled row reports the position it now shows.
		rl.setTag(position);
		rl.setOnClickListener(this);
		Button del = (Button) ll.findViewById(R.id.del);
		del.setTag(position);
		del.setOnClickListener(this);
		return ll;
	}
	/**
	 * Position of the last tapped delete button; the reply handler removes the row at this index,
	 * reading it when the reply arrives.
	 */
	int posit;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_item_hylsdd:
			int tag = (Integer) v.getTag();
			// The activity is handed a one-item list under "list"; the extra is serialized when
			// the intent is sent, so TransListInfo must be serializable.
			List<TransListInfo> list1 = new ArrayList<TransListInfo>();
			list1.add(list.get(tag));
			Intent intent = 
					new Intent(context, HistoryOrderInfoActivity.class);
			intent.putExtra("list", (Serializable)list1);
			context.startActivity(intent);
			break;

		case R.id.del:
			posit = (Integer) v.getTag();
			String url = "https://app.freight.example/customer/api/v1/cargos/"
					+ list.get(posit).getCargoId() + "/delete";
			RequestParams params = new RequestParams();
			params.addHeader("Authorization", "promulgatorToken "
					+ Preference.GetPreference(context, "token"));
			// Replies come back to handler with what set to 200 or 201, the codes passed here.
			new getDateThreadNodial(context, handler, 200, 201).doPost(url, params, null);
			break;

		default:
			break;
		}
	}
	Handler handler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 200:
				String string =msg.getData().getString("result");
				try {
					String error = JsonDealTool.getOnedata(string, "error");
					// Any other error value leaves the list unchanged with no message; a
					// JSONException is only printed.
					if("0".equals(error)){
						System.out.println("posit==="+posit);
						// Removal is by index, so later rows move up one place, and the rebind
						// gives them their new tags.
						list.remove(posit);
						notifyDataSetChanged();	
						Toast.makeText(context, "删除成功！", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}				
				break;
				// Code 201 falls here, so a failed request shows nothing.
				default:
					break;
			}
		}
	};

}
