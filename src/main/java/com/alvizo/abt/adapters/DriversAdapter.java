/*
 * Lists drivers with name, plate, phone and distance, plus a check box to pick each driver and a
 * call area. Check state is kept on each DriversListInfo so that recycled rows show the right box.
 * The ids of checked drivers are gathered in listIds, which is broadcast under the action "cids"
 * after every change. Tapping the call area opens a dialog that starts a phone call, or only shows
 * the number when MethodTool reports no usable SIM.
 */
package com.alvizo.abt.adapters;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvizo.abt.R;
import com.alvizo.abt.beans.DriversListInfo;
import com.alvizo.abt.tools.MethodTool;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DriversAdapter extends BaseAdapter implements android.view.View.OnClickListener,CompoundButton.OnCheckedChangeListener {

	Context context;
	List<DriversListInfo> list ;
	/**
	 * Ids of checked drivers, in the order they were checked, without duplicates.
	 */
	List<String> listIds = new ArrayList<String>();
	public DriversAdapter(Context context, List<DriversListInfo> list) {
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
		if(convertView==null){
			ll = (LinearLayout) View.inflate(context, R.layout.activity_drivers_info, null);
		}else{
			ll = (LinearLayout) convertView;
		}
		TextView tvName = (TextView) ll.findViewById(R.id.tv_drivername);
		TextView tvPhone = (TextView) ll.findViewById(R.id.tv_drivercellphone);
		TextView tvDistance = (TextView) ll.findViewById(R.id.tv_distance);
		TextView view = (TextView) ll.findViewById(R.id.tv_driverstatus);
		CheckBox checkBox = (CheckBox) ll.findViewById(R.id.chb_driver);
		checkBox.setVisibility(View.VISIBLE);
		checkBox.setTag(position);
		// Tag and listener are set before setChecked below. When a recycled box changes state,
		// onCheckedChanged therefore runs for this position with the model's own value, so listIds
		// stays in step but another broadcast is sent.
		checkBox.setOnCheckedChangeListener(this);
		
		if(list.get(position).isCheck()){
			checkBox.setChecked(true);
		}else{
			checkBox.setChecked(false);
		}
		
		RelativeLayout rel = (RelativeLayout) ll.findViewById(R.id.rel_top);
		rel.setVisibility(View.GONE);
		
		LinearLayout llCall = (LinearLayout) ll.findViewById(R.id.ll_call);
		llCall.setTag(position);
		llCall.setOnClickListener(this);
		
		tvName.setText(list.get(position).getRealName()+"（" +
							list.get(position).getPlateNumber()+"）");
		tvPhone.setText(list.get(position).getCellPhone());
		String dis = list.get(position).getDistance();
		// The distance is cut at its ".", if it has one.
		int endindex = dis.indexOf(".");
		String distance = endindex < 0 ? dis : dis.substring(0, endindex);
		System.out.println("distanceeeee==="+distance);
		// Example: "850.3" shows as 850 metres; "12345.6" becomes "12345", is split into "12" and
		// "345", and shows as 12.345 kilometres. Values of up to four digits, so up to 9999, stay
		// in metres.
		if(distance.length()<=4){
			tvDistance.setText("距您"+distance+"米");
		}else{
			String distancek1 = distance.substring(0,distance.length()-3);
			String distancek2 = distance.substring(distance.length()-3,distance.length());
			String distancek  = distancek1+"."+distancek2;
			tvDistance.setText("距您"+distancek+"千米");
		}
		
		return ll;
	}
	/**
	 * Position of the last tapped call area; the dialog's message and its call button both read
	 * it.
	 */
	int positCall ;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_call:
			positCall = (Integer) v.getTag();
			if(MethodTool.isCanUseSim(context)){
				Dialog dialog = new AlertDialog.Builder(context)
				.setMessage("您将拨打司机电话")
				.setNegativeButton("取消", null)
				.setPositiveButton("确定",new Dialog.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// ACTION_CALL dials at once with no dialer screen, so the dialog above is
						// the only confirmation.
						Intent intent = new Intent(Intent.ACTION_CALL, 
								Uri.parse("tel:"+list.get(positCall).getCellPhone()));
						context.startActivity(intent);
					}
				}).create();
				dialog.show();
			}else{
				Dialog dialog = new AlertDialog.Builder(context)
				.setMessage("您没有SIM卡，司机电话为：" +
						list.get(positCall).getCellPhone()+"，请用其他手机拨打")
				.setNegativeButton("取消", null)
				.setPositiveButton("确定",new Dialog.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create();
				dialog.show();
			}
			break;

		default:
			break;
		}
	}
	public static final String CIDS ="cids";
	public void onCheckedChanged(CompoundButton button, boolean check) {
		int pos = (Integer) button.getTag();
		System.out.println("adapter check position==="+pos);
		list.get(pos).setCheck(check);
		if(check){
			// The check skips an id already present, as when a rebind fires the listener again for
			// a row the model marks checked.
			if(!listIds.contains(list.get(pos).getId())){
				listIds.add(list.get(pos).getId());
			}
		}else if(!check){
			listIds.remove(list.get(pos).getId());
		}
		
		// Sent after each change with the whole list, also when the last id is removed and the
		// list is empty.
		Intent mIntent = new Intent(CIDS);
		mIntent.putExtra("cids", (Serializable)listIds);
		context.sendBroadcast(mIntent);
		
	}
	
}
