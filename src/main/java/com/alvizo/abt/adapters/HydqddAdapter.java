/*
 * Lists the current cargo postings, each with its start and destination, publish time,
 * accepted-order count and a button. Tapping the row opens ShipOrderDetails1Activity with a
 * one-item list holding that posting. The button asks for confirmation, then posts to the cargo's
 * enoughCar endpoint. On a success reply, handler sets that posting's status to "3" and refreshes,
 * after which getView shows the button gray and disabled. The tapped position is kept in positd
 * and read again at confirmation and when the reply arrives.
 */
package com.alvizo.abt.adapters;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alvizo.abt.R;
import com.alvizo.abt.activitys.ShipOrderDetails1Activity;
import com.alvizo.abt.beans.TransListInfo;
import com.alvizo.abt.threads.getDateThread;
import com.alvizo.abt.tools.JsonDealTool;
import com.alvizo.abt.tools.LoadDialogDao;
import com.alvizo.abt.tools.Preference;
import com.lidroid.xutils.http.RequestParams;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class HydqddAdapter extends BaseAdapter implements View.OnClickListener {

	Context context;
	List<TransListInfo> list;

	public HydqddAdapter(Context context, List<TransListInfo> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * Only asks the list to rebind from the current data; handler calls it after changing a
	 * status.
	 */
	public void fresh() {
		notifyDataSetChanged();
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
			ll = (LinearLayout) View.inflate(context, R.layout.item_dqdd, null);
		} else {
			ll = (LinearLayout) convertView;
		}
		TextView start = (TextView)ll.findViewById(R.id.tv_addr_qi);
		TextView destination = (TextView)ll.findViewById(R.id.tv_addr_zhi);
		TextView publish = (TextView)ll.findViewById(R.id.tv_pubdate);
		TextView count = (TextView)ll.findViewById(R.id.tv_count);
		start.setText(list.get(position).getStartingAddress().getCompanyName()+"("
				+list.get(position).getStartingAddress().getState().getName()+list.get(position).getStartingAddress().getCounty()+
				list.get(position).getStartingAddress().getAddressLine1()+")");
		destination.setText(list.get(position).getDestinationAddress().getCompanyName()+"("
				+list.get(position).getDestinationAddress().getState().getName()+list.get(position).getDestinationAddress().getCounty()+
				list.get(position).getDestinationAddress().getAddressLine1()+")");
		
		publish.setText("发布时间: "+list.get(position).getCreateDate());
		// Shows orderQuantity over carNumber, for example "接单: 2/5".
		count.setText("接单: "+list.get(position).getOrderQuantity()+"/"+list.get(position).getCarNumber());
		
		RelativeLayout rItem  = (RelativeLayout) ll.findViewById(R.id.rl_item_hydqdd);
		rItem.setTag(position);
		rItem.setOnClickListener(this);
		Button details = (Button) ll.findViewById(R.id.btn_details);
		details.setTag(position);
		details.setOnClickListener(this);
		// Status "3" grays out and disables the button; the else branch restores it because a
		// recycled row may have been disabled.
		if("3".equals(list.get(position).getStatus())){
			details.setBackgroundResource(R.drawable.btn_gray);
			details.setEnabled(false);
		}else{
			details.setBackgroundResource(R.drawable.btndel_selector);
			details.setEnabled(true);
		}
		
		return ll;
	}

	
	
	/**
	 * Position of the last tapped button; the confirm click and the reply handler both read it
	 * when they run.
	 */
	int positd;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_details:
			positd =  (Integer) v.getTag();
			Dialog dialog = new AlertDialog.Builder(context)
			.setMessage("点击确定后，司机的未接单列表将不再显示此条货运信息")
			.setNegativeButton("取消", null)
			.setPositiveButton("确定",new Dialog.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					String url = "https://api.freight.example/customer/api/v1/cargos/"
							+list.get(positd).getCargoId()+"/enoughCar";
					LoadDialogDao loadDialog = new LoadDialogDao(context, "加载中...");
					// Replies reach handler as messages whose what is 200 or 201, the two codes
					// passed here.
					getDateThread getData = new getDateThread(context,handler,loadDialog,200,201);
					RequestParams params = new RequestParams();
					params.addHeader("Authorization", "promulgatorToken " + Preference.GetPreference(context, "token"));
					getData.doPost(url,params,null);
				}
			}).create();
			dialog.show();
			
			break;
		case R.id.rl_item_hydqdd:
			int posit = (Integer) v.getTag();
			// The activity is handed a one-item list, and the extra is serialized when the intent
			// is sent, so TransListInfo and what it holds must be serializable.
			List<TransListInfo> list1 = new ArrayList<TransListInfo>();
			list1.add(list.get(posit));
			Log.d("TAG===", list1.size()+"");
			Intent intent = new Intent(context, ShipOrderDetails1Activity.class);
			intent.putExtra("list", (Serializable)list1);
			context.startActivity(intent);
			break;
		default:
			break;
		}
	}

	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 200:
				String result = msg.getData().getString("result");
				System.out.println("stop result =="+result);
				try {
					String error = JsonDealTool.getError(result, "error");
					// An empty error and "0" both count as success; any other value shows the
					// server's message field instead.
					if("".equals(error) || "0".equals(error)){
						// The status is changed only locally, not fetched again, and fresh rebinds
						// the rows.
						list.get(positd).setStatus("3");
						fresh();
					}else{
						String message = JsonDealTool.getOnedata(result, "message");
						Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 201:
				// Code 201 is shown as a network problem.
				Toast.makeText(context, "请检查您的网络连接", Toast.LENGTH_SHORT).show();
				break;
			}
		}

	};
}
