/*
 * Keeps cookies in a BasicCookieStore in memory and mirrors that store into SharedPreferences. The
 * constructor loads every cookie listed under the comma-joined names key. Each change that alters
 * the set calls save, which rewrites the whole file. A cookie is stored as one tab-separated
 * string of name, value, domain, path and expiry millis; no other cookie attribute is written.
 */
package com.zallario.ehome.cookie;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.cookie.BasicClientCookie;

/**
 * 保存在SharedPreferences("CookiePrefsFile")中的cookie，重启应用后会话仍然有效
 */
public class PersistentCookieStore implements CookieStore {

	private static final String COOKIE_PREFS = "CookiePrefsFile";
	private static final String COOKIE_NAMES = "names";
	private static final String COOKIE_PREFIX = "cookie_";

	private final SharedPreferences cookiePrefs;
	private final BasicCookieStore cookies = new BasicCookieStore();

	public PersistentCookieStore(Context context) {
		cookiePrefs = context.getSharedPreferences(COOKIE_PREFS, Context.MODE_PRIVATE);
		String names = cookiePrefs.getString(COOKIE_NAMES, "");
		for (String name : names.split(",")) {
			String encoded = cookiePrefs.getString(COOKIE_PREFIX + name, null);
			if (encoded != null) {
				cookies.addCookie(decodeCookie(encoded));
			}
		}
		// Expired cookies leave memory only. This calls the inner store, not this.clearExpired, so
		// the file keeps them until the next save.
		cookies.clearExpired(new Date());
	}

	@Override
	public synchronized void addCookie(Cookie cookie) {
		cookies.addCookie(cookie);
		save();
	}

	@Override
	public synchronized List<Cookie> getCookies() {
		return cookies.getCookies();
	}

	@Override
	public synchronized boolean clearExpired(Date date) {
		boolean cleared = cookies.clearExpired(date);
		if (cleared) {
			save();
		}
		return cleared;
	}

	@Override
	public synchronized void clear() {
		cookies.clear();
		save();
	}

	private void save() {
		// clear() wipes every key first, so entries for removed cookies disappear and the names
		// list is rebuilt from scratch.
		SharedPreferences.Editor editor = cookiePrefs.edit().clear();
		List<String> names = new ArrayList<String>();
		for (Cookie cookie : cookies.getCookies()) {
			// Name, domain and path are joined with no separator to form the key; for example,
			// sid, host and / give the key cookie_sidhost/.
			String key = cookie.getName() + cookie.getDomain() + cookie.getPath();
			names.add(key);
			editor.putString(COOKIE_PREFIX + key, encodeCookie(cookie));
		}
		editor.putString(COOKIE_NAMES, android.text.TextUtils.join(",", names));
		editor.commit();
	}

	private static String encodeCookie(Cookie cookie) {
		Date expiry = cookie.getExpiryDate();
		// Uri.encode escapes tabs, so no field value can break the tab split; a value of a b is
		// stored as a%20b.
		return android.net.Uri.encode(cookie.getName()) + "\t" + android.net.Uri.encode(cookie.getValue()) + "\t"
				+ android.net.Uri.encode(cookie.getDomain()) + "\t" + android.net.Uri.encode(cookie.getPath()) + "\t"
				+ (expiry == null ? "" : String.valueOf(expiry.getTime()));
	}

	private static Cookie decodeCookie(String encoded) {
		// The -1 limit keeps trailing empty fields. A cookie with no expiry therefore still yields
		// five parts, and parts[4] is empty rather than out of range.
		String[] parts = encoded.split("\t", -1);
		BasicClientCookie cookie = new BasicClientCookie(android.net.Uri.decode(parts[0]), android.net.Uri.decode(parts[1]));
		cookie.setDomain(android.net.Uri.decode(parts[2]));
		cookie.setPath(android.net.Uri.decode(parts[3]));
		if (parts[4].length() > 0) {
			cookie.setExpiryDate(new Date(Long.parseLong(parts[4])));
		}
		return cookie;
	}
}
