/*
 * Reads the running app's own PackageInfo from PackageManager to report its version name or
 * version code. It falls back to "" or 0 when the package lookup throws NameNotFoundException.
 */
package com.alvizo.abt.tools;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class CustomUtils {
	/**
	 * 获取当前的版名称
	 * 
	 * @param context 上下文环境
	 * @return
	 */
	public static String getVersion(Context context) {
		String versionName = "";
		try {
			//获取包名得到版信息
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}
	
	/**
	 * 获取当前的版本号
	 * 
	 * @param context 上下文环境
	 * @return
	 */
	public static int getVersionCode(Context context) {
		// Stays 0 if the lookup fails, so callers cannot tell a failure apart from a real code of
		// 0.
		int versionCode = 0;
		try {
			//获取包名得到版信息
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionCode = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}
}
