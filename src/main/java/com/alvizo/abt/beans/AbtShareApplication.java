/*
 * Keeps a process-wide handle to the Application, set in onCreate, plus a list of registered
 * activities; exit finishes every activity in that list and then empties it, so activities never
 * passed to addActivity stay open.
 */
package com.alvizo.abt.beans;

import android.app.Activity;
import android.app.Application;

import java.util.LinkedList;
import java.util.List;

/**
 * 应用类，保存打开的Activity，退出登录时关闭它们（进程不结束）。
 */
public class AbtShareApplication extends Application {
	private static AbtShareApplication instance;
	private List<Activity> activityList = new LinkedList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static AbtShareApplication getInstance() {
		return instance;
	}

	// 添加Activity到容器中
	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	// 关闭容器中的所有Activity
	public void exit() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		activityList.clear();
	}
}
