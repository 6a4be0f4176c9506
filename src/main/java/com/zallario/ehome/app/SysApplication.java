/*
 * Keeps the activities registered through addActivity so they can be finished together: exit
 * finishes every one, and finishOther finishes all but the last added. For example, with A, B and
 * C listed, finishOther finishes A and B and leaves only C. The constructor sets the static
 * instance, so getInstance normally returns the platform-created application object.
 */
package com.zallario.ehome.app;

import android.app.Activity;
import android.app.Application;

import java.util.LinkedList;
import java.util.List;

/**
 * 保存打开的界面，用于一次关闭多个界面
 */
public class SysApplication extends Application {

	private static SysApplication instance;

	private List<Activity> activityList = new LinkedList<Activity>();

	public SysApplication() {
		instance = this;
	}

	public synchronized static SysApplication getInstance() {
		if (instance == null) {
			instance = new SysApplication();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	/**
	 * 关闭除最后打开的界面以外的所有界面
	 */
	public void finishOther() {
		for (int i = 0; i < activityList.size() - 1; i++) {
			activityList.get(i).finish();
		}
		if (activityList.size() > 1) {
			activityList.subList(0, activityList.size() - 1).clear();
		}
	}

	/**
	 * 关闭所有界面
	 */
	public void exit() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		activityList.clear();
	}
}
