// Stand-in for Baidu Mobile Statistics (com.baidu.mobstat.StatService): records nothing.
package com.baidu.mobstat;

import android.content.Context;
import android.support.v4.app.Fragment;

/**
 * Every method here has an empty body, so nothing is recorded or uploaded, unlike Baidu Mobile
 * Statistics.
 */
public class StatService {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onResume(Fragment fragment) {
	}

	public static void onPause(Fragment fragment) {
	}

	public static void onEvent(Context context, String eventId, String label, int acc) {
	}

	public static void onEventDuration(Context context, String eventId, String label, long milliseconds) {
	}
}
