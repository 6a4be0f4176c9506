/*
 * Holds one static CookieStore shared across requests; it is null until assigned.
 */
package com.zallario.ehome.config;

import org.apache.http.client.CookieStore;

/**
 * 网络请求共用的会话cookie
 */
public class NetworkTool {

	public static CookieStore cookieStore;
}
