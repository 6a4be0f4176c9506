/*
 * Robolectric tests for the building screens, run against the server that ServerTestBase provides.
 * Each test walks the UI as a user would: a click makes one activity start another, and next or
 * loadedSummary builds the new activity from that Intent. Polling waits cover work that finishes
 * later. Setup that is not under test, such as creating buildings or checking in a tenant, goes
 * straight to server endpoints through call, and results are checked both on screen and by asking
 * the server again.
 */
package com.zallario.ehome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.SDKInitializer;
import com.zallario.ehome.activity.MainActivity;
import com.zallario.ehome.activity.room.AddBuildingActivity;
import com.zallario.ehome.activity.room.AddBuildingCustomerFee;
import com.zallario.ehome.activity.room.AddRoomActivity;
import com.zallario.ehome.activity.room.AddWaterAndElectricityFee;
import com.zallario.ehome.activity.room.BuildingInfoActivity;
import com.zallario.ehome.activity.room.BuildingInfoTransition;
import com.zallario.ehome.activity.room.BuildingListActivity;
import com.zallario.ehome.activity.room.RoomAddAndDelete;
import com.zallario.ehome.activity.room.SetFeeActivity;
import com.zallario.ehome.activity.room.SetFeeGuideActvity;
import com.zallario.ehome.activity.room.SetWaterPowerUnitPrice;
import com.zallario.ehome.activity.room.SettingRoomNubActivity;

import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Add a building, and my buildings: list, summary, base info, prices, fees, rooms. */
public class BuildingTest extends ServerTestBase {

