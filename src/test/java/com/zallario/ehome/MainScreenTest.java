/*
 * Drives the landlord app's main screen, its building drawer, its room, wallet and life tabs, and
 * the settings screens against the server run by ServerTestBase. Each test logs in, seeds
 * buildings and tenants through call, builds activities with Robolectric, and polls with waitFor
 * until the server's replies reach the views before asserting which activity a tap started.
 * Preferences such as buildingID and tab_position carry state between activity instances within a
 * test, so assertions read them back. The logout test saves NetworkTool.cookieStore, puts it back
 * for one check and then clears it.
 */
package com.zallario.ehome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

import com.zallario.ehome.activity.LoginActivity;
import com.zallario.ehome.activity.MainActivity;
import com.zallario.ehome.activity.WelcomeActivity;
import com.zallario.ehome.activity.contact.ContactListActivity;
import com.zallario.ehome.activity.finance.FinanceListActivity;
import com.zallario.ehome.activity.finance.InsuranceActivity;
import com.zallario.ehome.activity.life.CreditInquiryActivity;
import com.zallario.ehome.activity.life.LiveServiceListActivity;
import com.zallario.ehome.activity.life.OrderListActivity;
import com.zallario.ehome.activity.room.AddBuildingActivity;
import com.zallario.ehome.activity.room.BuildingListActivity;
import com.zallario.ehome.activity.room.ChargeListActivity;
import com.zallario.ehome.activity.room.HydroElectricManagerActivity;
import com.zallario.ehome.activity.room.PublishedRoomListActivity;
import com.zallario.ehome.activity.room.RentManagerActivity;
import com.zallario.ehome.activity.room.RentedRoomActivity;
import com.zallario.ehome.activity.room.RoomManagerActivity;
import com.zallario.ehome.activity.room.RoomNubQueryActivity;
import com.zallario.ehome.activity.setting.AboutActivity;
import com.zallario.ehome.activity.setting.FeedBackActivity;
import com.zallario.ehome.activity.setting.ModifyPassWDActivity;
import com.zallario.ehome.activity.setting.SettingActivity;
import com.zallario.ehome.config.NetworkTool;
import com.zallario.ehome.model.Building;
import com.zallario.ehome.utils.PreferencesUtils;

import java.util.Collections;

import org.apache.http.client.CookieStore;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The main screen with its drawer and tabs, and the settings. */
public class MainScreenTest extends ServerTestBase {

