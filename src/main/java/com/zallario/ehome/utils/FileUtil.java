/*
 * Returns the external storage root path as reported by Environment.
 */
package com.zallario.ehome.utils;

import android.os.Environment;

/**
 * 文件工具
 */
public class FileUtil {

	/**
	 * @return SD卡根目录
	 */
	public static String getSDPath() {
		return Environment.getExternalStorageDirectory().getPath();
	}
}
