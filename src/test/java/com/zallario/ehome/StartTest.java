/*
 * Drives the app's start, register, login and password-recovery screens under Robolectric against
 * the server that ServerTestBase provides, and checks which activity each flow opens next. Each
 * test sets up an activity, types into its fields and clicks its buttons. It then polls with
 * waitFor or waitForStarted for the asynchronous result: a toast, a check code the server issued,
 * or the next started Intent. Static Accounts settings that a test changes are put back in
 * finally, and most flows end with assertNotInUrls on the passwords typed.
 */
package com.zallario.ehome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.baidu.android.pushservice.PushManager;
import com.zallario.ehome.activity.ChangePassWDActivity;
import com.zallario.ehome.activity.GetBackPWActivity;
import com.zallario.ehome.activity.LoginActivity;
import com.zallario.ehome.activity.MainActivity;
import com.zallario.ehome.activity.RegisterActivity;
import com.zallario.ehome.activity.WelcomeActivity;
import com.zallario.ehome.activity.room.AddBuildingActivity;
import com.zallario.ehome.config.Constant;
import com.zallario.ehome.config.NetworkTool;
import com.zallario.ehome.utils.PreferencesUtils;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.Accounts;

/** Start, register, log in, recover a password. `mvn test -Dtest=StartTest` starts the app. */
public class StartTest extends ServerTestBase {

	/**
	 * Sets up WelcomeActivity through its full start-up and returns the Intent that waitForStarted
	 * reports, which started() turns into the class Welcome hands over to.
	 */
	private Intent startWelcome() throws Exception {
		WelcomeActivity welcome = Robolectric.setupActivity(WelcomeActivity.class);
		return waitForStarted(welcome);
	}

