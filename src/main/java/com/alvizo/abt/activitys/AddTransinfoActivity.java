/*
 * Collects a freight posting (start and destination address ids picked on an address screen, a
 * delivery date and time from picker dialogs, car count, unit, publisher and unloading phones,
 * remarks) and either posts it as a multipart request or hands it to the driver screen as extras.
 * Address choices come back through onActivityResult, which stores ids and coordinates in string
 * fields that both submit paths check first. Picker dialogs are opened by sending a message to
 * dateandtimeHandler, built in onCreateDialog from the mYear..mMinute fields, and their listeners
 * write the chosen values back into those fields and the text views. The post runs on a
 * getDateThread that is given handler and the codes 200 and 201, which handler treats as a reply
 * and as a network failure.
 */
package com.alvizo.abt.activitys;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.alvizo.abt.R;
import com.alvizo.abt.threads.getDateThread;
import com.alvizo.abt.tools.JsonDealTool;
import com.alvizo.abt.tools.LoadDialogDao;
import com.alvizo.abt.tools.MethodTool;
import com.alvizo.abt.tools.Preference;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;

import org.json.JSONException;

/**
 * 发布单界面
 *
 */
public class AddTransinfoActivity extends Activity {
	@ViewInject(R.id.ll_back)
	LinearLayout llBack;
	@ViewInject(R.id.tv_starting)
	TextView tvStart;
	@ViewInject(R.id.tv_destination)
	TextView tvDest;
	@ViewInject(R.id.tv_pdate)
	TextView tvPdate;
	@ViewInject(R.id.btn_add_transinfo)
	Button btnAddtransinfo;
	@ViewInject(R.id.btn_add_point)
	Button btnAddPoint;
	@ViewInject(R.id.tv_deliverdate)
	TextView tvDeliverDate;
	@ViewInject(R.id.tv_delivertime)
	TextView tvDeliverTime;
	@ViewInject(R.id.et_count)
	EditText etCount;
	@ViewInject(R.id.et_price)
	EditText etPrice;
	@ViewInject(R.id.et_phone)
	EditText etPhone;
	@ViewInject(R.id.et_xiehuo_phone)
	EditText etXiehuoPhone;
	@ViewInject(R.id.et_cargotype)
	TextView etCargoType;
	@ViewInject(R.id.imgv_tongxunlu)
	ImageView imgvTongxunlu;
	@ViewInject(R.id.et_beizhu)
	EditText etBeizhu;
	@ViewInject(R.id.ll_adddate)
	LinearLayout llAdddate;
	@ViewInject(R.id.ll_addtime)
	LinearLayout llAddtime;

	/**
	 * Date and time currently shown in the delivery views, also used to seed the pickers; mMonth
	 * is 0-based as Calendar returns it.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	private int mHour;
	private int mMinute;
	/**
	 * Dialog ids go to showDialog and onCreateDialog, while the SHOW_ codes are message codes for
	 * dateandtimeHandler; the two sets never meet.
	 */
	private static final int DATE_DIALOG_ID = 1;
	private static final int TIME_DIALOG_ID = 3;

	private static final int SHOW_DATAPICK = 0;

	private static final int SHOW_TIMEPICK = 2;
	
	/**
	 * An empty string means "not chosen yet"; both submit paths stop with a toast while either id
	 * is empty.
	 */
	String idstart = "";
	String iddest = "";
	
	/**
	 * Filled from the address screen's result; only the start pair is forwarded, to the driver
	 * screen.
	 */
	String latitudeStart = "";
	String longitudeStart = "";
	
	String latitudeDest = "";
	String longitudeDest = "";
	
