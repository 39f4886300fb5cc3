/*
 * Shows one driver's details and lets the user call them. onCreate reads the single-driver list
 * sent by DriversActivity, shows name with plate number and the phone number, and formats the
 * distance. The call button either dials after a confirmation or, when MethodTool.isCanUseSim is
 * false, just shows the number.
 */
package com.alvizo.abt.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvizo.abt.R;
import com.alvizo.abt.beans.DriversListInfo;
import com.alvizo.abt.tools.MethodTool;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class DriversInfoActivity extends Activity {

	@ViewInject(R.id.ll_back)
	LinearLayout llBack;
	@ViewInject(R.id.tv_drivername)
	TextView tvName;
	@ViewInject(R.id.tv_driverstatus)
	TextView tvStatus;
	@ViewInject(R.id.tv_distance)
	TextView tvDistance;
	@ViewInject(R.id.tv_drivercellphone)
	TextView tvPhone;
	@ViewInject(R.id.ll_call)
	LinearLayout llCall;
	List<DriversListInfo> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_drivers_info);
		ViewUtils.inject(this);
		// Only element 0 is ever read; DriversActivity puts exactly one driver in this extra.
		list = (List<DriversListInfo>) this.getIntent().getSerializableExtra(
				"list");
		tvName.setText(list.get(0).getRealName() + "（"
				+ list.get(0).getPlateNumber() + "）");
		String distance = "";
		String dis = list.get(0).getDistance();
		// Drops the fraction, then up to 4 digits is shown in metres; longer values get a dot 3
		// digits from the end and the kilometre unit, e.g. "12345.6" gives "12345" then "12.345"
		// km, while "9999" stays metres.
		int endindex = dis.indexOf(".");
		dis = endindex < 0 ? dis : dis.substring(0, endindex);
		if (dis.length() <= 4) {
			distance = dis;
			tvDistance.setText("距您" + distance + "米");
		} else {
			String distancek1 = dis.substring(0, dis.length() - 3);
			String distancek2 = dis
					.substring(dis.length() - 3, dis.length());
			String distancek = distancek1 + "." + distancek2;
			tvDistance.setText("距您" + distancek + "千米");
		}
		tvPhone.setText(list.get(0).getCellPhone());
	}

	@OnClick(R.id.ll_back)
	public void setLlBack(View v) {
		finish();
	}

	@OnClick(R.id.ll_call)
	public void setLlCall(View v) {
		// With a usable SIM the positive button starts ACTION_CALL on a tel: URI, which dials
		// directly instead of opening the dialer.
		if(MethodTool.isCanUseSim(this)){
			AlertDialog dia=new AlertDialog.Builder(this).setMessage("您将拨打司机电话"
					).setNegativeButton("取消", null
					).setPositiveButton("确定", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(
									"android.intent.action.CALL",
									Uri.parse("tel:"+list.get(0).getCellPhone()));
							startActivity(intent);
						}
					}).create();
			dia.show();
		}else{
			// Without a SIM the number is shown in the message; both buttons only dismiss the
			// dialog.
			AlertDialog dia=new AlertDialog.Builder(this).setMessage("您没有SIM卡，司机电话为："+list.get(0).getCellPhone()+"，请用其他手机拨打"
					).setNegativeButton("取消", null
					).setPositiveButton("确定", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {

						
						}
					}).create();
			dia.show();
		}
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Umeng page start and end use this activity's name and are paired across onResume and
		// onPause.
		MobclickAgent.onPageStart("DriversInfoActivity"); // 统计页面
		MobclickAgent.onResume(this); // 统计时间
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("DriversInfoActivity"); 
		MobclickAgent.onPause(this);
	}
}
