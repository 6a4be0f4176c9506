// Stand-in for xUtils 2 (com.lidroid.xutils): log helper.
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {

	/**
	 * Fixed tag here; xUtils tags by caller.
	 */
	public static void i(String msg) {
		Log.i("xUtils", msg);
	}
}