	/**
	 * Sent as the "tag" extra when choosing the start address; the destination request sends the
	 * literal "2" instead.
	 */
	String tag = "1";
	/**
	 * Created anew for each post and handed to the request thread; onDestroy hides it if the
	 * screen closes first.
	 */
	LoadDialogDao dial;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_transinfo);
		// Injection must come before initObj and the date/time setup, which all write into
		// injected views.
		ViewUtils.inject(this);
		initObj();
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		// Header shows today's date zero-padded, e.g. month index 2 and day 5 give "-03-05".
		tvPdate.setText("发布日期："
				+ new StringBuilder()
						// Month is 0 based so add 1
						.append(mYear).append("-")
						.append((mMonth + 1) < 10 ? ("0" + (mMonth + 1)) : (mMonth + 1))
						.append("-")
						.append((mDay < 10) ? "0" + mDay : mDay));
		// Both reread the clock and fill the delivery date and time views with the current values.
		setDateTime();
		setTimeOfDay();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				// An empty string from JsonDealTool.getError(result, "error") counts as success
				// and closes the screen; otherwise the reply's "message" field is shown.
				case 200:
					String result = msg.getData().getString("result");
					System.out.println("发布result==" + result);
					try {
						String errorStatus = JsonDealTool.getError(result, "error");
						if ("".equals(errorStatus)) {
							Toast.makeText(AddTransinfoActivity.this, "发布成功！", Toast.LENGTH_SHORT)
									.show();
								AddTransinfoActivity.this.finish();
						} else {
							String message = JsonDealTool.getOnedata(result, "message");
							Toast.makeText(AddTransinfoActivity.this, message, Toast.LENGTH_SHORT)
									.show();
						}
					} catch (JSONException e) {
						// A reply that fails to parse is only printed: no toast, and the screen
						// stays open.
						e.printStackTrace();
					}
					break;
				// Code 201 was passed to the request thread as its failure code.
				case 201:
					Toast.makeText(AddTransinfoActivity.this, "请检查您的网络连接", Toast.LENGTH_SHORT).show();
					break;
			}
		}
	};

	// 收到消息后弹出日期或时间选择对话框
	Handler dateandtimeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case SHOW_DATAPICK:
					// showDialog builds a dialog through onCreateDialog only the first time for an
					// id; later calls reuse it after onPrepareDialog.
					showDialog(DATE_DIALOG_ID);
					break;
				case SHOW_TIMEPICK:
					showDialog(TIME_DIALOG_ID);
					break;
			}
		}
	};

	@OnClick(R.id.ll_back)
	public void setLlBack(View view) {
		finish();
	}

	@OnClick(R.id.ll_adddate)
	public void setLlAdddate(View view) {
		dateandtimeHandler.sendEmptyMessage(SHOW_DATAPICK);
	}

	@OnClick(R.id.ll_addtime)
	public void setLlAddtime(View view) {
		dateandtimeHandler.sendEmptyMessage(SHOW_TIMEPICK);
	}
	
	@OnClick(R.id.btn_add_point)
	public void setBtnAddPoint(View view) {
		// Checks the same required fields as addTransInfo except the unloading phone, and skips
		// the zero-count and phone-format checks.
		if(("").equals(tvDeliverDate.getText().toString())||("").equals(etCount.getText().toString())||("").equals(etPrice.getText().toString())||("").equals(etPhone.getText().toString())){
			Toast.makeText(AddTransinfoActivity.this, "请把货运信息填写完整！", Toast.LENGTH_SHORT).show();
		}else{
			if(("").equals(idstart)){
				Toast.makeText(AddTransinfoActivity.this,"请重新填写您的出发地，确保是根据提示选择的地址！", Toast.LENGTH_SHORT).show();
			}else if(("").equals(iddest)){
				Toast.makeText(AddTransinfoActivity.this,"请重新填写您的目的地，确保是根据提示选择的地址！" , Toast.LENGTH_SHORT).show();
			}else{
				// Uses request code 1000, the one shared with the start-address screen, so result
				// code 1003 from here closes this screen too. deliverDate carries date plus time,
				// while deliveryDate carries the date alone.
				Intent i = new Intent(AddTransinfoActivity.this, DriversActivity.class);
				i.putExtra("cargoId","");
				i.putExtra("latitude",latitudeStart);
				i.putExtra("longitude",longitudeStart);
				i.putExtra("startAddressId",idstart);
				i.putExtra("destinationAddressId",iddest);
				i.putExtra("deliverDate",tvDeliverDate.getText().toString() + " " + tvDeliverTime.getText().toString());
				i.putExtra("carNumber",etCount.getText().toString());
				i.putExtra("unit",etPrice.getText().toString());
				i.putExtra("contactPhone",etPhone.getText().toString());
				i.putExtra("xhPhone",etXiehuoPhone.getText().toString());
				i.putExtra("deliveryDate", tvDeliverDate.getText().toString());
				i.putExtra("remarks", etBeizhu.getText().toString());
				startActivityForResult(i, 1000);
			}
		}
	}
	
	@OnClick(R.id.btn_add_transinfo)
	public void setBtnAddtransinfo(View view) {
		// The exception comes from building StringBody parts and is only printed.
		try {
			addTransInfo();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 选择出发地
	 *
	 * @param view
	 */
	@OnClick(R.id.tv_starting)
	public void setTvStart(View view) {
		Intent intent = new Intent();
		intent.putExtra("message", "start");
		intent.putExtra("tag",tag);
		intent.setClass(AddTransinfoActivity.this, AddressShowActivity.class);//展示地址
		// Request 1000 is shared with the driver screen; onActivityResult tells the replies apart
		// by result code (1001, 1004 or 1003).
		startActivityForResult(intent, 1000);
	}

	/**
	 * 选择目的地
	 *
	 * @param view
	 */
	@OnClick(R.id.tv_destination)
	public void setTvDest(View view) {
		Intent intent = new Intent();
		intent.putExtra("message", "dest");
		intent.putExtra("tag","2");
		intent.setClass(AddTransinfoActivity.this, AddressShowActivity.class);
		// The destination uses its own request code 1005, so its results never mix with the start
		// address.
		startActivityForResult(intent, 1005);
	}

	/**
	 * 通讯录
	 *
	 * @param view
	 */
	@OnClick(R.id.imgv_tongxunlu)
	public void setTongxunlu(View view) {
		// Request code 0; the picked contact arrives in the RESULT_OK branch of onActivityResult.
		startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI),
				0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result 1001 carries keys addrId/address and 1004 carries addresId/searchAddress. If the
		// new id equals iddest (say both "7"), the choice is refused and the old start stays.
		if (requestCode == 1000 && resultCode == 1001) {
			if(data.getStringExtra("addrId").equals(iddest)){
				Toast.makeText(AddTransinfoActivity.this, "起始地址不能为同一煤场地址" , Toast.LENGTH_SHORT).show();
			}else{
				idstart = data.getStringExtra("addrId");
				String address = data.getStringExtra("address");
				latitudeStart = data.getStringExtra("latitude");
				longitudeStart = data.getStringExtra("longitude");
				
				tvStart.setText(address);
			}
		}else if(requestCode == 1000 && resultCode == 1004){
			if(data.getStringExtra("addresId").equals(iddest)){
				Toast.makeText(AddTransinfoActivity.this, "起始地址不能为同一煤场地址" , Toast.LENGTH_SHORT).show();
			}else{
				idstart = data.getStringExtra("addresId");
				String address = data.getStringExtra("searchAddress");
				latitudeStart = data.getStringExtra("latitude");
				longitudeStart = data.getStringExtra("longitude");
				
				tvStart.setText(address);
			}
		}

		// Mirror of the start branches: a destination equal to idstart is refused and leaves the
		// fields unchanged.
		if (requestCode == 1005 && resultCode == 1002) {
			System.out.println("tttt1002222222");
			if(idstart.equals(data.getStringExtra("addrId"))){
				Toast.makeText(AddTransinfoActivity.this, "起始地址不能为同一煤场地址" , Toast.LENGTH_SHORT).show();
			}else{
				iddest = data.getStringExtra("addrId");
				String address = data.getStringExtra("address");
				latitudeDest = data.getStringExtra("latitude");
				longitudeDest = data.getStringExtra("longitude");
				
				tvDest.setText(address);
			}
		}else if (requestCode == 1005 && resultCode == 1004) {
			if(idstart.equals(data.getStringExtra("addresId"))){
				Toast.makeText(AddTransinfoActivity.this, "起始地址不能为同一煤场地址" , Toast.LENGTH_SHORT).show();
			}else{
				iddest = data.getStringExtra("addresId");
				String address = data.getStringExtra("searchAddress");
				latitudeDest = data.getStringExtra("latitude");
				longitudeDest = data.getStringExtra("longitude");
				tvDest.setText(address);
			}
		}
		// 1003 comes back on request 1000, which both the start-address and driver screens use.
		if (requestCode == 1000 && resultCode == 1003) {
			System.out.println("tttt10033333");
			finish();
		}

		// This branch checks only the result code, not the request code. It reads the picked
		// contact's _id, then queries that contact's phone rows; each row overwrites the unloading
		// phone, so the last number wins.
		if (resultCode == Activity.RESULT_OK) {
			ContentResolver reContentResolverol = getContentResolver();
			Uri contactData = data.getData();
			@SuppressWarnings("deprecation")
			Cursor cursor = managedQuery(contactData, null, null, null, null);
			cursor.moveToFirst();
			if (cursor.moveToFirst()) {
				String contactId = cursor.getString(cursor.getColumnIndex("_id"));
				Cursor phone = reContentResolverol.query(
						ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
						"contact_id = ?", new String[] { contactId }, null);
				while (phone.moveToNext()) {
					String usernumber = phone.getString(phone.getColumnIndex("data1"));
					etXiehuoPhone.setText(usernumber);
				}
				phone.close();
			}
		}
	}

	/**
	 * Prefills the publisher phone from the stored "cellphone" preference.
	 */
	public void initObj() {
		etPhone.setText(Preference.GetPreference(this, "cellphone"));
	}

	// the callback received when the user "sets" the date in the dialog
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			updateDateDisplay();
		}
	};

	private void setDateTime() {
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);

		// 显示当前日期
		updateDateDisplay();
	}

	/**
	 * Pads month and day to two digits; mMonth 8 and mDay 3 give "-09-03", and the year is
	 * appended unchanged.
	 */
	private void updateDateDisplay() {
		tvDeliverDate.setText(new StringBuilder()
				// Month is 0 based, just add 1
				.append(mYear).append("-")
				.append((mMonth + 1) < 10 ? ("0" + (mMonth + 1)) : (mMonth + 1)).append("-")
				.append((mDay < 10) ? "0" + mDay : mDay));
	}

	/**
	 * HOUR_OF_DAY gives 0–23, matching the 24-hour TimePickerDialog built in onCreateDialog.
	 */
	private void setTimeOfDay() {
		final Calendar c = Calendar.getInstance();
		mHour = c.get(Calendar.HOUR_OF_DAY);
		mHour = c.get(Calendar.HOUR_OF_DAY);
		mMinute = c.get(Calendar.MINUTE);

		// 显示当前时间
		updateTimeDisplay();
	}

	/**
	 * Only minutes are padded: 9 and 5 give "9:05", 14 and 30 give "14:30". This text is appended
	 * to the date in deliverDate.
	 */
	private void updateTimeDisplay() {
		tvDeliverTime.setText(new StringBuilder().append(mHour).append(":")
				.append((mMinute < 10) ? "0" + mMinute : mMinute));
	}

	// the callback received when the user "sets" the time in the dialog
	private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int hour, int minute) {
			mHour = hour;
			mMinute = minute;
			updateTimeDisplay();
		}
	};

	/**
	 * Any id other than the two known ones returns null, so no dialog is shown.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog d = null;
		switch (id) {

		case DATE_DIALOG_ID:
			d = new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);
			break;

		case TIME_DIALOG_ID:
			d = new TimePickerDialog(this, mTimeSetListener, mHour, mMinute, true);
			break;
		}
		return d;
	}

	/**
	 * The date dialog is reset from the fields each time it is shown; the time dialog is not
	 * touched and keeps its own state from its last showing.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {

		case DATE_DIALOG_ID:
			((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);
			break;

		case TIME_DIALOG_ID:
			break;
		}
	}

	/**
	 * Checks run in order and the first failure shows a toast and stops. Only the exact text "0"
	 * is rejected as a car count. The unloading phone is checked with spaces removed but sent as
	 * typed.
	 */
	public void addTransInfo() throws UnsupportedEncodingException {
		if (("").equals(tvDeliverDate.getText().toString())
				|| ("").equals(etCount.getText().toString())
				|| ("").equals(etPrice.getText().toString())
				|| ("").equals(etPhone.getText().toString())
				|| ("").equals(etXiehuoPhone.getText().toString())) {
			Toast.makeText(AddTransinfoActivity.this, "请把货运信息填写完整！", Toast.LENGTH_SHORT).show();
		} else if(("").equals(idstart)){
			Toast.makeText(AddTransinfoActivity.this,"请重新填写您的出发地，确保是根据提示选择的地址！", Toast.LENGTH_SHORT).show();
		}else if(("").equals(iddest)){
			Toast.makeText(AddTransinfoActivity.this,"请重新填写您的目的地，确保是根据提示选择的地址！" , Toast.LENGTH_SHORT).show();
		} else if ("0".equals(etCount.getText().toString())) {
			Toast.makeText(AddTransinfoActivity.this, "车辆不能为0", Toast.LENGTH_SHORT).show();
		} else if (!MethodTool.isMobileNO(etPhone.getText().toString())) {// false:电话有问题
			Toast.makeText(AddTransinfoActivity.this, "发布者电话电话格式不正确", Toast.LENGTH_SHORT).show();
		} else if (!MethodTool.isMobileNO(etXiehuoPhone.getText().toString().replaceAll(" ", "").trim())) {
			Toast.makeText(AddTransinfoActivity.this, "卸货电话格式不正确", Toast.LENGTH_SHORT).show();
		} else {
			System.out.println("date====" + tvDeliverDate.getText().toString()
					+ tvDeliverTime.getText().toString());
			String url = "https://api.example/customer/api/v1/cargos/create";
			// The dialog and the codes 200/201 go to the thread, whose reply reaches handler.
			dial = new LoadDialogDao(AddTransinfoActivity.this, "发布中...");
			getDateThread thread = new getDateThread(AddTransinfoActivity.this, handler, dial, 200,
					201);
			RequestParams params = new RequestParams();
			// The header value is "promulgatorToken " followed by the stored "token" preference.
			params.addHeader("Authorization", "promulgatorToken "
					+ Preference.GetPreference(getApplicationContext(), "token"));
			MultipartEntity entity = new MultipartEntity();
			// description and cargoType are fixed literals; the etCargoType view is not read.
			entity.addPart("description", new StringBody("des"));
			entity.addPart("startAddressId", new StringBody(idstart));
			entity.addPart("destinationAddressId", new StringBody(iddest));
			entity.addPart(
					"deliverDate",
					new StringBody(tvDeliverDate.getText().toString() + " "
							+ tvDeliverTime.getText().toString()));
			entity.addPart("cargoType", new StringBody("mei"));
			entity.addPart("carNumber", new StringBody(etCount.getText().toString()));
			entity.addPart("unit", new StringBody(etPrice.getText().toString()));
			entity.addPart("contactPhone", new StringBody(etPhone.getText().toString()));
			entity.addPart("xhPhone", new StringBody(etXiehuoPhone.getText().toString()));
			entity.addPart("remarks", new StringBody(etBeizhu.getText().toString()));
			params.setBodyEntity(entity);
			thread.doPost(url, params, null);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onPageStart/onPageEnd use the same page name and pair with onResume/onPause, so each
		// resume is matched by a pause.
		MobclickAgent.onPageStart("SplashScreen");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SplashScreen");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// dial is null until the first post, hence the check.
		if (dial != null)
			dial.hide();
	}

}
