// Stand-in web server (stubs/server): one request as an endpoint sees it (query and form body, jsonParam, session cookie).
// Replaces the request/session handling of the real web server, which is not available.
package standin.server;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

public final class Call {
	public final JsonElement param;
	final Map<String, String> query = new HashMap<String, String>();
	private final StandInServer server;
	private String sessionId;
	String newCookie;

	Call(StandInServer server, HttpExchange ex) throws Fail {
		this.server = server;
		String raw = ex.getRequestURI().getRawQuery();
		if ("POST".equals(ex.getRequestMethod())) {
			try {
				String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				raw = raw == null ? body : raw + "&" + body;
			} catch (IOException e) {
				throw new Fail("参数错误");
			}
		}
		if (raw != null && !raw.isEmpty()) {
			for (String part : raw.split("&")) {
				int i = part.indexOf('=');
				query.put(decode(i < 0 ? part : part.substring(0, i)), i < 0 ? "" : decode(part.substring(i + 1)));
			}
		}
		List<String> cookies = ex.getRequestHeaders().get("Cookie");
		if (cookies != null) {
			for (String header : cookies) {
				for (String c : header.split(";")) {
					c = c.trim();
					if (c.startsWith("JSESSIONID=")) {
						sessionId = c.substring("JSESSIONID=".length());
					}
				}
			}
		}
		if (!"json".equals(query.get("format"))) {
			throw new Fail("format=json required");
		}
		String p = query.get("jsonParam");
		try {
			param = p == null || p.isEmpty() ? JsonNull.INSTANCE : JsonParser.parseString(p);
		} catch (RuntimeException e) {
			throw new Fail("参数错误");
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private JsonElement get(String key) {
		if (!param.isJsonObject()) {
			return null;
		}
		JsonElement e = param.getAsJsonObject().get(key);
		return e == null || e.isJsonNull() ? null : e;
	}

	/** param.key as a string (numbers as their plain text); null if absent or null. */
	public String str(String key) {
		JsonElement e = get(key);
		if (e == null) {
			return null;
		}
		return e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	public int num(String key) throws Fail {
		String s = str(key);
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			throw new Fail("参数错误");
		}
	}

	/** param.key: a JSON array, or a string holding one. */
	public JsonArray list(String key) throws Fail {
		JsonElement e = get(key);
		try {
			if (e.isJsonArray()) {
				return e.getAsJsonArray();
			}
			return JsonParser.parseString(e.getAsString()).getAsJsonArray();
		} catch (RuntimeException x) {
			throw new Fail("参数错误");
		}
	}

	public String user() {
		return sessionId == null ? null : server.sessions.get(sessionId);
	}

	public String requireUser() throws Fail {
		String u = user();
		if (u == null) {
			throw new Fail("请先登录");
		}
		return u;
	}

	public void startSession(String userName) {
		sessionId = UUID.randomUUID().toString().replace("-", "").toUpperCase();
		server.sessions.put(sessionId, userName);
		newCookie = "JSESSIONID=" + sessionId + "; Path=/";
	}

	/** The current session id (the cookie's, or the one just started) if it is a valid session, else null. */
	public String sessionId() {
		return sessionId != null && server.sessions.containsKey(sessionId) ? sessionId : null;
	}

	public void endSession() {
		if (sessionId != null) {
			server.sessions.remove(sessionId);
		}
	}

	public StandInServer server() {
		return server;
	}
}