	@Test
	public void startWithoutSessionOpensLoginAndLoginBindsPushWithServerKey() throws Exception {
		// Both static keys are cleared first, so the checks below can only pass on a key fetched
		// and bound during this test, not one left by an earlier test.
		Constant.baiduPushAPPKey = null;
		PushManager.boundApiKey = null;
		assertEquals(LoginActivity.class.getName(), started(startWelcome()));
		// The key arrives asynchronously, so poll until it is set before comparing it with
		// Accounts.pushApiKey.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Constant.baiduPushAPPKey != null;
			}
		});
		assertEquals(Accounts.pushApiKey, Constant.baiduPushAPPKey);
		logIn("13800000001", "secret1");
		assertEquals(Accounts.pushApiKey, PushManager.boundApiKey);
	}

	@Test
	public void startWithStoredSessionOpensMain() throws Exception {
		// Logging in stores the session; the line below then drops NetworkTool.cookieStore, so
		// Welcome must rely on what was stored.
		logIn("13800000002", "secret2");
		// a new start of the app: only the stored session and cookies remain
		NetworkTool.cookieStore = null;
		Intent intent = startWelcome();
		assertEquals(MainActivity.class.getName(), started(intent));
		// the stored cookie carries the session: the building list loads, and with no building Add building opens
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		assertEquals(AddBuildingActivity.class.getName(), started(waitForStarted(main)));
		// Neither the password nor the stored session id may show up in a request URL; the session
		// has to travel in the cookie.
		assertNotInUrls("secret2", PreferencesUtils.getString(main, LoginActivity.PREFERENCE_SESSIONID));
	}

	@Test
	public void newerVersionOffersUpdateAndConfirmQueuesDownload() throws Exception {
		// A newest version of "2.0" on the server makes Welcome offer an update; finally puts back
		// "1.0" because the field is static and would reach later tests.
		Accounts.newestVersion = "2.0";
		try {
			WelcomeActivity welcome = Robolectric.setupActivity(WelcomeActivity.class);
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return ShadowAlertDialog.getLatestAlertDialog() != null;
				}
			});
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// The shadow of the application's DownloadManager counts enqueued requests; exactly
			// one shows the confirm click queued the download once.
			final DownloadManager manager = (DownloadManager) RuntimeEnvironment.getApplication()
					.getSystemService(Context.DOWNLOAD_SERVICE);
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return shadowOf(manager).getRequestCount() == 1;
				}
			});
			// Without a forced update, Welcome still moves on to Login after the download is
			// queued.
			assertEquals(LoginActivity.class.getName(), started(waitForStarted(welcome)));
		} finally {
			Accounts.newestVersion = "1.0";
		}
	}

	@Test
	public void cancelOnForcedUpdateQuitsTheApp() throws Exception {
		Accounts.newestVersion = "2.0";
		// A forced update turns the dialog's cancel into quitting; both static fields are reset in
		// finally.
		Accounts.forceUpdate = true;
		try {
			WelcomeActivity welcome = Robolectric.setupActivity(WelcomeActivity.class);
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return ShadowAlertDialog.getLatestAlertDialog() != null;
				}
			});
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			// Runs the work the click posted to the main looper, so finishing has happened before
			// the checks.
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(welcome.isFinishing());
			assertNull(shadowOf(welcome).getNextStartedActivity());
		} finally {
			Accounts.newestVersion = "1.0";
			Accounts.forceUpdate = false;
		}
	}

	@Test
	public void registerWithCheckCodeLogsIn() throws Exception {
		RegisterActivity register = Robolectric.setupActivity(RegisterActivity.class);
		type(register, R.id.edt_register_username, "13900000001");
		// Asks the server to issue a check code for the typed number; the test reads it back
		// through server.lastCheckCode once it exists.
		register.findViewById(R.id.butt_register_validatecode).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return server.lastCheckCode("13900000001") != null;
			}
		});
		type(register, R.id.edt_register_password, "abc123");
		type(register, R.id.edt_register_password_two, "abc123");
		String code = server.lastCheckCode("13900000001");
		// Types a wrong code of the right length by changing only the first character: '1' becomes
		// '2' and anything else '1', so 1234 gives 2234 and 4711 gives 1711.
		type(register, R.id.edt_register_validatecode, (code.charAt(0) == '1' ? "2" : "1") + code.substring(1));
		register.findViewById(R.id.butt_regesiter).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "验证码错误".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertNull(shadowOf(register).getNextStartedActivity());
		type(register, R.id.edt_register_validatecode, code);
		register.findViewById(R.id.butt_regesiter).performClick();
		// With the right code, registering logs in and opens MainActivity, and the username is
		// kept under the "name" preference.
		assertEquals(MainActivity.class.getName(), started(waitForStarted(register)));
		assertEquals("13900000001", PreferencesUtils.getString(register, "name"));
		assertNotInUrls("abc123");
	}

	@Test
	public void loginChecksNameAndPassword() throws Exception {
		// The account is put straight into server.users, under the server's lock, so the login has
		// something to check against.
		synchronized (server) {
			server.users.put("13800000003", new standin.server.StandInServer.User("13800000003", "right1", "13800000003"));
		}
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		login.findViewById(R.id.butt_login).performClick();
		// An empty username is rejected before any request, so its toast can be asserted at once
		// without waitFor.
		assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
		type(login, R.id.edt_login_username, "13800000003");
		type(login, R.id.edt_login_password, "wrong1");
		login.findViewById(R.id.butt_login).performClick();
		// The wrong password fails only after the server answers, so poll for the toast.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertNull(shadowOf(login).getNextStartedActivity());
		type(login, R.id.edt_login_password, "right1");
		login.findViewById(R.id.butt_login).performClick();
		assertEquals(MainActivity.class.getName(), started(waitForStarted(login)));
		assertNotInUrls("wrong1", "right1");
	}

	@Test
	public void recoverPasswordThenLoginWithNewOne() throws Exception {
		synchronized (server) {
			server.users.put("13800000004", new standin.server.StandInServer.User("13800000004", "old123", "13800000004"));
		}
		GetBackPWActivity getBack = Robolectric.setupActivity(GetBackPWActivity.class);
		type(getBack, R.id.edt_getbackpasswn_username, "13800000004");
		getBack.findViewById(R.id.butt_getback_validecode).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return server.lastCheckCode("13800000004") != null;
			}
		});
		type(getBack, R.id.edt_getback_valicode, server.lastCheckCode("13800000004"));
		getBack.findViewById(R.id.butt_getback_nextstep).performClick();
		// Once the code is accepted, GetBackPW opens ChangePassWD and passes the account as the
		// "mobile" extra.
		Intent next = waitForStarted(getBack);
		assertEquals(ChangePassWDActivity.class.getName(), started(next));
		assertEquals("13800000004", next.getStringExtra("mobile"));
		ChangePassWDActivity change = Robolectric.buildActivity(ChangePassWDActivity.class, next).setup().get();
		type(change, R.id.edt_changepw_password, "new456");
		type(change, R.id.edt_changepw_password_two, "new456");
		change.findViewById(R.id.butt_changepw).performClick();
		assertEquals(LoginActivity.class.getName(), started(waitForStarted(change)));
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		type(login, R.id.edt_login_username, "13800000004");
		type(login, R.id.edt_login_password, "new456");
		login.findViewById(R.id.butt_login).performClick();
		assertEquals(MainActivity.class.getName(), started(waitForStarted(login)));
		assertNotInUrls("new456");
	}
}
