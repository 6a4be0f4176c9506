/*
 * Static wrappers over one private SharedPreferences file. Each call looks the file up by
 * PREFERENCE_NAME, and every write is a synchronous commit.
 */
package com.zallario.ehome.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 读写
 */
public class PreferencesUtils {

	/**
	 * Public and not final, so reassigning it sends every later read and write to another file.
	 */
	public static String PREFERENCE_NAME = "ehome";

	private static SharedPreferences get(Context context) {
		return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	public static void putString(Context context, String key, String value) {
		get(context).edit().putString(key, value).commit();
	}

	/**
	 * @return 没有该键时返回null
	 */
	public static String getString(Context context, String key) {
		return get(context).getString(key, null);
	}

	public static void putInt(Context context, String key, int value) {
		get(context).edit().putInt(key, value).commit();
	}

	public static int getInt(Context context, String key) {
		// Missing keys read 0 here and false in getBoolean, so a stored 0 or false cannot be told
		// apart from an absent key.
		return get(context).getInt(key, 0);
	}

	public static void putBoolean(Context context, String key, boolean value) {
		get(context).edit().putBoolean(key, value).commit();
	}

	public static boolean getBoolean(Context context, String key) {
		return get(context).getBoolean(key, false);
	}
}