	/**
	 * Gets the row view from the adapter instead of a laid-out child, because under Robolectric
	 * the list may not have laid out any children. The id also comes from the adapter, so click
	 * listeners that read it get the real value.
	 */
	private static void clickRow(AdapterView<?> list, int pos) {
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, list.getAdapter().getItemId(pos));
	}

	/**
	 * Creates a building of floors × perFloor rooms through the server API and returns the id from
	 * the reply's buildingId field.
	 */
	private int building(String name, int floors, int perFloor) throws Exception {
		return ((JSONObject) call("appbuilding/newcreate",
				"{name:'" + name + "',floor:" + floors + ",rooms:" + perFloor + "}")).getInt("buildingId");
	}

	/** Checks a tenant into the first room of floor 1, starting today, so the rent is due at once. */
	private void tenant(int buildingId, int rent) throws Exception {
		// Lists the rooms of floor 1. The first entry in data is the room that gets the tenant.
		JSONObject rooms = (JSONObject) call("apphouse/houseList", "{buildingId:" + buildingId + ",floor:1}");
		int houseId = rooms.getJSONArray("data").getJSONObject(0).getInt("houseId");
		// The lease runs 365 days from now, in milliseconds: 365 × 86400000 = 31,536,000,000. That
		// product exceeds the int range, so the L suffix keeps the arithmetic in long.
		call("apphouse/checkin", "{houseId:" + houseId + ",name:'张三',phone:'13912345678',rent:" + rent
				+ ",beginDt:" + System.currentTimeMillis() + ",endDt:" + (System.currentTimeMillis() + 365L * 86400000)
				+ "}");
	}

	/**
	 * getLatestAlertDialog returns the last dialog shown anywhere in the test, so callers use this
	 * right after the action that opens the dialog.
	 */
	private void confirmLatestDialog() throws Exception {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void drawerListsBuildingsAndSwitchesTheCurrentOne() throws Exception {
		logIn("13700000001", "pw0001");
		// 2 floors × 2 rooms gives the 4 free rooms the first waitFor expects. The second building
		// has 1 × 3 = 3 rooms, the count expected after switching.
		int first = building("一号楼", 2, 2);
		int second = building("二号楼", 1, 3);
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		// right after a first login the page shows the building the list has just chosen, with its statistics
		waitFor(() -> "一号楼".equals(text(main, R.id.tvw_room_fragment_building_name))
				&& "4".equals(text(main, R.id.tvw_room_nubs_notrented)));
		// Preferences hold the building id as a string, hence the "" + first concatenation.
		assertEquals("" + first, PreferencesUtils.getString(main, "buildingID"));
		AdapterView<?> drawer = (AdapterView<?>) main.findViewById(R.id.left_drawer);
		// One drawer row for each building created above.
		assertEquals(2, drawer.getAdapter().getCount());
		clickRow(drawer, 1);
		waitFor(() -> "二号楼".equals(text(main, R.id.tvw_room_fragment_building_name))
				&& "3".equals(text(main, R.id.tvw_room_nubs_notrented)));
		assertEquals("" + second, PreferencesUtils.getString(main, "buildingID"));
		// The drawer header shows the logged-in user's phone number. Tapping the settings row must
		// start SettingActivity.
		assertEquals("13700000001", text(main, R.id.tvw_setting_username));
		main.findViewById(R.id.linlayout_setting).performClick();
		assertEquals(SettingActivity.class.getName(), started(waitForStarted(main)));
	}

	@Test
	public void withoutBuildingOpensAddBuildingAndWithoutLoginHeaderOpensLogin() throws Exception {
		// Nobody is logged in yet, so the header shows the login prompt and the page shows a toast
		// asking the user to log in.
		MainActivity stranger = Robolectric.setupActivity(MainActivity.class);
		assertEquals("点击登录", text(stranger, R.id.tvw_setting_username));
		waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
		stranger.findViewById(R.id.tvw_setting_username).performClick();
		assertEquals(LoginActivity.class.getName(), started(waitForStarted(stranger)));

		logIn("13700000002", "pw0002");
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		// Once logged in, a user with no building is sent straight to AddBuildingActivity, with a
		// toast saying why.
		assertEquals(AddBuildingActivity.class.getName(), started(waitForStarted(main)));
		assertEquals("您还没有楼房，请先建楼", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backAsksToQuitAndClosesEveryScreen() throws Exception {
		logIn("13700000003", "pw0003");
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		// The settings screen is opened as well, so the test can show that quitting finishes every
		// open screen and not only the main one.
		SettingActivity setting = Robolectric.setupActivity(SettingActivity.class);
		// A nonzero saved tab lets the last assertion prove that quitting resets it to 0.
		PreferencesUtils.putInt(main, "tab_position", 1);
		// other keys, such as volume, are left to the system
		assertFalse(main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		// Back alone only opens the confirm dialog. The activity keeps running until the dialog's
		// positive button is clicked.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(main.isFinishing());
		confirmLatestDialog();
		waitFor(() -> main.isFinishing() && setting.isFinishing());
		assertEquals(0, PreferencesUtils.getInt(main, "tab_position"));
	}

	@Test
	public void roomTabCountsTheServersDataAndEachFunctionChecksTheSession() throws Exception {
		logIn("13700000004", "pw0004");
		int id = building("三号楼", 2, 2);
		// Of 4 rooms, one is let at 1500 starting today. That gives 1 rented and 3 free, and the
		// top counters show 1 bill and 1500 to collect.
		tenant(id, 1500);
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		// rented, free, bills to confirm, rent to collect
		waitFor(() -> "1".equals(text(main, R.id.tvw_room_nubs_rented)));
		assertEquals("3", text(main, R.id.tvw_room_nubs_notrented));
		assertEquals("1", text(main, R.id.tvw_room_main_top_rented));
		assertEquals("1500", text(main, R.id.tvw_room_main_top_notrented));
		AdapterView<?> grid = (AdapterView<?>) main.findViewById(R.id.grid_main_room);
		// The order must match the grid's cells: cell i is expected to launch screens[i].
		Class<?>[] screens = { BuildingListActivity.class, RoomManagerActivity.class, RentManagerActivity.class,
				RentedRoomActivity.class, HydroElectricManagerActivity.class, ChargeListActivity.class,
				RoomNubQueryActivity.class, PublishedRoomListActivity.class };
		for (int i = 0; i < screens.length; i++) {
			clickRow(grid, i);
			assertEquals(screens[i].getName(), started(waitForStarted(main)));
		}
		// Ends the session on the server only. The app still holds its login, so the next grid tap
		// must learn from the server that the session is gone and send the user to login.
		call("applogin/quit", "{}");
		clickRow(grid, 0);
		assertEquals(LoginActivity.class.getName(), started(waitForStarted(main)));
		assertEquals("你还未登录，请先登录", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void walletAndLifeTabsAndTheChosenTabIsKept() throws Exception {
		logIn("13700000005", "pw0005");
		// Two one-room buildings let at 1200 and 800, so the wallet tab must show 1200 + 800 =
		// 2000.
		tenant(building("四号楼", 1, 1), 1200);
		tenant(building("五号楼", 1, 1), 800);
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(R.id.tvw_main_tab_wallet).performClick();
		// the rent still to collect over all the user's buildings
		waitFor(() -> "本月待收房租2000元".equals(text(main, R.id.tvw_wallet_rent)));
		ExpandableListView finance = (ExpandableListView) main.findViewById(R.id.expandlv_finance_service);
		waitFor(() -> finance.getExpandableListAdapter() != null);
		assertEquals(2, finance.getExpandableListAdapter().getGroupCount());
		// Positions are passed straight to performItemClick on the expandable list. Position 3
		// must open the finance list with financeId 2 as a string extra.
		clickRow(finance, 1);
		assertEquals(InsuranceActivity.class.getName(), started(waitForStarted(main)));
		clickRow(finance, 3);
		Intent loan = waitForStarted(main);
		assertEquals(FinanceListActivity.class.getName(), started(loan));
		assertEquals("2", loan.getStringExtra("financeId"));

		// made again, the main page opens on the wallet tab
		MainActivity again = Robolectric.setupActivity(MainActivity.class);
		// the building list has come: its reply may make the page again
		waitFor(() -> again.findViewById(R.id.tvw_wallet_rent) != null
				&& ((AdapterView<?>) again.findViewById(R.id.left_drawer)).getAdapter() != null);
		assertNull(again.findViewById(R.id.grid_main_room));

		again.findViewById(R.id.tvw_main_tab_life).performClick();
		// The life tab is saved as position 2.
		assertEquals(2, PreferencesUtils.getInt(again, "tab_position"));
		assertEquals(View.VISIBLE, again.findViewById(R.id.linlayout_main_life).getVisibility());
		int[] entries = { R.id.butt_main_liveservice, R.id.butt_main_orderlist, R.id.butt_main_credit,
				R.id.butt_main_contact };
		Class<?>[] screens = { LiveServiceListActivity.class, OrderListActivity.class, CreditInquiryActivity.class,
				ContactListActivity.class };
		Intent last = null;
		for (int i = 0; i < entries.length; i++) {
			again.findViewById(entries[i]).performClick();
			last = waitForStarted(again);
			assertEquals(screens[i].getName(), started(last));
		}
		// The last screen, contacts, receives the current building as a Serializable extra. That
		// is the first building created, the one chosen after login.
		assertEquals("四号楼", ((Building) last.getSerializableExtra("building")).getName());
	}

	@Test
	public void changePasswordChecksTheOldOneAndTheNewOneLogsIn() throws Exception {
		logIn("13700000006", "old006");
		SettingActivity setting = Robolectric.setupActivity(SettingActivity.class);
		setting.findViewById(R.id.relayout_modify_pw).performClick();
		Intent next = waitForStarted(setting);
		assertEquals(ModifyPassWDActivity.class.getName(), started(next));
		// The intent started by SettingActivity is passed to buildActivity, so
		// ModifyPassWDActivity gets whatever extras it was sent.
		ModifyPassWDActivity modify = Robolectric.buildActivity(ModifyPassWDActivity.class, next).setup().get();
		type(modify, R.id.edt_modifypw_passwd, "wrong6");
		type(modify, R.id.edt_modifypw_newpassword, "new006");
		type(modify, R.id.edt_modifypw_password_two, "new006");
		modify.findViewById(R.id.butt_modifypw).performClick();
		waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// A rejected old password must not start any activity.
		assertNull(shadowOf(modify).getNextStartedActivity());
		// Only the old-password field is retyped. Both new-password fields keep their text from
		// before.
		type(modify, R.id.edt_modifypw_passwd, "old006");
		modify.findViewById(R.id.butt_modifypw).performClick();
		assertEquals(SettingActivity.class.getName(), started(waitForStarted(modify)));
		// Logging in from scratch with the new password and reaching MainActivity shows that the
		// server stored the change.
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		type(login, R.id.edt_login_username, "13700000006");
		type(login, R.id.edt_login_password, "new006");
		login.findViewById(R.id.butt_login).performClick();
		assertEquals(MainActivity.class.getName(), started(waitForStarted(login)));
		// All three passwords typed in this test, wrong, old and new, are passed to
		// assertNotInUrls.
		assertNotInUrls("wrong6", "old006", "new006");
	}

	@Test
	public void feedbackAboutRateAndCustomerService() throws Exception {
		logIn("13700000007", "pw0007");
		SettingActivity setting = Robolectric.setupActivity(SettingActivity.class);
		setting.findViewById(R.id.relayout_setting_feedback).performClick();
		// The feedback screen is built from the intent the settings row started.
		FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class, waitForStarted(setting))
				.setup().get();
		type(feedback, R.id.edt_feedback_content, "希望能导出账单");
		type(feedback, R.id.edt_feedback_contact, "13700000007");
		feedback.findViewById(R.id.butt_feedback).performClick();
		assertEquals(SettingActivity.class.getName(), started(waitForStarted(feedback)));
		// The server's feedback map is read while holding the server's monitor, so the read does
		// not overlap a request being recorded.
		synchronized (server) {
			// Feedback is expected to be stored under the contact, as content and contact joined
			// with " / ".
			assertEquals(Collections.singletonList("希望能导出账单 / 13700000007"), server.feedback.get("13700000007"));
		}

		String[] urls = { "http://a.app.qq.com/o/simple.jsp?pkgname=com.zallario.ehome",
				"https://api.example/app/appabout/about.shtml" };
		int[] rows = { R.id.relayout_setting_evalute, R.id.relayout_setting_about };
		// The rate row and the about row both open AboutActivity. They differ only in the page its
		// WebView loads.
		for (int i = 0; i < rows.length; i++) {
			setting.findViewById(rows[i]).performClick();
			AboutActivity about = Robolectric.buildActivity(AboutActivity.class, waitForStarted(setting)).setup().get();
			WebView web = (WebView) about.findViewById(R.id.webview);
			assertEquals(urls[i], shadowOf(web).getLastLoadedUrl());
		}

		setting.findViewById(R.id.relayout_setting_cusphone).performClick();
		// The customer-service row asks for confirmation first. Only after that does it start
		// ACTION_DIAL, which opens the dialer rather than placing the call.
		confirmLatestDialog();
		Intent dial = waitForStarted(setting);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4000000000", dial.getDataString());
	}

	@Test
	public void logOutClosesTheAppsScreensAndNextStartGoesToLogin() throws Exception {
		logIn("13700000008", "pw0008");
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		// with no building yet the main screen opens Add building
		assertEquals(AddBuildingActivity.class.getName(), started(waitForStarted(main)));
		SettingActivity setting = Robolectric.setupActivity(SettingActivity.class);
		assertEquals(View.VISIBLE, setting.findViewById(R.id.relayout_setting_logout).getVisibility());
		// Saves the client's cookie store before logging out, so the same session can be replayed
		// afterwards.
		CookieStore session = NetworkTool.cookieStore;
		setting.findViewById(R.id.relayout_setting_logout).performClick();
		confirmLatestDialog();
		assertEquals(LoginActivity.class.getName(), started(waitForStarted(setting)));
		// the quit request carried the session, so the server ended it
		NetworkTool.cookieStore = session;
		// With the old cookies restored, the login check is refused. Setting the store back to
		// null afterwards leaves no session behind for later code.
		assertEquals("请先登录", reply("appchecklogin/check", "{}").getString("smsg"));
		NetworkTool.cookieStore = null;
		assertTrue(setting.isFinishing() && main.isFinishing());
		// Logging out removes the saved user name.
		assertNull(PreferencesUtils.getString(setting, "name"));
		// The next app start goes through WelcomeActivity, which must route to login because
		// nobody is logged in.
		WelcomeActivity welcome = Robolectric.setupActivity(WelcomeActivity.class);
		assertEquals(LoginActivity.class.getName(), started(waitForStarted(welcome)));
	}
}
