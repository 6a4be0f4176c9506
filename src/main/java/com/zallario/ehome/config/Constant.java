package com.zallario.ehome.config;

/**
 * 常量
 */
public class Constant {

	/**
	 * 百度推送的apiKey，启动时从服务器获取
	 */
	public static String baiduPushAPPKey;
}
