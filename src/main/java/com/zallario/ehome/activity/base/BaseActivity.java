/*
 * Base for every screen: each instance closes itself when the "Exit APP" broadcast arrives, so one
 * broadcast finishes all open screens built on it.
 */
package com.zallario.ehome.activity.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * 所有界面的基类：收到"Exit APP"广播时关闭自己
 */
public class BaseActivity extends AppCompatActivity {

	private BroadcastReceiver exitReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered once per instance here and paired with the unregister in onDestroy; a
		// subclass must call super.onCreate for the registration to happen.
		registerReceiver(exitReceiver, new IntentFilter("Exit APP"));
	}

	/**
	 * 返回View：子类把结果直接传给showAtLocation(View, ...)
	 */
	@Override
	public View findViewById(int id) {
		return super.findViewById(id);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(exitReceiver);
		super.onDestroy();
	}
}
