/*
 * Settings screen that shows the installed versionName and handles back, a two-state switch image,
 * feedback and about links, update checks through UmengUpdateAgent, and logout. Logout first saves
 * the current cellphone into row id 1 of the user table. It then unregisters push, removes the
 * login, certification and account preferences, opens LoginActivity and calls
 * AbtShareApplication.exit. A separate update() posts to a version endpoint through getDateThread,
 * and handler shows the returned version in a dialog. MobclickAgent page tracking is bracketed by
 * onResume and onPause.
 */
package com.alvizo.abt.activitys;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alvizo.abt.R;
import com.alvizo.abt.beans.AbtShareApplication;
import com.alvizo.abt.threads.getDateThread;
import com.alvizo.abt.tools.DatabaseHelper;
import com.alvizo.abt.tools.JsonDealTool;
import com.alvizo.abt.tools.LoadDialogDao;
import com.alvizo.abt.tools.Preference;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.tencent.android.tpush.XGPushManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.lang.ref.WeakReference;

import org.json.JSONException;

/*
 * 设置主界面
 */
public class SettingsActivity extends ActionBarActivity{
	/**
	 * Static and set in onCreate. getVerCode reads this field rather than its context's package
	 * name, so it depends on onCreate having run first.
	 */
	private static String packgeName; 
	private String vercode;
	/**
	 * Created only by update(). onDestroy hides it when it is set.
	 */
	LoadDialogDao dial;
	/**
	 * Application context stored in onCreate. The logout listener uses it to unregister push.
	 */
	Context context;
	@ViewInject(R.id.btn_tuichu)
	Button exit;
	@ViewInject(R.id.tv_version)
	TextView tvVersion;
	@ViewInject(R.id.rl_qingkonghuancun)
	RelativeLayout cache;
	@ViewInject(R.id.rl_fenxiangshezhi)
	RelativeLayout share;
	@ViewInject(R.id.rl_jianchagengxin)
	RelativeLayout update;
	@ViewInject(R.id.rl_yijianfankui)
	RelativeLayout advice;
	@ViewInject(R.id.rl_guanyutuotuo)
	RelativeLayout about;
	@ViewInject(R.id.ll_back)
	LinearLayout llBack;
	/**
	 * Handles replies from update(). It reads "result" without checking msg.what, so both codes
	 * passed to getDateThread take this same path. An empty result shows nothing; otherwise the
	 * "version" field is shown as a "current X is already the latest version" dialog.
	 */
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
				String result= msg.getData().getString("result");
					System.out.println("检测更新===="+result);
				try {
					if(!"".equals(result)){					
						String version = JsonDealTool.getOnedata(result, "version");
										String title="当前"+version+"已是最新版本";
										AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this) 
												.setTitle(title) 
												.setPositiveButton("确定", new DialogInterface.OnClickListener() 
												{ 
												public void onClick(DialogInterface dialog, int whichButton) 
												{ 
														dialog.dismiss(); 			
												} 
												}); 
										builder.show(); 
					}
				} catch (JSONException e) {					
					e.printStackTrace();
				}
		}
	};
	/**
	 * Injected from the same R.id.ll_back view as llBack.
	 */
	@ViewInject(R.id.ll_back)
	private LinearLayout ll_back;
	@ViewInject(R.id.ibtn_switch)
	ImageButton ibtnSwitch;
	/**
	 * 1 means the switch1 drawable and 2 means switch2. It starts at 1 and is held only in this
	 * field.
	 */
	int tagSwitch=1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		ViewUtils.inject(SettingsActivity.this);
		//添加Activity到容器中
		AbtShareApplication.getInstance().addActivity(this);
		context = getApplicationContext();
		//获取包名
		packgeName=getPackageName();
		//获取版本号
		vercode=getVerCode(this);
		//显示现在的版本号
		tvVersion.setText("当前版本号"+vercode);
		
	}
	//获取版本号
	public static String getVerCode(Context context) {  
        // Returns the versionName, or "" when the package lookup throws NameNotFoundException.
        String verCode = ""; 
        try {   
              verCode = context.getPackageManager().getPackageInfo(  
            		  packgeName, 0).versionName; 
           } catch (PackageManager.NameNotFoundException e) {   //异常捕捉
            }    
        return verCode;   
  }    
	
	/**
	 * 返回按钮点击事件监听
	 */
	@OnClick(R.id.ll_back)
	public void setLlBack(View view){
		finish();
	}
	
	/**
	 * switch选择按钮点击事件监听
	 */
	@OnClick(R.id.ibtn_switch)
	public void setIbtnSwitch(View view){
		// Each click flips between 1 and 2. These are the only values ever assigned, so one branch
		// always runs.
		if (1==tagSwitch) {
			ibtnSwitch.setBackgroundResource(R.drawable.switch2);
			tagSwitch=2;
		}else if (2==tagSwitch) {
			ibtnSwitch.setBackgroundResource(R.drawable.switch1);
			tagSwitch=1;
		}
	}
	
	/**
	 * 分享按钮点击事件监听
	 */
	@OnClick(R.id.rl_fenxiangshezhi)
	public void setRlFenxiangshezhi(View view){
		
	}
	
	/**
	 * 清除缓存按钮点击事件监听
	 */
	@OnClick(R.id.rl_qingkonghuancun)
	public void setRlQingkonghuancun(View view){
		Toast.makeText( this , "以清空为0k" , Toast.LENGTH_SHORT).show( );
	}
	
	/**
	 * 意见反馈按钮点击事件监听
	 */
	@OnClick(R.id.rl_yijianfankui)
	public void setRlYijianfankui(View view){
		Intent intent = new Intent(this,FeedBackActivity.class);
		startActivity(intent);
	}
	
	
	
	
	/**
	 * 更新检测按钮点击事件监听
	 */
	@OnClick(R.id.rl_jianchagengxin)
	public void updateClick(View view){
		// Resets the agent to its defaults and forces a check. checkVersion then reconfigures the
		// agent's static settings and calls update.
		UmengUpdateAgent.setDefault();
	    UmengUpdateAgent.setSlotId("UMENG_SLOT_ID");
	    UmengUpdateAgent.forceUpdate(getApplicationContext());
	    checkVersion();
	}
	
	//有wifi即可更新
	private void checkVersion() {
		UmengUpdateAgent.setUpdateOnlyWifi(true);//只在Wi-Fi接入情况下才进行更新
		// With auto popup off, the listener below must show the update dialog itself for status 0.
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
				// Statuses other than 0 to 3 produce no feedback.
				switch (updateStatus) {
				case 0: // has update
					UmengUpdateAgent.showUpdateDialog(getApplicationContext(), updateInfo);
					break;
				case 1: // has no update
					Toast.makeText(getApplicationContext(), "当前已是最新版",Toast.LENGTH_SHORT).show();
					break;
				case 2: // none wifi
					Toast.makeText(getApplicationContext(), "当前没有连接wifi",Toast.LENGTH_SHORT).show();
					break;
				case 3: // time out
					Toast.makeText(getApplicationContext(), "连接超时，请稍候重试",Toast.LENGTH_SHORT).show();
					break;
				}
			}
		});
		UmengUpdateAgent.update(this);
	}
	
	
	/**
	 * 关于按钮点击事件监听
	 */
	@OnClick(R.id.rl_guanyutuotuo)
	public void aboutClick(View view){
		Intent intent = new Intent(this,AboutActivity.class);
		startActivity(intent);
	}
	
	
	/**
	 * 推出登录按钮点击事件监听
	 */
	@OnClick(R.id.btn_tuichu)
	public void exitClick(final View view){
			// Logout runs only from the positive button. The negative button has a null listener,
			// so it only closes the dialog.
			Dialog alertDialog = new AlertDialog.Builder(SettingsActivity.this).
					setTitle("提示").
					setMessage("确定退出账号吗？").
					setPositiveButton("确定", new DialogInterface.OnClickListener() {
					    @Override
					    public void onClick(DialogInterface dialog, int which) {
					    	// The cellphone preference is read here, before the removals below
					    	// clear it. This keeps the last phone number in row id 1 of the user
					    	// table.
					    	DatabaseHelper dbHelper4=new DatabaseHelper(SettingsActivity.this, "user_db");	
							SQLiteDatabase db4=dbHelper4.getWritableDatabase();
							ContentValues values2=new ContentValues();
							values2.put("phone", Preference.GetPreference(getApplicationContext(), "cellphone"));		
							db4.update("user", values2, "id=?", new String[]{"1"});
							db4.close();
					    	XGPushManager.unregisterPush(context);

					    	Preference.RemovePreference(getApplicationContext(), "id");
					    	Preference.RemovePreference(getApplicationContext(), "token");
					    	Preference.RemovePreference(getApplicationContext(), "cellphone");
					    	Preference.RemovePreference(getApplicationContext(), "phonexing");
					    	//认证部分清除
					    	Preference.RemovePreference(getApplicationContext(), "certificationStatus");
					    	Preference.RemovePreference(getApplicationContext(), "realName");
							Preference.RemovePreference(getApplicationContext(), "company");
							Preference.RemovePreference(getApplicationContext(), "idCard");
							Preference.RemovePreference(getApplicationContext(), "idCardImage");
					    	Preference.RemovePreference(getApplicationContext(), "operationCardImage");
					    	Preference.RemovePreference(getApplicationContext(), "hasPayPassword");
					    	Preference.RemovePreference(getApplicationContext(), "loginpwd");
					    	Preference.RemovePreference(getApplicationContext(), "invitationCode");
					    	Preference.RemovePreference(SettingsActivity.this.getApplicationContext(), "adminUserPhone");
							
					    	Preference.RemovePreference(getApplicationContext(), "yuE");
					    	Preference.RemovePreference(getApplicationContext(), "bank");
							
					    	// Order matters: LoginActivity is started and this activity finished
					    	// before AbtShareApplication.exit runs. All notifications are
					    	// cancelled last.
					    	Intent intent = new Intent();
					    	intent.setClass(getApplicationContext(), LoginActivity.class);
					    	startActivity(intent);
					    	SettingsActivity.this.finish();
					    	//友盟程序被杀掉时调用此方法
					    	MobclickAgent.onKillProcess(getApplicationContext());
					    	AbtShareApplication.getInstance().exit();
							NotificationManager notificationManage = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
							notificationManage.cancelAll();								
					    }
					}).setNegativeButton("取消", null).create();  
					alertDialog.show(); 
	}
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		// Stays null unless update() has run.
		if(dial != null)
		{
			dial.hide();
		}
	}
	/**
	 * Posts to the version endpoint with the stored token in the Authorization header. The reply
	 * arrives at handler, which shows the dialog.
	 */
	public void update(){
		String  url="https://app.example/customer/api/v1/update/promulgator/updateVersion";
		dial = new LoadDialogDao(SettingsActivity.this, "检测中...");
		getDateThread thread = new getDateThread(SettingsActivity.this, handler, dial, 200, 201);
		RequestParams params=new RequestParams();
		params.addHeader("Authorization", "promulgatorToken "+Preference.GetPreference(getApplicationContext(), "token"));
		thread.doPost(url, params, null);
	}
	/**
	 * activity执行时上传activity，用于统计用户触发的事件
	 */
	@Override
	protected void onResume(){
		super.onResume();
		// Uses the same page name as SetPwdActivity, paired with onPageEnd in onPause.
		MobclickAgent.onPageStart("SplashScreen");
		MobclickAgent.onResume(this);// 同步统计代码
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SplashScreen"); // 手动统计页面
		MobclickAgent.onPause(this);// 同步统计代码
	}
	//信鸽方法
	@SuppressWarnings("unused")
	private static class HandlerExtension extends Handler {
		WeakReference<SettingsActivity> mActivity;
		HandlerExtension(SettingsActivity activity) {
			mActivity = new WeakReference<SettingsActivity>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			SettingsActivity theActivity = mActivity.get();
			if (theActivity == null) {
				theActivity = new SettingsActivity();
			}
			if (msg != null) {
				Log.w("TPush", msg.obj.toString());
			}
		}
	}

}
