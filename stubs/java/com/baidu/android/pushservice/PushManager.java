// Stand-in for Baidu Push (com.baidu.android.pushservice.PushManager): only keeps the key
// the app bound with, so a test can read it. Nothing is sent anywhere.
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {

	/** 最近一次 startWork 用的 api key */
	public static volatile String boundApiKey;

	public static void startWork(Context context, int loginType, String apiKey) {
		boundApiKey = apiKey;
	}
}
