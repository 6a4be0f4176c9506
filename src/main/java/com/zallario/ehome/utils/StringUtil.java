/*
 * Static input checks that return false on null instead of throwing, plus a full-width to
 * half-width conversion.
 */
package com.zallario.ehome.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * 字符串校验
 */
public class StringUtil {

	/**
	 * 手机号：1开头的11位数字
	 */
	public static boolean isMobile(String mobile) {
		return mobile != null && mobile.matches("1\\d{10}");
	}

	/**
	 * 身份证号：15位数字，或17位数字加一位数字或X
	 */
	public static boolean isIdentityCard(String card) {
		return card != null && card.matches("\\d{15}|\\d{17}[\\dXx]");
	}

	/**
	 * 日期：yyyy-MM-dd，月和日可以不补零（日期选择器写的是yyyy-M-d）
	 */
	public static boolean isDate(String date) {
		// matches covers the whole string, but parse reads only a prefix, so a trailing extra
		// character would otherwise pass. Strict parsing then rejects a 30th of February.
		if (date == null || !date.matches("\\d{4}-\\d{1,2}-\\d{1,2}")) {
			return false;
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyy-M-d");
		format.setLenient(false);
		try {
			format.parse(date);
			return true;
		} catch (ParseException e) {
			return false;
		}
	}

	/**
	 * 全角转半角
	 */
	public static String toDBC(String input) {
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == 12288) {
				c[i] = (char) 32;
			} else if (c[i] > 65280 && c[i] < 65375) {
				// Example: 65313 (U+FF21) minus 65248 gives 65, 'A'; 12288 (U+3000) becomes a
				// plain space.
				c[i] = (char) (c[i] - 65248);
			}
		}
		return new String(c);
	}
}
