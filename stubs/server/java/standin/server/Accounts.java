// Stand-in web server (stubs/server): the account endpoints (version check, login, register, check codes,
// password recovery and change, push key, feedback, about page) in place of the real web server's.
// The SMS gateway is stood in for by printing the code and keeping it (StandInServer.lastCheckCode).
package standin.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public final class Accounts {
	/** The newest app version the server knows; the app's own "1.0" offers no update. */
	public static String newestVersion = "1.0";
	/** Whether the offered update is forced (sent as enforce "F": the app treats "F" as forced). */
	public static boolean forceUpdate = false;
	/** The push key the server hands out (apppush/android). */
	public static String pushApiKey = "standin-push-key";

	private final StandInServer s;
	private final Random random = new Random();
	/** mobiles whose check code was confirmed by appfindpwd/check, waiting for the new password */
	private final Set<String> verified = new HashSet<String>();

	private Accounts(StandInServer s) {
		this.s = s;
	}

	static void register(StandInServer s) {
		Accounts a = new Accounts(s);
		s.route("appversion/checkVersion", a::checkVersion);
		s.route("applogin/index", a::index);
		s.route("applogin/login", a::login);
		s.route("applogin/quit", a::quit);
		s.route("appcheckcode/checkCode", a::checkCode);
		s.route("appregister/regist", a::regist);
		s.route("appfindpwd/check", a::findCheck);
		s.route("appfindpwd/edit", a::findEdit);
		s.route("apppush/android", a::push);
		s.route("appchecklogin/check", a::checkLogin);
		s.route("appfeedback/add", a::feedback);
	}

	/** -1 if a < b, 0 if equal, 1 if a > b, comparing dot-separated numbers */
	private static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length ? Integer.parseInt(x[i].replaceAll("\\D", "0")) : 0;
			int q = i < y.length ? Integer.parseInt(y[i].replaceAll("\\D", "0")) : 0;
			if (p != q) {
				return p < q ? -1 : 1;
			}
		}
		return 0;
	}

	private Object checkVersion(Call c) throws Fail {
		String cur = c.str("curVersion");
		if (cur == null || cur.isEmpty() || compareVersions(cur, newestVersion) >= 0) {
			throw new Fail("已是最新版本");
		}
		Map<String, String> data = new HashMap<String, String>();
		data.put("url", s.address() + "/download/ehome.apk");
		data.put("enforce", forceUpdate ? "F" : "T");
		return data;
	}

	private Object index(Call c) throws Fail {
		String id = c.str("sessionId");
		if (id == null || !s.sessions.containsKey(id)) {
			throw new Fail("会话已失效");
		}
		return null;
	}

	private Map<String, String> session(Call c) {
		Map<String, String> data = new HashMap<String, String>();
		data.put("sessionId", c.sessionId());
		return data;
	}

	private Object login(Call c) throws Fail {
		StandInServer.User u = s.users.get(c.str("userName"));
		if (u == null || !u.password.equals(c.str("password"))) {
			throw new Fail("用户名或密码错误");
		}
		c.startSession(u.name);
		return session(c);
	}

	private Object quit(Call c) {
		c.endSession();
		return null;
	}

	private Object checkCode(Call c) throws Fail {
		String mobile = c.str("mobile");
		if (mobile == null || mobile.isEmpty()) {
			throw new Fail("手机号不能为空");
		}
		String code = String.format("%06d", random.nextInt(1000000));
		s.checkCodes.put(mobile, code);
		System.out.println("SMS to " + mobile + ": " + code);
		return null;
	}

	/** the code sent to this mobile must equal checkCode; it is used up */
	private void useCode(String mobile, String code) throws Fail {
		if (mobile == null || code == null || !code.equals(s.checkCodes.get(mobile))) {
			throw new Fail("验证码错误");
		}
		s.checkCodes.remove(mobile);
	}

	private StandInServer.User byMobile(String mobile) {
		for (StandInServer.User u : s.users.values()) {
			if (u.mobile != null && u.mobile.equals(mobile)) {
				return u;
			}
		}
		return null;
	}

	private Object regist(Call c) throws Fail {
		String name = c.str("userName"), password = c.str("password"), mobile = c.str("mobile");
		if (name == null || name.isEmpty() || password == null || password.isEmpty()) {
			throw new Fail("用户名和密码不能为空");
		}
		if (!password.equals(c.str("password2"))) {
			throw new Fail("两次输入的密码不一致");
		}
		if (s.users.containsKey(name) || byMobile(mobile) != null) {
			throw new Fail("该用户已注册");
		}
		useCode(mobile, c.str("checkCode"));
		s.users.put(name, new StandInServer.User(name, password, mobile));
		c.startSession(name);
		return session(c);
	}

	private Object findCheck(Call c) throws Fail {
		String mobile = c.str("mobile");
		if (byMobile(mobile) == null) {
			throw new Fail("该手机号未注册");
		}
		useCode(mobile, c.str("checkCode"));
		verified.add(mobile);
		return null;
	}

	/** With oldpwd (change password): it must match. Without: the mobile must have passed appfindpwd/check. */
	private Object findEdit(Call c) throws Fail {
		String mobile = c.str("mobile"), oldpwd = c.str("oldpwd"), password = c.str("password");
		StandInServer.User u = s.users.containsKey(mobile) ? s.users.get(mobile) : byMobile(mobile);
		if (u == null) {
			throw new Fail("用户不存在");
		}
		if (oldpwd != null ? !oldpwd.equals(u.password) : !verified.contains(u.mobile)) {
			throw new Fail(oldpwd != null ? "原密码错误" : "请先验证手机号");
		}
		if (password == null || password.isEmpty()) {
			throw new Fail("新密码不能为空");
		}
		if (c.str("password2") != null && !password.equals(c.str("password2"))) {
			throw new Fail("两次输入的密码不一致");
		}
		u.password = password;
		verified.remove(u.mobile);
		return null;
	}

	private Object push(Call c) {
		Map<String, String> data = new HashMap<String, String>();
		data.put("apiKey", pushApiKey);
		return data;
	}

	private Object checkLogin(Call c) throws Fail {
		c.requireUser();
		return null;
	}

	private Object feedback(Call c) throws Fail {
		String user = c.requireUser(), content = c.str("content");
		if (content == null || content.isEmpty()) {
			throw new Fail("反馈内容不能为空");
		}
		if (!s.feedback.containsKey(user)) {
			s.feedback.put(user, new ArrayList<String>());
		}
		s.feedback.get(user).add(content + " / " + c.str("account"));
		return null;
	}
}
