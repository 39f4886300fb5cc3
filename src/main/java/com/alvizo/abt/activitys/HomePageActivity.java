/*
 * Runs the app's home screen. On first launch it hands off to a guide screen, and without saved
 * credentials it sends the user to login. Otherwise it starts update checks, push registration and
 * an auto-scrolling image carousel. Requests go through getDateThreadNodial, each given a pair of
 * message codes, and their replies come back to the shared handler. That handler writes account
 * fields into Preference storage, which the menu click handlers later read to open a feature or
 * show a certification dialog. A background executor advances the carousel through handler1 so
 * page changes happen on the UI thread, and onResume routes push-notification clicks by their type
 * field.
 */
package com.alvizo.abt.activitys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alvizo.abt.R;
import com.alvizo.abt.beans.AbtShareApplication;
import com.alvizo.abt.beans.TransListInfo;
import com.alvizo.abt.myviews.LoopViewPager;
import com.alvizo.abt.myviews.MyPageChangeListener;
import com.alvizo.abt.threads.getDateThreadNodial;
import com.alvizo.abt.tools.CrashHandler;
import com.alvizo.abt.tools.CustomUtils;
import com.alvizo.abt.tools.DatabaseHelper;
import com.alvizo.abt.tools.ImgDealTool;
import com.alvizo.abt.tools.JsonDealTool;
import com.alvizo.abt.tools.Preference;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.rpc.XGRemoteService;
import com.tencent.android.tpush.service.XGPushService;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class HomePageActivity extends Activity {
	private IWXAPI api;
	/**
	 * Message what code that the push-registration failure callback sends to handler, which then
	 * re-runs initXinge if a network is connected.
	 */
	private final static int XG_FILURE = 2;
	@ViewInject(R.id.ll_huoyunxinxi)
	LinearLayout llHuoyunxinxi;
	@ViewInject(R.id.ll_zhaoche)
	LinearLayout llZhaoche;
	@ViewInject(R.id.ll_zhifu)
	LinearLayout llZhifu;
	@ViewInject(R.id.ll_geren)
	LinearLayout llGeren;
	@ViewInject(R.id.ll_kefu)
	LinearLayout llKefu;

	// 网络状态监听
	ConnectivityManager connectivityManager;
	/**
	 * Written as a side effect of isNetworkAvailable and read only inside that method.
	 */
	NetworkInfo[] networkInfo;
	Context context;

	// 注册消息status
	Message m = null;
	/**
	 * Holds the "count" preferences file opened in ifGuide.
	 */
	SharedPreferences preferences;

	// 获取滚动图片成功返回的地址和url信息，{0=urladdr}
	String[] imgAddr;
	/**
	 * Parallel arrays filled by setScrollPic: index i of imgAddr and of imgUrl both come from
	 * element i of the server's wrapperList.
	 */
	String[] imgUrl;

	/**
	 * Bound by injection; initLunbotu sets its adapter, start position and listeners, and handler1
	 * moves it.
	 */
	@ViewInject(R.id.vp)
	private LoopViewPager viewPager;
	private List<View> dots;
	/**
	 * Page index shared by two threads: onPageSelected sets it on the UI thread, ScrollTask
	 * increments it on the executor thread, and handler1 applies it to the pager.
	 */
	private int currentItem = 0;

	// 使用的图片
	private int[] imageResId;
	// 放图片的view集合
	private List<View> imageViews;
	// 定时执行图片滚动任务
	private ScheduledExecutorService scheduledExecutorService;
	// ViewPager的初始位置
	private static final int initPositon = 10000;
	// 上一个选中的圆点
	private int oldPosition = 0;
	// 是否自动滚动
	private boolean isContinue = true;
	private static boolean isSleep = true;
	private float alpha;
	private MyPageChangeListener myPageChangeListener;

	/**
	 * One process-wide loader instance; onCreate initialises it with a default configuration
	 * before the display options are built.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	/**
	 * Replaced rather than appended to by setCargoInfo, so it holds only the most recently fetched
	 * cargo.
	 */
	List<TransListInfo> listCargo = new ArrayList<TransListInfo>();

	/**
	 * Static, so the double-back-to-exit state is shared by all instances: isExit marks that one
	 * back press is pending, and hasTask records that the reset task has already run.
	 */
	private static Boolean isExit = false;
	private static Boolean hasTask = false;
	/**
	 * Phone numbers read from the local user table in initXinge; only the first entry is compared.
	 */
	private List<String> dbList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_page);
		// Injection must come before ifGuide, because ifGuide can reach initLunbotu, which
		// dereferences the injected viewPager.
		ViewUtils.inject(this);
		AbtShareApplication.getInstance().addActivity(this);
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		options = ImgDealTool.getInterNetImg();
		// 根据本地存储的preference判断是否第一次打开应用
		ifGuide();
	}

	/**
	 * Timer and task for the double-back exit: the task runs once, two seconds after the first
	 * back press, and clears isExit so a later press starts over instead of exiting.
	 */
	Timer tExit = new Timer();
	TimerTask task = new TimerTask() {
		@Override
		public void run() {
			isExit = false;
			// hasTask stops onKeyDown from scheduling this task again; a java.util.TimerTask that
			// has been scheduled once cannot be scheduled a second time.
			hasTask = true;
		}
	};

	/**
	 * Restricts update checks to Wi-Fi and turns off the automatic popup, so every result goes
	 * through the listener below; update(this) then starts the check.
	 */
	private void checkVersion() {
		UmengUpdateAgent.setUpdateOnlyWifi(true);
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {

			@Override
			public void onUpdateReturned(int updateStatus,
					UpdateResponse updateInfo) {
				// Status 0 opens the update dialog, while 2 and 3 show the no-Wi-Fi and timeout
				// toasts; any other status is ignored.
				switch (updateStatus) {
				case 0: {
					UmengUpdateAgent.showUpdateDialog(
							getApplicationContext(), updateInfo);
					break;
				}
				case 2:
					Toast.makeText(getApplicationContext(), "当前没有连接wifi",
							Toast.LENGTH_SHORT).show();
					break;
				case 3:
					Toast.makeText(getApplicationContext(), "连接超时，请稍候重试",
							Toast.LENGTH_SHORT).show();
					break;
				}
			}
		});
		UmengUpdateAgent.update(this);

	}

	// 用于判断网络状态
	public boolean isNetworkAvailable(Activity activity) {
		// Returns true at the first entry from getAllNetworkInfo whose state is CONNECTED, logging
		// each entry it passes. It returns false when the service is missing, when the array is
		// null or empty, or when no entry is connected.
		context = activity.getApplicationContext();
		connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager == null) {
			return false;
		} else {
			networkInfo = connectivityManager.getAllNetworkInfo();
			if (networkInfo != null && networkInfo.length > 0) {
				for (int i = 0; i < networkInfo.length; i++) {
					System.out.println(i + "===状态===" + networkInfo[i].getState());
					System.out.println(i + "===类型===" + networkInfo[i].getTypeName());
					// 判断当前网络状态是否为连接状态
					if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Starts the two push services, then registers the device under an account made from
	 * "promulgator_" plus the stored cellphone.
	 */
	public void initXinge() {
		// 启动信鸽推送服务
		Intent pushService = new Intent(HomePageActivity.this,
				XGPushService.class);
		startService(pushService);
		Intent remoteService = new Intent(HomePageActivity.this,
				XGRemoteService.class);
		startService(remoteService);
		DatabaseHelper dbHelper = new DatabaseHelper(this, "user_db");
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Reads the phone saved in the row with id 1 of the local user table. The cursor and
		// database are closed before the comparison below, so only dbList carries the result.
		Cursor cursor = db.query("user", new String[] { "id", "phone" },
				"id=?", new String[] { "1" }, null, null, null, null);

		// 查询结果集
		dbList = new ArrayList<String>();
		while (cursor.moveToNext()) {
			String phone = cursor.getString(cursor.getColumnIndex("phone"));
			dbList.add(phone);
		}
		cursor.close();
		db.close();
		// 本地保存的手机号与当前登录的不同时，先解除账号绑定
		if (dbList.size() != 0) {
			// Only the first stored phone matters; when the table is empty this check is skipped
			// and no "*" registration is made.
			String phone = dbList.get(0);
			if (!phone.equals(Preference.GetPreference(getApplicationContext(),
					"cellphone"))) {
				XGPushManager.registerPush(this, "*"); // 反注册状态
			}
		}

		// Registers the same account twice: once without a callback, then again with a callback
		// whose outcome is reported to the handlers.
		XGPushManager.registerPush(this, "promulgator_"
				+ Preference.GetPreference(getApplicationContext(),
						"cellphone"));

		HandlerExtension handler = new HandlerExtension(this);
		// Whichever callback fires fills and sends this one Message m. It goes to
		// HandlerExtension, whose handleMessage only resolves the activity reference and does not
		// read the message.
		m = handler.obtainMessage();
		XGPushManager.registerPush(getApplicationContext(), "promulgator_"
				+ Preference.GetPreference(getApplicationContext(),
						"cellphone"), new XGIOperateCallback() {
			@Override
			public void onSuccess(Object data, int flag) {
				Log.w("TPush", "+++ register push sucess. token:"
						+ data);
				m.obj = "+++ register push sucess. token:" + data;
				m.sendToTarget();
			}

			@Override
			public void onFail(Object data, int errCode, String msg) {
				Log.w("TPush", "+++ register push fail. token:" + data
						+ ", errCode:" + errCode + ",msg:" + msg);

				m.obj = "+++ register push fail. token:" + data + ", errCode:"
						+ errCode + ",msg:" + msg;
				m.sendToTarget();

				// On failure it also posts XG_FILURE to the handler field, not the local
				// HandlerExtension. That handler retries initXinge only when isNetworkAvailable
				// returns true, so no retry is made while the network is down.
				HomePageActivity.this.handler.obtainMessage(XG_FILURE).sendToTarget();
			}
		});

	}

	/**
	 * Holds the activity through a WeakReference so that queued push messages do not keep a
	 * destroyed activity reachable.
	 */
	private static class HandlerExtension extends Handler {
		WeakReference<HomePageActivity> mActivity;

		HandlerExtension(HomePageActivity activity) {
			mActivity = new WeakReference<HomePageActivity>(activity);
		}

		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			HomePageActivity theActivity = mActivity.get();
			if (theActivity == null) {
				theActivity = new HomePageActivity();
			}

		}
	}

	/**
	 * Main result dispatcher. Each request thread is built with a success and a failure what code,
	 * and this switch handles them: XG_FILURE retries push, 302 and 303 carry account info, 200
	 * and 201 carousel data, 100 cargo detail, and 104 the crash-log reply. Other codes, such as
	 * 101 and 105, fall through to default.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case XG_FILURE:
				// 重新注册信鸽
				boolean network = isNetworkAvailable(HomePageActivity.this);
				if (network) {
					initXinge();
				}
				break;
			// 取得认证信息
			case 302:
				// On success the account fields are copied into Preference storage, where the
				// click handlers and ifGuide read them later.
				String res = msg.getData().getString("result");
				System.out.println("homepage=========res  " + res);
				try {
					// An empty error field marks a successful response; any other value means
					// nothing below is stored.
					String error = JsonDealTool.getError(res, "error");
					if (("").equals(error)) {
						String certificationStatus = JsonDealTool.getOnedata(
								res, "certificationStatus");
						Preference.SetPreference(getApplicationContext(),
								"certificationStatus", certificationStatus);

						// 判断是否设置过支付密码
						String hasPayPassword = JsonDealTool.getOnedata(res,
								"hasPayPassword");
						Preference.SetPreference(getApplicationContext(),
								"hasPayPassword", hasPayPassword);
						JsonDealTool.getError(res, "nickname");
						String invitationcode = JsonDealTool.getError(res,
								"invitationCode");
						Preference.SetPreference(getApplicationContext(),
								"invitationCode", invitationcode);
						String adminUserPhone = JsonDealTool.getError(res,
								"adminUserPhone");
						Preference.SetPreference(getApplicationContext(),
								"adminUserPhone", adminUserPhone);
						// Statuses 1 and 2 keep the server's identity details and 0 and 3 blank
						// them; any other value leaves the stored details unchanged.
						if ("1".equals(certificationStatus)
								|| "2".equals(certificationStatus)) {
							String phone = JsonDealTool.getOnedata(res,
									"cellphone");
							String idCard = JsonDealTool.getOnedata(res,
									"idCard");
							String realName = JsonDealTool.getOnedata(res,
									"realName");
							String company = JsonDealTool.getOnedata(res,
									"company");
							String idCardImage = JsonDealTool.getOnedata(res,
									"idCardImage");
							String operationCardImage = JsonDealTool
									.getOnedata(res, "operationCardImage");

							Preference.SetPreference(getApplicationContext(),
									"cellphone", phone);
							Preference.SetPreference(getApplicationContext(),
									"realName", realName);
							Preference.SetPreference(getApplicationContext(),
									"company", company);
							Preference.SetPreference(getApplicationContext(),
									"idCard", idCard);
							Preference.SetPreference(getApplicationContext(),
									"idCardImage", idCardImage);
							Preference.SetPreference(getApplicationContext(),
									"operationCardImage",
									operationCardImage);
						} else if ("0".equals(certificationStatus)
								|| "3".equals(certificationStatus)) {
							// 不存储或覆盖之前填写过的无用信息
							Preference.SetPreference(getApplicationContext(),
									"realName", "");
							Preference.SetPreference(getApplicationContext(),
									"company", "");
							Preference.SetPreference(getApplicationContext(),
									"idCard", "");
							Preference.SetPreference(getApplicationContext(),
									"idCardImage", "");
							Preference.SetPreference(getApplicationContext(),
									"operationCardImage", "");
						}
					}
				} catch (JSONException e) {
					// A malformed response is only logged, and the stored preferences keep their
					// previous values.
					e.printStackTrace();
				}
				break;
			case 303:
				System.out.println("fail==============fail");
				break;

			// 查询滚动图片返回信息
			case 200:
				String scrollResult = msg.getData().getString("result");
				System.out.println("result=====" + scrollResult);
				try {
					JsonDealTool.getOnedata(scrollResult, "error");
					// setScrollPic parses the list and then rebuilds the carousel.
					setScrollPic(scrollResult);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 201:
				System.out.println("fffffffffail=====");
				break;
			case 100:
				// 得到订单的所有信息
				String result = msg.getData().getString("result");
				System.out.println("result================" + result);
				try {
					// An empty error opens the cargo detail screen, "-1009" shows a dialog whose
					// button only dismisses it, and any other error shows the server's message
					// field as a toast.
					String error = JsonDealTool.getError(result, "error");
					// 请求成功
					if (("").equals(error)) {
						setCargoInfo(result);
					} else if (("-1009").equals(error)) {
						new AlertDialog.Builder(HomePageActivity.this)
								.setMessage("您已删除此条货运信息")
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
									}
								}).create().show();

					} else {
						// 请求失败
						String message = JsonDealTool.getError(result,
								"message");
						Toast.makeText(HomePageActivity.this, message,
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 104:
				JSONObject json;
				try {
					String result104 = msg.getData().getString("result");
					json = new JSONObject(result104);
					// When the upload reply's value is "success", the crash log is overwritten
					// with an empty string, so on the next launch ifGuide finds it empty and does
					// not send it again.
					if ("success".equals(json.get("value"))) {
						File file = new File("/sdcard/err.txt");
						FileOutputStream fos;
						fos = new FileOutputStream(file);
						fos.write("".getBytes());
						fos.flush();
						fos.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onStart() {
		super.onStart();
		// Runs every time the activity becomes visible, so the certification and payment-password
		// flags are refreshed after the user returns from other screens. When ifGuide calls
		// finish() inside onCreate, Android goes straight to onDestroy, so this request is not
		// sent on the guide and login paths.
		getInfo();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The executor exists only when ifGuide reached the logged-in branch, hence the null
		// check. shutdownNow interrupts ScrollTask's sleep, and its loop then sees isShutdown and
		// stops.
		if (scheduledExecutorService != null) {
			scheduledExecutorService.shutdownNow();
		}
	}

	@OnClick(R.id.ll_huoyunxinxi)
	public void setLlHuoyunxinxi(View view) {
		Intent intent = new Intent(HomePageActivity.this,
				XinxifabuActivity.class);
		startActivity(intent);
	}

	@OnClick(R.id.ll_zhaoche)
	public void setLlZhaoche(View view) {
		// Gated on the certificationStatus stored by handler case 302. Statuses 0 and 3 offer to
		// open RenZhengActivity, 1 shows a waiting message, and 2 opens AddTransinfoActivity; an
		// empty or unknown value does nothing.
		String certificationStatus = Preference.GetPreference(
				getApplicationContext(), "certificationStatus");
		if ("0".equals(certificationStatus)) {
			AlertDialog dialog = new AlertDialog.Builder(HomePageActivity.this)
					.setMessage("您没有填写认证信息，请先认证")
					.setNegativeButton("取消", null)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(HomePageActivity.this,
									RenZhengActivity.class);
							startActivity(intent);
						}
					}).create();
			dialog.show();
		} else if ("1".equals(certificationStatus)) {
			AlertDialog dialog = new AlertDialog.Builder(HomePageActivity.this)
					.setMessage("您的信息已成功提交！我们将尽快为您审核，并在一个工作日内短信通知您审核结果！感谢等待")
					.setNegativeButton("取消", null)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).create();
			dialog.show();
		} else if ("2".equals(certificationStatus)) {
			Intent intent = new Intent(HomePageActivity.this,
					AddTransinfoActivity.class);
			startActivity(intent);
		} else if ("3".equals(certificationStatus)) {
			AlertDialog dialog = new AlertDialog.Builder(HomePageActivity.this)
					.setMessage("您的认证信息没有通过审核，请重新认证")
					.setNegativeButton("取消", null)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(HomePageActivity.this,
									RenZhengActivity.class);
							startActivity(intent);
						}
					}).create();
			dialog.show();
		}
	}

	@OnClick(R.id.ll_zhifu)
	public void setLlZhifu(View view) {
		// Same status gate as setLlZhaoche. For status 2 the stored hasPayPassword decides: "true"
		// with an empty loginpwd goes to LoginPwdActivity, told to continue to JieSuanActivity,
		// while a non-empty loginpwd opens JieSuanActivity directly. "false" opens SetPwdActivity,
		// and any other value opens nothing.
		String certificationStatus = Preference.GetPreference(
				getApplicationContext(), "certificationStatus");
		if ("0".equals(certificationStatus)) {
			AlertDialog dialog = new AlertDialog.Builder(HomePageActivity.this)
					.setMessage("您没有填写认证信息，请先认证")
					.setNegativeButton("取消", null)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(HomePageActivity.this,
									RenZhengActivity.class);
							startActivity(intent);
						}
					}).create();
			dialog.show();
		} else if ("1".equals(certificationStatus)) {
			AlertDialog dialog = new AlertDialog.Builder(HomePageActivity.this)
					.setMessage("您的信息已成功提交！我们将尽快为您审核，并在一个工作日内短信通知您审核结果！感谢等待")
					.setNegativeButton("取消", null)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).create();
			dialog.show();
		} else if ("2".equals(certificationStatus)) {
			String hasPayPassword = Preference.GetPreference(this,
					"hasPayPassword");
			System.out.println("hasPayPassword===" + hasPayPassword);
			if ("true".equals(hasPayPassword)) {
				System.out.println("设置过支付密码");
				String loginpwd = Preference.GetPreference(this,
						"loginpwd");
				if ("".equals(loginpwd)) {
					System.out.println("没有登录过支付密码");
					Intent intent = new Intent(HomePageActivity.this,
							LoginPwdActivity.class);
					intent.putExtra("toactivity", "JieSuanActivity");
					startActivity(intent);
				} else {
					System.out.println("登录过支付密码");
					Intent intent = new Intent(HomePageActivity.this,
							JieSuanActivity.class);
					startActivity(intent);
				}
			} else if ("false".equals(hasPayPassword)) {
				System.out.println("没有设置过支付密码");
				Intent intent = new Intent(HomePageActivity.this,
						SetPwdActivity.class);
				startActivity(intent);
			}
		} else if ("3".equals(certificationStatus)) {
			AlertDialog dialog = new AlertDialog.Builder(HomePageActivity.this)
					.setMessage("您的认证信息没有通过审核，请重新认证")
					.setNegativeButton("取消", null)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(HomePageActivity.this,
									RenZhengActivity.class);
							startActivity(intent);
						}
					}).create();
			dialog.show();
		}
	}

	@OnClick(R.id.ll_geren)
	public void setLlGeren(View view) {
		Intent intent = new Intent(HomePageActivity.this,
				GeRenCenterActivity.class);
		startActivity(intent);
	}

	@OnClick(R.id.ll_kefu)
	public void setLlKefu(View view) {
		// The call is offered only when the SIM state is READY; otherwise the number is shown in a
		// dialog to be dialled from another phone.
		if (isCanUseSim()) {
			AlertDialog dialog = new AlertDialog.Builder(HomePageActivity.this)
					.setMessage("您将拨打客服电话").setNegativeButton("取消", null)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// ACTION_CALL places the call directly and needs the CALL_PHONE
							// permission; the dialog is the only confirmation step.
							Intent intent = new Intent(
									Intent.ACTION_CALL,
									Uri.parse("tel:4000000000"));
							startActivity(intent);
						}
					}).create();
			dialog.show();
		} else {
			AlertDialog dialog = new AlertDialog.Builder(HomePageActivity.this)
					.setMessage("您没有SIM卡，客服电话为：4000000000，请用其他手机拨打")
					.setNegativeButton("取消", null)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).create();
			dialog.show();
		}
	}

	@OnClick(R.id.ll_zhif)
	public void qianKuan(View view) {
		// Same status gate again; here status 2 opens PayMoneyActivity.
		String certificationStatus = Preference.GetPreference(
				getApplicationContext(), "certificationStatus");
		if ("0".equals(certificationStatus)) {
			AlertDialog dialog = new AlertDialog.Builder(HomePageActivity.this)
					.setMessage("您没有填写认证信息，请先认证")
					.setNegativeButton("取消", null)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(HomePageActivity.this,
									RenZhengActivity.class);
							startActivity(intent);
						}
					}).create();
			dialog.show();
		} else if ("1".equals(certificationStatus)) {
			AlertDialog dialog = new AlertDialog.Builder(HomePageActivity.this)
					.setMessage("您的信息已成功提交！我们将尽快为您审核，并在一个工作日内短信通知您审核结果！感谢等待")
					.setNegativeButton("取消", null)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).create();
			dialog.show();
		} else if ("2".equals(certificationStatus)) {
			Intent intent = new Intent(HomePageActivity.this,
					PayMoneyActivity.class);
			startActivity(intent);
		} else if ("3".equals(certificationStatus)) {
			AlertDialog dialog = new AlertDialog.Builder(HomePageActivity.this)
					.setMessage("您的认证信息没有通过审核，请重新认证")
					.setNegativeButton("取消", null)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(HomePageActivity.this,
									RenZhengActivity.class);
							startActivity(intent);
						}
					}).create();
			dialog.show();
		}
	}

	public void ifGuide() {
		// A stored count of 0, or no stored value, opens GuideActivity, writes 1 and closes this
		// screen. Every later launch therefore takes the else branch.
		preferences = getSharedPreferences("count", MODE_WORLD_READABLE);
		// 判断程序与第几次运行，如果是第一次运行则跳转到引导界面，否则跳转到主界面
		int count = preferences.getInt("count", 0);
		if (count == 0) {
			Intent intent = new Intent();
			intent.setClass(HomePageActivity.this, GuideActivity.class);
			startActivity(intent);
			SharedPreferences.Editor editor = preferences.edit();
			// 存入数据
			editor.putInt("count", ++count);
			// 提交修改
			editor.commit();
			finish();

		} else {
			String phone = Preference.GetPreference(getApplicationContext(),
					"cellphone");
			String token = Preference.GetPreference(getApplicationContext(),
					"token");
			String id = Preference.GetPreference(getApplicationContext(),
					"id");
			Preference.GetPreference(getApplicationContext(), "realName");
			Preference.GetPreference(getApplicationContext(),
					"certificationStatus");
			System.out.println("iiiid===" + id);
			// 不输出token的值
			System.out.println("ttttoken===" + ("".equals(token) ? "" : "***"));

			// A non-empty crash log is uploaded before the login check, so it is sent even when
			// the user is then redirected to LoginActivity.
			File file = new File("/sdcard/err.txt");
			String errormessage = CrashHandler.txt2String(file);
			if (!"".equals(errormessage)) {
				try {
					logRepost();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

			// If any one of cellphone, token or id is empty, the user is treated as logged out.
			if ("".equals(phone) || "".equals(token) || "".equals(id)) {
				// 判断是否登录过
				Intent intent = new Intent(HomePageActivity.this,
						LoginActivity.class);
				startActivity(intent);
				finish();
			} else {
				// 升级
				UmengUpdateAgent.setSlotId("54357");
				UmengUpdateAgent
						.forceUpdate(HomePageActivity.this.getApplicationContext());
				// On the logged-in path, update checks, push registration and the carousel are set
				// up here, once per onCreate; onStart does not repeat them.
				checkVersion();
				// 初始化信鸽推送
				initXinge();
				// 初始化轮播图
				initLunbotu();
				// 设置图片滚动任务
				scheduledExecutorService = Executors
						.newSingleThreadScheduledExecutor();
				// Fixed-rate runs of one task never overlap, and ScrollTask.run loops until
				// shutdown. In practice it starts once after one second and then paces itself with
				// its own five-second sleep instead of the two-second period.
				scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(),
						1, 2, TimeUnit.SECONDS); // 延迟1秒开始，之后每2秒执行一次
			}
		}
	}

	public void logRepost() throws UnsupportedEncodingException {
		// Builds a multipart crash report from the cellphone, the current time as yyyy-MM-dd
		// HH:mm:ss, manufacturer and model joined by a space, the Android release, the app version
		// and the log text. StringBody's constructor is what declares
		// UnsupportedEncodingException.
		String cellphone = Preference.GetPreference(getApplicationContext(),
				"cellphone");
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 设置日期格式
		String date = df.format(new Date());
		String phoneType = Build.MANUFACTURER + " "
				+ Build.MODEL;
		String systemVersion = Build.VERSION.RELEASE;
		String appVersion = CustomUtils
				.getVersion(getApplicationContext());
		File file = new File("/sdcard/err.txt");
		String errorMessage = CrashHandler.txt2String(file);

		String url = "https://app.example/customer/api/v1/log/promulgator/logReport";

		RequestParams params = new RequestParams();
		MultipartEntity entity = new MultipartEntity();
		entity.addPart("cellphone", new StringBody(cellphone));
		entity.addPart("date", new StringBody(date));
		entity.addPart("phoneType", new StringBody(phoneType));
		entity.addPart("systemVersion", new StringBody(systemVersion));
		entity.addPart("appVersion", new StringBody(appVersion));
		entity.addPart("errorMessage", new StringBody(errorMessage));
		params.setBodyEntity(entity);
		// Codes 104 and 105 route the reply to handler: 104 empties the log on success, and 105
		// has no case.
		getDateThreadNodial getData = new getDateThreadNodial(
				getApplicationContext(), handler, 104, 105);
		getData.doPost(url, params, null);
	}

	public void getInfo() {
		// Fetches the account record for the stored id, authorised with the stored token after the
		// "promulgatorToken " prefix; the reply arrives in handler as 302 or 303.
		String url = "https://app.example/customer/api/v1/accounts/promulgator/"
				+ Preference.GetPreference(getApplicationContext(), "id");
		getDateThreadNodial getData = new getDateThreadNodial(this, handler,
				302, 303);
		RequestParams params = new RequestParams();
		params.addHeader("Authorization", "promulgatorToken "
				+ Preference.GetPreference(getApplicationContext(), "token"));
		getData.doGetH(url, params, null);

	}

	// 查询滚动图片
	public void getScrollPic() {
		// Posts an empty body; the reply arrives in handler as 200 or 201.
		String url = "https://app.example/customer/api/v1/transform/transform";

		System.out.println("url=====" + url);
		getDateThreadNodial getData = new getDateThreadNodial(this, handler,
				200, 201);

		RequestParams params = new RequestParams();
		getData.doPost(url, params, null);
	}

	// 取得滚动信息存入内存
	public void setScrollPic(String response) throws JSONException {
		// Reads wrapperList as an array and copies each element's photoAddr and neturl into the
		// same index of imgAddr and imgUrl; with three wrappers, both arrays get length 3.
		String wrapperList = JsonDealTool.getOnedata(response,
				"wrapperList");
		String[] wrap = JsonDealTool.getArray(wrapperList);
		imgAddr = new String[wrap.length];
		imgUrl = new String[wrap.length];
		for (int i = 0; i < wrap.length; i++) {
			String wrapper = wrap[i];
			String photoAddr = JsonDealTool
					.getOnedata(wrapper, "photoAddr");
			imgAddr[i] = photoAddr;
			String neturl = JsonDealTool.getOnedata(wrapper, "neturl");
			imgUrl[i] = neturl;
		}
		System.out.println("llengthhhhhhh===" + imgAddr.length);
		for (int i = 0; i < wrap.length; i++) {
			System.out.println(i + imgAddr[i]);
		}
		// Rebuilds the pager, its adapter and its listeners from scratch.
		initLunbotu();
	}

	// 添加图片到view
	public void initLunbotu() {
		// 为List<View>添加数据
		imageResId = new int[] { R.drawable.banner4, R.drawable.banner1,
				R.drawable.bannner2, R.drawable.banner3 };
		// Each call creates fresh ImageViews and a new adapter, so calling it again replaces the
		// pages rather than adding to them.
		imageViews = new ArrayList<View>();
		ImageView imageView;
		for (int i = 0; i < imageResId.length; i++) {
			imageView = new ImageView(this);
			imageView.setImageResource(imageResId[i]);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageViews.add(imageView);
		}
		// 设置小点的显示
		dots = new ArrayList<View>();
		dots.add(findViewById(R.id.v_dot1));
		dots.add(findViewById(R.id.v_dot2));
		dots.add(findViewById(R.id.v_dot3));
		dots.add(findViewById(R.id.v_dot4));
		// Dots past the image count are hidden: with three drawables the fourth dot would be GONE,
		// and with the current four all stay visible.
		for (int i = 0; i < dots.size(); i++) {
			if (i < imageResId.length) {
				dots.get(i).setVisibility(View.VISIBLE);
			} else {
				dots.get(i).setVisibility(View.GONE);
			}
		}
		// 设置页面滑动监听
		myPageChangeListener = new MyPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {

				// Moves the focused background from the previous dot to the new one. The position
				// must stay below dots.size(), or get throws IndexOutOfBoundsException.
				currentItem = position; // 设置当前页面到viewPager
				dots.get(oldPosition).setBackgroundResource(
						R.drawable.dot_normal);
				dots.get(position).setBackgroundResource(R.drawable.dot_focused);
				oldPosition = position;
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		};

		viewPager.setAdapter(new MyPagerAdapter());
		viewPager.setCurrentItem(initPositon);
		viewPager.setOnPageChangeListener(myPageChangeListener);
		// The touch listener lets the user's gestures pause and resume ScrollTask.
		viewPager.setOnTouchListener(new MyTouchListener());
	}

	// handler处理视图切换
	Handler handler1 = new Handler() {
		// Runs on the UI thread. ScrollTask only changes currentItem and sends an empty message
		// here, because the ViewPager may only be changed from the thread that created it.
		public void handleMessage(Message msg) {
			viewPager.setCurrentItem(currentItem);
		};
	};

	// 当手指放在上面把自动滚动停下来
	class MyTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// A drag (ACTION_MOVE) pauses auto-scroll, while ACTION_UP and every other action,
			// including ACTION_DOWN, resume it. Returning false leaves the event to the pager, so
			// swiping still works.
			switch (event.getAction()) {
			case MotionEvent.ACTION_MOVE:
				isContinue = false;
				break;
			case MotionEvent.ACTION_UP:
			default:
				isContinue = true;
				isSleep = true;
				break;
			}
			return false;
		}
	}

	// Viewpager适配器。
	private class MyPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// The page count equals the number of ImageViews.
			return imageViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		/**
		 * Neither destroyItem overload removes anything, so views once added stay attached to the
		 * pager.
		 */
		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			return;
		}

		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public Object instantiateItem(ViewGroup view, final int position) {
			try {
				// Because views are never removed, adding one that already has a parent throws
				// IllegalStateException. The empty catch swallows it, and the existing view is
				// returned with the click listener set on its first add.
				view.addView(imageViews.get(position));
				imageViews.get(position).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								// Pages 0 to 3 open ScrollpicInfoActivity with their own index as
								// the imgurl extra; for example, the second page sends "1". Higher
								// positions do nothing.
								switch (position) {
								case 0:
									Intent intent0 = new Intent(
											HomePageActivity.this,
											ScrollpicInfoActivity.class);
									intent0.putExtra("imgurl", "0");
									startActivity(intent0);
									break;
								case 1:
									Intent intent1 = new Intent(
											HomePageActivity.this,
											ScrollpicInfoActivity.class);
									intent1.putExtra("imgurl", "1");
									startActivity(intent1);
									break;
								case 2:
									Intent intent2 = new Intent(
											HomePageActivity.this,
											ScrollpicInfoActivity.class);
									intent2.putExtra("imgurl", "2");
									startActivity(intent2);
									break;
								case 3:
									Intent intent3 = new Intent(
											HomePageActivity.this,
											ScrollpicInfoActivity.class);
									intent3.putExtra("imgurl", "3");
									startActivity(intent3);
									break;
								default:
									break;
								}
							}
						});
			} catch (Exception e) {

			}
			return imageViews.get(position);
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			// No state is saved, and restoreState ignores its input.
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}
	}

	// 让viewpager自动滚动动画
	private class ScrollTask implements Runnable {
		@Override
		public void run() {
			// Re-reads the page count on each run. With no images the loop is skipped, and the
			// method sleeps five seconds and calls itself again until the executor shuts down.
			int imgs = imageViews.size();

			// Runs while the executor is live. When isContinue is true, each pass advances
			// currentItem, asks handler1 to show it and waits five seconds, so the page changes
			// about every five seconds.
			while (imgs != 0 && !scheduledExecutorService.isShutdown()) {
				if (isContinue) {
					try {
						currentItem++;
						handler1.sendEmptyMessage(0);
						sleep(5000);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			try {
				// Re-enters run on the same thread after the pause, and stops once isShutdown is
				// true.
				sleep(5000);
				if (!scheduledExecutorService.isShutdown()) {
					run();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Interrupts from shutdownNow are caught and logged here, so the calling loop has to check
	 * isShutdown itself.
	 */
	private void sleep(long time) {
		try {
			Thread.sleep(time);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Pairs with onResume: it ends the analytics page and session started there and tells the push
	 * library that the activity has stopped.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// Umeng统计时长
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("SplashScreen");
		XGPushManager.onActivityStoped(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SplashScreen"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
		// 信鸽推送处理
		XGPushClickedResult click = XGPushManager.onActivityStarted(this);
		if (click != null) { // 判断是否来自信鸽的打开方式
			System.out.println("点击通知：" + click.toString());
			// 获取自定义key-value
			String customContent = click.getCustomContent();
			if (customContent != null && customContent.length() != 0) {
				try {
					JSONObject obj = new JSONObject(customContent);
					System.out.println("点击通知json：" + obj);
					Log.d("TPush", "key-value:" + obj);
					// Routes on the type field. Types 1, 4 and 5 open RecOrderDriverActivity with
					// cargoId and cargoNumber (as cargoNum), 2 fetches the cargo through
					// getCargoInfo, and 3 opens RedPackageInfoActivity. Types 6 to 8 open
					// PayDetailsActivity with orderId, 9 opens RedPackageActivity, and 10 or any
					// other type does nothing. A missing required key makes getString throw, so no
					// screen opens.
					String type = obj.getString("type");
					System.out.println("hhhhhhh" + customContent);
					if ("1".equals(type)) {
						String cargoId = obj.getString("cargoId");
						String cargoNumber = obj.getString("cargoNumber");
						obj.optString("count");
						Intent intent = new Intent(HomePageActivity.this,
								RecOrderDriverActivity.class);
						intent.putExtra("cargoId", cargoId);
						intent.putExtra("cargoNum", cargoNumber);
						startActivity(intent);
					} else if ("2".equals(type)) {
						String cargoId = obj.getString("cargoId");
						obj.optString("count");
						getCargoInfo(cargoId);
					} else if ("3".equals(type)) {
						String promulgatorHongbaoId = obj
								.getString("promulgatorHongbaoId");
						Intent intent = new Intent(HomePageActivity.this,
								RedPackageInfoActivity.class);
						intent.putExtra("promulgatorHongbaoId",
								promulgatorHongbaoId);
						startActivity(intent);
					} else if ("4".equals(type)) {
						String cargoId = obj.getString("cargoId");
						obj.optString("count");
						String cargoNumber = obj.getString("cargoNumber");
						Intent intent = new Intent(HomePageActivity.this,
								RecOrderDriverActivity.class);
						intent.putExtra("cargoId", cargoId);
						intent.putExtra("cargoNum", cargoNumber);
						startActivity(intent);
					} else if ("5".equals(type)) {
						String cargoId = obj.getString("cargoId");
						String cargoNumber = obj.getString("cargoNumber");
						Intent intent = new Intent(HomePageActivity.this,
								RecOrderDriverActivity.class);
						intent.putExtra("cargoId", cargoId);
						intent.putExtra("cargoNum", cargoNumber);
						startActivity(intent);
					} else if ("6".equals(type)) {
						String orderId = obj
								.getString("orderId");
						Intent intent = new Intent(HomePageActivity.this,
								PayDetailsActivity.class);
						intent.putExtra("orderId", orderId);
						startActivity(intent);
					} else if ("7".equals(type)) {
						String orderId = obj
								.getString("orderId");
						Intent intent = new Intent(HomePageActivity.this,
								PayDetailsActivity.class);
						intent.putExtra("orderId", orderId);
						startActivity(intent);
					} else if ("8".equals(type)) {
						String orderId = obj
								.getString("orderId");
						Intent intent = new Intent(HomePageActivity.this,
								PayDetailsActivity.class);
						intent.putExtra("orderId", orderId);
						startActivity(intent);
					} else if ("9".equals(type)) {
						Intent intent = new Intent(HomePageActivity.this,
								RedPackageActivity.class);
						startActivity(intent);
					} else if ("10".equals(type)) {
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void getCargoInfo(String cargoId) {
		// 请求信息接口设置
		String url = "https://app.example/customer/api/v1/cargos/" + cargoId;
		RequestParams params = new RequestParams();
		params.addHeader("Authorization", "promulgatorToken "
				+ Preference.GetPreference(getApplicationContext(), "token"));
		// The reply is handled by case 100 in handler, which calls setCargoInfo; 101 has no case.
		getDateThreadNodial getData = new getDateThreadNodial(this, handler,
				100, 101);
		getData.doGetH(url, params, null);
	}

	public void setCargoInfo(String response) {
		// Maps the whole response to one TransListInfo. A status of "0" opens
		// ShipOrderDetailsActivity and any other value opens ShipOrderDetails1Activity, both
		// receiving the one-item list as a Serializable extra.
		TransListInfo bean = JsonDealTool.json2Bean(response,
				TransListInfo.class);
		listCargo = new ArrayList<TransListInfo>();
		listCargo.add(bean);
		System.out.println("ssssstatus===" + listCargo.get(0).getStatus());
		if ("0".equals(listCargo.get(0).getStatus())) {
			Intent intent = new Intent(HomePageActivity.this,
					ShipOrderDetailsActivity.class);
			intent.putExtra("list", (Serializable) listCargo);
			startActivity(intent);
		} else {
			Intent intent = new Intent(HomePageActivity.this,
					ShipOrderDetails1Activity.class);
			intent.putExtra("list", (Serializable) listCargo);
			startActivity(intent);
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press sets isExit and shows the toast; a second press while isExit is
		// still true finishes and ends the process. Returning false for every key leaves the event
		// unconsumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isExit == false) {
				isExit = true; // 准备退出
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				if (!hasTask) {
					tExit.schedule(task, 2000);
				}

			} else {
				finish();
				System.exit(0);
			}
		}
		return false;
	}

	/**
	 * 判断SIM卡是否可用
	 * 
	 */
	public boolean isCanUseSim() {
		// Only SIM_STATE_READY counts; any other state, or an exception from the telephony
		// service, returns false.
		boolean canUse = false;
		try {
			TelephonyManager mgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			canUse = TelephonyManager.SIM_STATE_READY == mgr.getSimState();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return canUse;
	}
}
