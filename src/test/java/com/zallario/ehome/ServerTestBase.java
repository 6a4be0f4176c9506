/*
 * Each test gets a fresh StandInServer, and the app is pointed at it through the "ehome.server"
 * system property; both are torn down after the test. Tests drive real screens on the main looper.
 * waitFor idles that looper and polls a condition, which is how replies, toasts and started
 * screens are awaited. logIn writes the user straight into the server's map and then signs in
 * through LoginActivity, so NetworkTool.cookieStore holds the session. call and reply reuse that
 * store to seed data in the same session, and assertNotInUrls checks the server's access log.
 */
package com.zallario.ehome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zallario.ehome.activity.LoginActivity;
import com.zallario.ehome.activity.MainActivity;
import com.zallario.ehome.config.NetworkTool;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.concurrent.Callable;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

/** Starts the stand-in server for each test, points the app at it, and waits for the app's replies. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {

	protected StandInServer server;

	@Before
	public void startServer() throws Exception {
		// The port is always read back through server.port(), here and in reply(), rather than
		// assumed.
		server = StandInServer.start(0);
		System.setProperty("ehome.server", "http://127.0.0.1:" + server.port());
		// The cookie store is static, so clearing it keeps one test's session out of the next;
		// tests that never log in depend on this.
		NetworkTool.cookieStore = null;
	}

	@After
	public void stopServer() {
		server.stop();
		// Clearing the property also undoes the port-1 address that some tests set.
		System.clearProperty("ehome.server");
	}

	/** Runs the main looper until the condition holds (an asynchronous reply has arrived), at most 10 s. */
	protected void waitFor(Callable<Boolean> condition) throws Exception {
		// The deadline is wall-clock time, 10000 ms from the first call, not looper time.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Idling runs whatever was posted to the main thread, such as reply callbacks, before
			// the condition is checked.
			shadowOf(Looper.getMainLooper()).idle();
			Boolean done = condition.call();
			// A null result counts as not done yet.
			if (done != null && done) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				// fail throws AssertionError, which is the only way out of the loop besides
				// success.
				fail("timed out waiting");
			}
			// The short sleep gives background request threads time to run between polls.
			Thread.sleep(5);
		}
	}

	/** Waits until the latest toast shows the text. */
	protected void waitForToast(final String text) throws Exception {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Waits for the activity to start another screen and returns its intent. */
	protected Intent waitForStarted(final Activity activity) throws Exception {
		// A one-element array lets the anonymous Callable hand its result back out.
		final Intent[] started = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// getNextStartedActivity consumes the intent, so the caller gets this intent only
				// through the return value.
				started[0] = shadowOf(activity).getNextStartedActivity();
				return started[0] != null;
			}
		});
		return started[0];
	}

	/**
	 * Scrolls to the last row and drags the list up past its footer, as a finger does: the pull-to-refresh view takes
	 * the drag over from the list view once it is long enough.
	 */
	protected void pullUp(PullToRefreshListView pull) throws Exception {
		ListView rows = pull.getRefreshableView();
		// Selecting near the last position leaves the list at its bottom, the state in which an
		// upward drag becomes a pull.
		rows.setSelection(rows.getCount() - 2);
		shadowOf(Looper.getMainLooper()).idle();
		float x = pull.getWidth() / 2f, y = pull.getHeight() / 2f;
		pull.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		// Twenty moves of 20 px each drag 400 px up from the centre. Moves that
		// onInterceptTouchEvent declines stay with the list; once it accepts, each move also goes
		// to onTouchEvent.
		for (int i = 1; i <= 20; i++) {
			y -= 20;
			MotionEvent move = MotionEvent.obtain(0, i, MotionEvent.ACTION_MOVE, x, y, 0);
			if (pull.onInterceptTouchEvent(move)) {
				pull.onTouchEvent(move);
			}
		}
		// The release at the final y ends the gesture, which is what starts the refresh.
		pull.onTouchEvent(MotionEvent.obtain(0, 21, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** Pulls the list up with the server out of reach: the pull starts, and the failed request ends it. */
	protected void pullUpWithServerOutOfReach(PullToRefreshListView pull) throws Exception {
		// The address changes for this pull only and is restored once the failed request has ended
		// the refresh.
		System.setProperty("ehome.server", "http://127.0.0.1:1");
		pullUp(pull);
		// The refreshing state is already set by the gesture, before any request finishes.
		assertTrue(pull.isRefreshing());
		waitFor(() -> !pull.isRefreshing());
		System.setProperty("ehome.server", "http://127.0.0.1:" + server.port());
	}

	/** The class name of the screen an intent starts. */
	protected static String started(Intent intent) {
		return intent.getComponent().getClassName();
	}

	/** Starts the screen the intent names, which must be cls. */
	protected static <T extends Activity> T open(Class<T> cls, Intent intent) {
		// Comparing names makes a wrong screen fail with both class names in the message.
		assertEquals(cls.getName(), started(intent));
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The text of a TextView; null while the screen does not show it yet. */
	protected static String text(Activity activity, int id) {
		TextView v = (TextView) activity.findViewById(id);
		return v == null ? null : v.getText().toString();
	}

	/**
	 * Unlike the Activity overload, this one assumes the view exists.
	 */
	protected static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * Sets up data through the stand-in server's own endpoint (route like "appbuilding/newcreate"), in the session
	 * that the app holds after logIn; returns the reply's "data", failing on scode "-1".
	 */
	protected Object call(String route, String jsonParam) throws Exception {
		JSONObject reply = reply(route, jsonParam);
		// Any scode other than "0" fails the test, not just "-1".
		if (!"0".equals(reply.getString("scode"))) {
			fail(route + ": " + reply.getString("smsg"));
		}
		// opt gives null when the reply has no "data".
		return reply.opt("data");
	}

	/** The whole reply of the stand-in server's endpoint, in the session that NetworkTool.cookieStore holds. */
	protected JSONObject reply(String route, String jsonParam) throws Exception {
		DefaultHttpClient client = new DefaultHttpClient();
		// Sharing the app's cookie store puts these requests in whatever session the app holds.
		client.setCookieStore(NetworkTool.cookieStore);
		// For example, route "appaddress/create" becomes /ehome/appaddress/create.shtml, with the
		// JSON URL-encoded as UTF-8.
		String url = "http://127.0.0.1:" + server.port() + "/ehome/" + route + ".shtml?format=json&jsonParam="
				+ URLEncoder.encode(jsonParam, "UTF-8");
		// The whole body is parsed as one JSON object, so a non-JSON reply throws.
		return new JSONObject(EntityUtils.toString(client.execute(new HttpGet(url)).getEntity(), "UTF-8"));
	}

	/** Fails if a request URL the server received, as its access log keeps it, holds one of the texts. */
	protected void assertNotInUrls(String... texts) throws Exception {
		// The log is read while holding its monitor, so another thread holding that lock cannot
		// change it mid-iteration.
		synchronized (server.accessLog) {
			for (String uri : server.accessLog) {
				for (String t : texts) {
					// Decoding first lets encoded non-ASCII text match; the raw URI becomes the
					// failure message.
					assertFalse(uri, URLDecoder.decode(uri, "UTF-8").contains(t));
				}
			}
		}
	}

	/** Registers a user on the server and logs in through LoginActivity, as a person does. */
	protected void logIn(String name, String password) throws Exception {
		synchronized (server) {
			// The user map is changed under the server's own lock.
			server.users.put(name, new StandInServer.User(name, password, name));
		}
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		type(login, R.id.edt_login_username, name);
		type(login, R.id.edt_login_password, password);
		login.findViewById(R.id.butt_login).performClick();
		// The MainActivity intent is consumed here, so later tests see only intents started after
		// login.
		Intent main = waitForStarted(login);
		assertNotNull(main);
		if (!MainActivity.class.getName().equals(started(main))) {
			fail("login did not open MainActivity");
		}
	}
}