	/**
	 * Builds the next screen from the Intent the previous one started, so its extras arrive as
	 * they would in the app. The name check fails the test early if a different screen was opened.
	 */
	private <T extends Activity> T next(Activity from, Class<T> expected) throws Exception {
		Intent intent = waitForStarted(from);
		assertEquals(expected.getName(), started(intent));
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	/**
	 * Fires the view's click listener directly; the id must exist in the activity's layout.
	 */
	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	/** Types name and amount into the add-fee dialog the button opened, and confirms it. */
	private void addFeeInDialog(String name, String amount) throws Exception {
		// Polls because the button's handler is what shows the dialog, and until any alert has
		// been shown the latest one is null.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.edt_dialog_setfee_name)).setText(name);
		((EditText) dialog.findViewById(R.id.edt_dialog_setfee_fee)).setText(amount);
		// Idling the main looper runs the work the confirm click posted, so the list reflects the
		// new fee before the caller counts rows.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/**
	 * Full add-building flow: two floors of three rooms with the second floor cut to two, water
	 * and power prices, and two custom fees. It then checks the building list, the summary and the
	 * drawer.
	 */
	@Test
	public void addBuildingWithRoomsPricesAndFees() throws Exception {
		logIn("13810000001", "secret1");
		AddBuildingActivity add = Robolectric.setupActivity(AddBuildingActivity.class);
		type(add, R.id.edt_addbuild_name, "阳光公寓");
		type(add, R.id.edt_addbuild_floor, "2");
		type(add, R.id.edt_addbuild_rooms, "3");
		click(add, R.id.butt_add_building_next);
		SettingRoomNubActivity rooms = next(add, SettingRoomNubActivity.class);
		ViewGroup floors = (ViewGroup) rooms.findViewById(R.id.linlayout_rooms_nub_setting);
		// One room-count row per floor.
		assertEquals(2, floors.getChildCount());
		((EditText) floors.getChildAt(1).findViewById(R.id.edt_room_nub_rooms)).setText("2");
		// Both rows start at 3, so after the edit the floors hold 3 and 2, which later shows as 5
		// rooms.
		click(rooms, R.id.butt_rooms_bub_setting_next);
		SetFeeGuideActvity guide = next(rooms, SetFeeGuideActvity.class);
		click(guide, R.id.butt_set_fee_next);
		AddWaterAndElectricityFee prices = next(guide, AddWaterAndElectricityFee.class);
		type(prices, R.id.edt_setwaterfee_fee, "3.5");
		type(prices, R.id.edt_setpowerfee_fee, "1.2");
		// Back asks first; 否 stays on the page
		prices.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Down and up are both sent so the key arrives as a complete press.
		prices.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertFalse(prices.isFinishing());
		click(prices, R.id.butt_set_fee_next);
		AddBuildingCustomerFee fees = next(prices, AddBuildingCustomerFee.class);
		ListView feeList = (ListView) fees.findViewById(R.id.lv_building_customer_fee);
		// findViewById returns the first match, the butt_setfee button inside the list.
		feeList.findViewById(R.id.butt_setfee).performClick();
		addFeeInDialog("网费", "50");
		feeList.findViewById(R.id.butt_setfee).performClick();
		addFeeInDialog("卫生费", "10");
		// A ListView with footers counts them in its adapter, so they are subtracted; 2 means
		// exactly the two fees just entered.
		assertEquals(2, feeList.getAdapter().getCount() - feeList.getFooterViewsCount());
		click(fees, R.id.butt_building_customer_fee_save);
		BuildingListActivity list = next(fees, BuildingListActivity.class);

		final ListView buildings = (ListView) list.findViewById(R.id.pull_refresh_buildinglist);
		// The list fills in asynchronously, so the test waits until an adapter has been set.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return buildings.getAdapter() != null;
			}
		});
		// Asks the adapter for a row view directly instead of relying on laid-out children, which
		// need not exist in the test.
		View row = buildings.getAdapter().getView(0, null, buildings);
		assertEquals("阳光公寓", ((TextView) row.findViewById(R.id.tvw_item_building_name)).getText().toString());
		assertEquals("2层", ((TextView) row.findViewById(R.id.tvw_item_building_floor)).getText().toString());
		assertEquals("5间", ((TextView) row.findViewById(R.id.tvw_item_building_rooms)).getText().toString());
		buildings.performItemClick(row, 0, 0);
		final BuildingInfoTransition summary = next(list, BuildingInfoTransition.class);
		// A non-empty room count marks the summary as loaded, and prices and fees are read only
		// after that.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(summary, R.id.tvw_transition_roomnub).length() > 0;
			}
		});
		assertEquals("3.5", text(summary, R.id.text_transition_water_price));
		assertEquals("1.2", text(summary, R.id.text_transition_power_price));
		assertEquals("2", text(summary, R.id.tvw_transition_floor));
		assertEquals("5", text(summary, R.id.tvw_transition_roomnub));
		GridView feeGrid = (GridView) summary.findViewById(R.id.grid_building_edit_customerfee);
		assertEquals(2, feeGrid.getAdapter().getCount());
		// Fees keep the order they were added in: position 1 is the second fee, shown with the 元
		// suffix.
		View feeRow = feeGrid.getAdapter().getView(1, null, feeGrid);
		assertEquals("卫生费", ((TextView) feeRow.findViewById(R.id.tvw_item_transition_fee_name)).getText().toString());
		assertEquals("10元", ((TextView) feeRow.findViewById(R.id.tvw_item_transition_fee)).getText().toString());

		// the drawer of the main screen lists it too
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		final ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return drawer.getAdapter() != null;
			}
		});
		View drawerRow = drawer.getAdapter().getView(0, null, drawer);
		assertEquals("阳光公寓", ((TextView) drawerRow.findViewById(R.id.tvw_item_building_name)).getText().toString());
	}

	/**
	 * A whitespace-only name counts as missing. Each case then breaks one rule, either just past a
	 * limit (31 floors, 51 rooms) or at zero, and each must show its own message.
	 */
	@Test
	public void addBuildingRefusesMissingOrOutOfRangeCounts() throws Exception {
		AddBuildingActivity add = Robolectric.setupActivity(AddBuildingActivity.class);
		type(add, R.id.edt_addbuild_name, " ");
		type(add, R.id.edt_addbuild_floor, "3");
		type(add, R.id.edt_addbuild_rooms, "3");
		click(add, R.id.butt_add_building_next);
		assertEquals("信息输入不完整，不能添加", ShadowToast.getTextOfLatestToast());
		type(add, R.id.edt_addbuild_name, "楼");
		String[][] cases = { { "31", "3", "楼层数不能大于30" }, { "3", "51", "房间数不能大于50" }, { "0", "3", "楼层数不能等于0" },
				{ "3", "0", "房间数不能等于0" } };
		for (int i = 0; i < cases.length; i++) {
			type(add, R.id.edt_addbuild_floor, cases[i][0]);
			type(add, R.id.edt_addbuild_rooms, cases[i][1]);
			click(add, R.id.butt_add_building_next);
			assertEquals(cases[i][2], ShadowToast.getTextOfLatestToast());
		}
		// None of the refused taps may have started an activity. getNextStartedActivity also
		// removes what it returns, so the check at the end sees only the last tap.
		assertNull(shadowOf(add).getNextStartedActivity());
		// spaces around a count are not part of it
		type(add, R.id.edt_addbuild_floor, " 2");
		type(add, R.id.edt_addbuild_rooms, "3 ");
		click(add, R.id.butt_add_building_next);
		// With the spaces trimmed the counts read 2 and 3, both in range, so the next screen
		// opens.
		assertEquals(SettingRoomNubActivity.class.getName(), started(shadowOf(add).getNextStartedActivity()));
	}

	/** Logs in, sets up buildings {name, floors, rooms per floor} on the server and starts the main screen, as after a
	 *  restart (it keeps the buildings locally and picks the first); returns their ids. */
	private int[] logInWith(String[]... buildings) throws Exception {
		logIn("13810000002", "secret2");
		int[] ids = new int[buildings.length];
		// Counts are sent as strings; ids come back in argument order, so ids[0] belongs to the
		// first building given.
		for (int i = 0; i < buildings.length; i++) {
			ids[i] = ((JSONObject) call("appbuilding/newcreate", new JSONObject().put("name", buildings[i][0])
					.put("floor", buildings[i][1]).put("rooms", buildings[i][2]).toString())).getInt("buildingId");
		}
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		final ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
		// Waiting for the drawer means MainActivity's load has finished before the caller opens
		// other screens.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return drawer.getAdapter() != null;
			}
		});
		return ids;
	}

	/** Checks a tenant into the building's first room on the given floor. */
	private void checkInFirstRoom(int buildingId, int floor) throws Exception {
		// Takes the first room the server lists for that floor, so which room gets the tenant
		// follows the server's order.
		JSONArray rooms = ((JSONObject) call("apphouse/houseList", "{\"buildingId\":" + buildingId + ",\"floor\":" + floor
				+ "}")).getJSONArray("data");
		// Lease dates use the unpadded year-month-day form that StringUtil.isDate accepts.
		call("apphouse/checkin", new JSONObject().put("houseId", rooms.getJSONObject(0).getInt("houseId")).put("name", "张三")
				.put("phone", "13700000000").put("rent", "1000").put("beginDt", "2024-1-1").put("endDt", "2030-1-1").toString());
	}

	/**
	 * Waits until the list's adapter is set, which these tests use throughout as the sign that the
	 * data has arrived.
	 */
	private ListView loadedList(final Activity activity, int id) throws Exception {
		final ListView list = (ListView) activity.findViewById(id);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null;
			}
		});
		return list;
	}

	/** BuildingListActivity, the row at position, then its summary once loaded. */
	private BuildingInfoTransition openSummary(int position) throws Exception {
		// Creates a new list activity on each call; the item click passes the position as the id
		// as well.
		BuildingListActivity list = Robolectric.setupActivity(BuildingListActivity.class);
		ListView buildings = loadedList(list, R.id.pull_refresh_buildinglist);
		buildings.performItemClick(buildings.getAdapter().getView(position, null, buildings), position, position);
		return loadedSummary(waitForStarted(list));
	}

	/**
	 * Shared by openSummary and by the returns to the summary after prices are saved.
	 */
	private BuildingInfoTransition loadedSummary(Intent intent) throws Exception {
		assertEquals(BuildingInfoTransition.class.getName(), started(intent));
		final BuildingInfoTransition summary = Robolectric.buildActivity(BuildingInfoTransition.class, intent).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(summary, R.id.tvw_transition_roomnub).length() > 0;
			}
		});
		return summary;
	}

	/**
	 * Clicks the positive button of the most recently shown alert, so it must follow the tap that
	 * opened the confirmation.
	 */
	private void confirmLatestDialog() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/**
	 * Two buildings with a tenant only in the first. The delete toggle shows per-row delete icons;
	 * the rented building is refused and stays, the free one is removed, and the server is then
	 * asked which building is left.
	 */
	@Test
	public void listDeletesFreeBuildingAndRefusesOneWithTenants() throws Exception {
		int[] ids = logInWith(new String[] { "东楼", "1", "2" }, new String[] { "西楼", "2", "1" });
		checkInFirstRoom(ids[0], 1);
		BuildingListActivity list = Robolectric.setupActivity(BuildingListActivity.class);
		ListView buildings = loadedList(list, R.id.pull_refresh_buildinglist);
		assertEquals(2, buildings.getAdapter().getCount());
		click(list, R.id.text_building_delete);
		// Row 0 is the first building created, the one with the tenant.
		View rented = buildings.getAdapter().getView(0, null, buildings);
		assertEquals(View.VISIBLE, rented.findViewById(R.id.img_item_building_delete).getVisibility());
		rented.findViewById(R.id.img_item_building_delete).performClick();
		confirmLatestDialog();
		waitForToast("楼宇还有租客，不能删除");
		assertEquals(2, buildings.getAdapter().getCount());
		buildings.getAdapter().getView(1, null, buildings).findViewById(R.id.img_item_building_delete).performClick();
		confirmLatestDialog();
		waitForToast("删除成功");
		assertEquals(1, buildings.getAdapter().getCount());
		// Asking the server confirms the removal happened there, not only in the adapter.
		JSONArray left = ((JSONObject) call("appbuilding/list", "{}")).getJSONArray("data");
		assertEquals(1, left.length());
		assertEquals("东楼", left.getJSONObject(0).getString("name"));
	}

	/**
	 * logInWith had MainActivity keep the building locally. The list endpoint then answers with an
	 * empty body, and the list must show the stored building with a toast instead of staying
	 * empty.
	 */
	@Test
	public void unreadableListReplyShowsCachedBuildings() throws Exception {
		logInWith(new String[] { "中楼", "1", "1" });
		server.route("appbuilding/list", c -> "");
		BuildingListActivity list = Robolectric.setupActivity(BuildingListActivity.class);
		ListView buildings = loadedList(list, R.id.pull_refresh_buildinglist);
		assertEquals("服务器连接异常,加载本地数据", ShadowToast.getTextOfLatestToast());
		assertEquals(1, buildings.getAdapter().getCount());
	}

	/**
	 * Edits base info with a faked GPS fix and geocoder reply, so the screen fills its location
	 * line from the address. It then saves contacts, address detail, a configuration item and a
	 * picture choice, and checks what the server stored.
	 */
	@Test
	public void editBaseInfoWithPhonesConfigurationAndLocatedRegion() throws Exception {
		int id = logInWith(new String[] { "南楼", "3", "4" })[0];
		Application app = RuntimeEnvironment.getApplication();
		// Permission, last known location and geocoder result are all in place before
		// BuildingInfoActivity opens; the wait below expects the geocoder's first address line as
		// the location text.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(22.54);
		here.setLongitude(113.95);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(
				LocationManager.GPS_PROVIDER, here);
		Address address = new Address(Locale.CHINA);
		address.setAdminArea("广东省");
		address.setLocality("深圳市");
		address.setSubLocality("南山区");
		address.setAddressLine(0, "广东省深圳市南山区科技园");
		// The geocoder shadow is reached through SDKInitializer, so the SDK is initialized first.
		SDKInitializer.initialize(app);
		shadowOf(SDKInitializer.getGeocoder()).setFromLocation(Arrays.asList(address));

		BuildingInfoTransition summary = openSummary(0);
		click(summary, R.id.relayout_building_transition_baseinfo);
		final BuildingInfoActivity info = next(summary, BuildingInfoActivity.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(info, R.id.tvw_building_edit_address_lacation).equals("广东省深圳市南山区科技园");
			}
		});
		assertEquals("南楼", text(info, R.id.tvw_building_edit_name));
		// This tap comes before any typing; roomsAndBaseInfoTakeTapsAfterAFailedLoad covers the
		// same button after a failed load.
		click(info, R.id.text_building_delete);
		type(info, R.id.edt_building_contact_name, "李四");
		type(info, R.id.edt_building_edit_address_detail, "科技园路1号");
		ViewGroup phones = (ViewGroup) info.findViewById(R.id.linlayout_building_phone);
		click(info, R.id.butt_building_add_phone);
		click(info, R.id.butt_building_add_phone);
		// The screen starts with one phone row, so two taps make three, and a fourth tap is
		// refused with a toast.
		assertEquals(3, phones.getChildCount());
		click(info, R.id.butt_building_add_phone);
		assertEquals("只能有三个电话", ShadowToast.getTextOfLatestToast());
		((EditText) phones.getChildAt(0).findViewById(R.id.tvw_building_edit_phone)).setText("13711111111");
		((EditText) phones.getChildAt(2).findViewById(R.id.tvw_building_edit_phone)).setText("13722222222");
		// Only rows 0 and 2 got numbers while the middle row stayed untouched, so the server later
		// holds 2 contacts.
		GridView config = (GridView) info.findViewById(R.id.grid_building_edit_config);
		// The first configuration item must be enabled while editing, and its toggle becomes the
		// ELEVATOR entry saved below.
		View elevator = config.getAdapter().getView(0, null, config).findViewById(R.id.toggleButton);
		assertTrue(elevator.isEnabled());
		elevator.performClick();
		click(info, R.id.relayout_building_edit_img2);
		click(info, R.id.butt_building_edit_save);
		assertEquals(BuildingListActivity.class.getName(), started(waitForStarted(info)));

		JSONObject saved = (JSONObject) call("appbuilding/buildingDetail", "{\"buildingId\":" + id + "}");
		assertEquals("广东省", saved.getString("province"));
		assertEquals("深圳市", saved.getString("city"));
		assertEquals("南山区", saved.getString("district"));
		assertEquals("科技园路1号", saved.getString("address"));
		assertEquals("img2", saved.getString("buildingCard"));
		JSONArray contacts = saved.getJSONArray("buildingContactVos");
		// Two contacts, not three: the untouched middle row is not stored.
		assertEquals(2, contacts.length());
		assertEquals("李四", contacts.getJSONObject(0).getString("contactName"));
		assertEquals("ELEVATOR", saved.getJSONArray("configureSettingVos").getJSONObject(0).getString("configureCode"));
		// Reopening the summary shows the contact name and only the one configuration item that
		// was switched on.
		summary = openSummary(0);
		assertEquals("李四", text(summary, R.id.tvw_building_transition_name));
		GridView shown = (GridView) summary.findViewById(R.id.grid_building_edit_config);
		assertEquals(1, shown.getAdapter().getCount());
	}

	/**
	 * Starts with neither prices nor fees set, so both not-set markers show. It sets prices and
	 * checks the summary it returns to, then adds one fee and checks both the server and the fee
	 * list.
	 */
	@Test
	public void setPricesAndAddBuildingFee() throws Exception {
		int id = logInWith(new String[] { "北楼", "2", "2" })[0];
		BuildingInfoTransition summary = openSummary(0);
		assertEquals(View.VISIBLE, summary.findViewById(R.id.Text_transition_water_notset).getVisibility());
		assertEquals(View.VISIBLE, summary.findViewById(R.id.text_building_transition_fee_set).getVisibility());
		click(summary, R.id.relayout_building_transition_watpoer);
		SetWaterPowerUnitPrice prices = next(summary, SetWaterPowerUnitPrice.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !ShadowDialog.getLatestDialog().isShowing(); // wpDetail has replied
			}
		});
		type(prices, R.id.edt_setwaterfee_fee, "4");
		type(prices, R.id.edt_setpowerfee_fee, "0.8");
		click(prices, R.id.butt_set_waterpower_price);
		summary = loadedSummary(waitForStarted(prices));
		// The 4 comes back as 4.0 while 0.8 stays 0.8, so the summary shows the stored number's
		// decimal form rather than the typed text.
		assertEquals("4.0", text(summary, R.id.text_transition_water_price));
		assertEquals("0.8", text(summary, R.id.text_transition_power_price));

		click(summary, R.id.relayout_building_transition_feeset);
		SetFeeActivity fees = next(summary, SetFeeActivity.class);
		final ListView feeList = loadedList(fees, R.id.lv_setfee);
		assertEquals(View.VISIBLE, fees.findViewById(R.id.linlayout_fee_set_top).getVisibility());
		feeList.findViewById(R.id.butt_setfee).performClick();
		addFeeInDialog("管理费", "20");
		// Polls the server until the fee is stored, since saving finishes after the dialog closes.
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// BuildingTest.this is needed because inside the Callable a bare call would mean
				// the Callable's own call().
				return ((JSONObject) BuildingTest.this.call("appcustomcost/getFee", "{\"buildingId\":" + id + "}")).getJSONArray("data")
						.length() == 1;
			}
		});
		View row = feeList.getAdapter().getView(0, null, feeList);
		// Fee rows show the name with a trailing colon and the amount with 元.
		assertEquals("管理费:", ((TextView) row.findViewById(R.id.text_item_fee_name)).getText().toString());
		assertEquals("20元", ((TextView) row.findViewById(R.id.edt_item_fee)).getText().toString());
		// The top section is hidden once the building has a fee, after showing while there were
		// none.
		assertEquals(View.GONE, fees.findViewById(R.id.linlayout_fee_set_top).getVisibility());
	}

	/**
	 * With the server unreachable, both the rooms screen and the base-info screen must still react
	 * to the header button after their loads fail. Rooms switches its label, while base info keeps
	 * the save button hidden.
	 */
	@Test
	public void roomsAndBaseInfoTakeTapsAfterAFailedLoad() throws Exception {
		// Points ehome.server at an unreachable address so the loads in this test fail.
		System.setProperty("ehome.server", "http://127.0.0.1:1");
		final RoomAddAndDelete rooms = Robolectric.setupActivity(RoomAddAndDelete.class);
		// The floor list header going away is the sign that the failed load has been handled.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rooms.findViewById(R.id.linlayout_water_floorlist_head).getVisibility() == View.GONE;
			}
		});
		click(rooms, R.id.text_building_delete);
		// The label change shows the tap was handled even though no rooms loaded.
		assertEquals("删除房间", text(rooms, R.id.text_building_delete));
		BuildingInfoActivity info = Robolectric.setupActivity(BuildingInfoActivity.class);
		waitForToast("网络访问异常");
		click(info, R.id.text_building_delete);
		assertEquals(View.GONE, info.findViewById(R.id.butt_building_edit_save).getVisibility());
	}

	/** Also AddRoomActivity: a one-floor building offers its one floor. */
	@Test
	public void oneFloorBuildingAddsRoomAndDeletesFreeOneOnly() throws Exception {
		// One floor of two rooms, the first rented: the rooms list shows 2, and adding a room
		// needs a floor picked from a popup that offers only floor 1. The new room appears as 103
		// at position 2; deleting then refuses the rented room but removes the new free one.
		int id = logInWith(new String[] { "小楼", "1", "2" })[0];
		checkInFirstRoom(id, 1);
		BuildingInfoTransition summary = openSummary(0);
		click(summary, R.id.relayout_building_transition_rooms);
		RoomAddAndDelete rooms = next(summary, RoomAddAndDelete.class);
		ListView detail = loadedList(rooms, R.id.ls_room_manager_detail);
		assertEquals(2, detail.getAdapter().getCount());
		click(rooms, R.id.butt_roommanager_add);
		AddRoomActivity add = next(rooms, AddRoomActivity.class);
		click(add, R.id.butt_addroom);
		assertEquals("请选择楼层", ShadowToast.getTextOfLatestToast());
		click(add, R.id.edt_text_addroom_floor);
		// The floor list is found through the latest popup window Robolectric recorded.
		ListView floors = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.ls_selectfloor_floor);
		assertEquals(1, floors.getAdapter().getCount());
		floors.performItemClick(floors.getAdapter().getView(0, null, floors), 0, 0);
		assertEquals("1", text(add, R.id.edt_text_addroom_floor));
		click(add, R.id.butt_addroom);
		// Adding returns to the room screen through a new Intent, which the test turns into a
		// fresh activity.
		Intent back = waitForStarted(add);
		assertEquals(RoomAddAndDelete.class.getName(), started(back));
		rooms = Robolectric.buildActivity(RoomAddAndDelete.class, back).setup().get();
		final ListView refreshed = loadedList(rooms, R.id.ls_room_manager_detail);
		assertEquals(3, refreshed.getAdapter().getCount());
		assertEquals("103", ((TextView) refreshed.getAdapter().getView(2, null, refreshed).findViewById(R.id.tvw_item_room_code))
				.getText().toString());

		click(rooms, R.id.text_building_delete);
		refreshed.getAdapter().getView(0, null, refreshed).findViewById(R.id.img_item_room_manager_delete).performClick();
		confirmLatestDialog();
		waitForToast("房间已出租，请先退房");
		// The wait below treats a new adapter object as the sign that the list has reloaded after
		// the delete.
		final Object before = refreshed.getAdapter();
		refreshed.getAdapter().getView(2, null, refreshed).findViewById(R.id.img_item_room_manager_delete).performClick();
		confirmLatestDialog();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return refreshed.getAdapter() != before;
			}
		});
		assertEquals(2, refreshed.getAdapter().getCount());
		// The server still has the rented room first plus the other original room; only the added
		// one is gone.
		JSONArray left = ((JSONObject) call("apphouse/houseList", "{\"buildingId\":" + id + ",\"floor\":1}")).getJSONArray("data");
		assertEquals(2, left.length());
		assertEquals("张三", left.getJSONObject(0).getString("renterName"));
	}
}
