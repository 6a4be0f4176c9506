/*
 * One process-wide static username, null until some code assigns it.
 */
package com.zallario.ehome.push;

/**
 * 推送：记录绑定推送的用户
 */
public class MyPushMessageReceiver {

	public static String username;
}
