/*
 * Writes info-level log lines under the single tag "ehome".
 */
package com.zallario.ehome.utils;

import android.util.Log;

/**
 * 日志
 */
public class LogUtils {

	private static final String TAG = "ehome";

	public static void i(String msg) {
		Log.i(TAG, msg);
	}
}
