/*
 * Drives the room screens under Robolectric against a server reached through ServerTestBase, and
 * checks both what the views show and what the server then stores. Every test starts with
 * building(), which logs in and creates a building with two floors of two rooms and a
 * building-wide fee. That call sets the buildingId and main fields that the other helpers read, so
 * it must run first. Navigation is followed by taking the Intent an activity started and opening
 * the next activity with it. Rows are checked by building views straight from the adapters, and
 * some tests point the server property at an unreachable address to exercise offline behaviour.
 */
package com.zallario.ehome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zallario.ehome.activity.MainActivity;
import com.zallario.ehome.activity.contact.ContactListActivity;
import com.zallario.ehome.activity.room.AddHouseFeeActivity;
import com.zallario.ehome.activity.room.ChcekoutActivity;
import com.zallario.ehome.activity.room.HouseFeeListActivity;
import com.zallario.ehome.activity.room.RentManagerActivity;
import com.zallario.ehome.activity.room.RentedRoomActivity;
import com.zallario.ehome.activity.room.RoomEditActivity;
import com.zallario.ehome.activity.room.RoomGenenalInfoActivity;
import com.zallario.ehome.activity.room.RoomManagerActivity;
import com.zallario.ehome.activity.room.TanantCheckInActivity;
import com.zallario.ehome.config.NetworkTool;
import com.zallario.ehome.utils.PreferencesUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Rooms and their fees, check-in, check-out, the tenants' contacts. */
public class RoomTest extends ServerTestBase {

	/**
	 * Set by building(); the last test reassigns it so that houseId looks up rooms of a second
	 * building.
	 */
	private int buildingId;
	private MainActivity main;

	/**
	 * Logs in and makes a building of two floors with two rooms each and a building fee 卫生费 10 through the server,
	 * then opens the main screen, which caches it and makes it the current building.
	 */
	private void building() throws Exception {
		logIn("13700000001", "pass01");
		// The response carries the new building's id, and the floor and room counts are sent as
		// strings.
		JSONObject b = (JSONObject) call("appbuilding/newcreate", "{\"name\":\"一号楼\",\"floor\":\"2\",\"rooms\":\"2\"}");
		buildingId = b.getInt("buildingId");
		// customCost is itself a JSON array encoded as a string inside the request body, hence the
		// double escaping.
		call("appcustomcost/setting", "{\"buildingId\":" + buildingId
				+ ",\"customCost\":\"[{\\\"customName\\\":\\\"卫生费\\\",\\\"customAmount\\\":\\\"10\\\"}]\"}");
		main = Robolectric.setupActivity(MainActivity.class);
		// Later screens take the current building from the cached "buildingID" preference, so this
		// waits until the main screen has stored the new one; going on earlier could show no
		// building or another one.
		waitFor(() -> String.valueOf(buildingId).equals(PreferencesUtils.getString(main, "buildingID")));
	}

	/** houseId of a room by its code, through apphouse/houseList */
	private int houseId(String code) throws Exception {
		// Integer division of the code by 100 gives the floor, so "201" gives floor 2, and only
		// that floor's room list is fetched.
		int floor = Integer.parseInt(code) / 100;
		JSONArray a = ((JSONObject) call("apphouse/houseList", "{\"buildingId\":" + buildingId + ",\"floor\":" + floor + "}"))
				.getJSONArray("data");
		for (int i = 0; i < a.length(); i++) {
			if (code.equals(a.getJSONObject(i).getString("code"))) {
				return a.getJSONObject(i).getInt("houseId");
			}
		}
		// -1 means no room with that code exists on the floor; tests use it to confirm a deletion.
		return -1;
	}

	private JSONObject house(int houseId) throws Exception {
		return (JSONObject) call("apphouse/houseDetail", "{\"houseId\":" + houseId + "}");
	}

	private void checkIn(int houseId, String name, String phone) throws Exception {
		call("apphouse/checkin", "{\"houseId\":" + houseId + ",\"name\":\"" + name + "\",\"phone\":\"" + phone
				+ "\",\"rent\":\"1000\",\"bail\":\"500\",\"beginDt\":\"2024-01-01\",\"endDt\":\"2030-01-01\","
				+ "\"waterNumber\":\"5\",\"powerNumber\":\"8\"}");
	}

	/**
	 * Waits until the adapter exists and holds exactly count items, then has Robolectric lay out
	 * the rows so item clicks and lookups on child views work.
	 */
	private void waitForRows(final ListView list, final int count) throws Exception {
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
		shadowOf(list).populateItems();
	}

	private static View row(ListView list, int position) {
		// No recycled view is passed, so the row is built fresh from the adapter's current data
		// and does not depend on what the list has laid out.
		return list.getAdapter().getView(position, null, list);
	}

	private static void click(ListView list, int position) {
		// The position is passed both as the position and as the row id.
		list.performItemClick(row(list, position), position, position);
	}

	private static PopupWindow latestPopup() {
		// Robolectric records the popup windows the application shows; the latest is the picker or
		// dialog just opened.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Clicks a picker of RoomEditActivity and chooses the position in the list it shows. */
	private void pick(Activity activity, int pickerId, int position) throws Exception {
		// The previous popup is kept so waitFor can tell when a new one appears, even if an older
		// picker is still recorded.
		final PopupWindow before = latestPopup();
		activity.findViewById(pickerId).performClick();
		waitFor(() -> latestPopup() != before);
		// Every picker used here shows its choices in a list with this same id inside the popup
		// content.
		ListView list = (ListView) latestPopup().getContentView().findViewById(R.id.ls_change_building);
		shadowOf(list).populateItems();
		click(list, position);
	}

	private static void confirm() {
		// Acts on the most recently shown dialog, so it must be called right after the click that
		// opens the confirmation.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private RoomGenenalInfoActivity openRoom101() throws Exception {
		// The room list opens on the first floor and must hold its two rooms, with 101 first.
		RoomManagerActivity manager = Robolectric.setupActivity(RoomManagerActivity.class);
		ListView rooms = (ListView) manager.findViewById(R.id.ls_room_manager_detail);
		waitForRows(rooms, 2);
		assertEquals("101", text(row(rooms, 0), R.id.tvw_item_room_code));
		click(rooms, 0);
		Intent info = waitForStarted(manager);
		assertEquals("101", info.getStringExtra("houseCode"));
		final RoomGenenalInfoActivity general = open(RoomGenenalInfoActivity.class, info);
		// An area ending in 平方 shows that the room detail has arrived from the server.
		waitFor(() -> text(general, R.id.tvw_room_gegenal_area).endsWith("平方"));
		return general;
	}

	@Test
	public void editRoomThenDeleteIt() throws Exception {
		building();
		RoomGenenalInfoActivity general = openRoom101();
		// The id is taken now because after the deletion below houseId returns -1.
		int id = houseId("101");
		general.findViewById(R.id.relayout_room_genenal_base_info).performClick();
		final RoomEditActivity edit = open(RoomEditActivity.class, waitForStarted(general));
		final GridView grid = (GridView) edit.findViewById(R.id.grid_main_room);
		// Both the pickers and the facility grid need the room data loaded first.
		waitFor(() -> grid.getAdapter() != null);
		// Picker positions are saved as position plus one: positions 2, 1 and 2 are stored as size
		// "3", toward "2" and decoration "3" in the checks below.
		pick(edit, R.id.tvw_editroom_apart, 2);
		pick(edit, R.id.tvw_editroom_orientation, 1);
		pick(edit, R.id.tvw_editroom_renovation, 2);
		assertEquals("两室一厅", text(edit, R.id.tvw_editroom_apart));
		type(edit, R.id.edt_aeditroom_area, "35");
		// Grid item 2 is the air conditioner, which the server then lists as configure code
		// AIRCON.
		grid.getAdapter().getView(2, null, grid).findViewById(R.id.toggleButton).performClick(); // 空调
		edit.findViewById(R.id.butt_editroom_edit).performClick();
		// Saving starts RoomManagerActivity instead of only finishing the edit screen.
		Intent back = waitForStarted(edit);
		assertEquals(RoomManagerActivity.class.getName(), started(back));
		JSONObject h = house(id);
		assertEquals("3", h.getString("size"));
		assertEquals("2", h.getString("toward"));
		assertEquals("3", h.getString("decoration"));
		assertEquals(35, h.getInt("area"));
		assertEquals("AIRCON", h.getJSONArray("configureSettingVos").getJSONObject(0).getString("configureCode"));

		// Reopening the room shows that the saved values are read back and turned into their
		// labels.
		general = openRoom101();
		assertEquals("35平方", text(general, R.id.tvw_room_gegenal_area));
		assertEquals("两室一厅", text(general, R.id.tvw_room_genenal_apart));
		assertEquals("朝南", text(general, R.id.tvw_room_genenal_orientation));
		assertEquals("精装", text(general, R.id.tvw_room_gegenal_renovation));

		general.findViewById(R.id.relayout_room_genenal_base_info).performClick();
		RoomEditActivity again = open(RoomEditActivity.class, waitForStarted(general));
		// The delete button sits in the action bar's custom view, not in the layout.
		again.getSupportActionBar().getCustomView().findViewById(R.id.butt_delete).performClick();
		confirm();
		RoomManagerActivity manager = open(RoomManagerActivity.class, waitForStarted(again));
		// The server no longer has room 101.
		assertEquals(-1, houseId("101"));
		ListView rooms = (ListView) manager.findViewById(R.id.ls_room_manager_detail);
		// The first floor now lists only one room.
		waitForRows(rooms, 1);
		ListView floors = (ListView) manager.findViewById(R.id.ls_room_manager_floor);
		shadowOf(floors).populateItems();
		// Choosing the second floor reloads the list with 201 first and both of its rooms, so the
		// deletion touched only the first floor.
		click(floors, 1);
		waitFor(() -> "201".equals(text(row(rooms, 0), R.id.tvw_item_room_code)));
		assertEquals(2, rooms.getAdapter().getCount());
	}

	@Test
	public void switchBuildingFeeAndAddThenEditRoomFee() throws Exception {
		building();
		RoomGenenalInfoActivity general = openRoom101();
		int id = houseId("101");
		general.findViewById(R.id.relayout_room_genenal_info_fee).performClick();
		HouseFeeListActivity fees = open(HouseFeeListActivity.class, waitForStarted(general));
		ListView list = (ListView) fees.findViewById(R.id.lv_setfee);
		waitForRows(list, 2); // the building fee and the footer
		View row = row(list, 0);
		assertEquals("卫生费:", text(row, R.id.text_item_fee_name));
		CheckBox on = (CheckBox) row.findViewById(R.id.check_item_fee);
		// A building fee starts switched on for every room.
		assertTrue(on.isChecked());
		on.performClick();
		// Unchecking the box sends the switch to the server, where the room's cost list then
		// reports status 1 for that fee.
		waitFor(() -> ((JSONObject) call("appcustomcost/houseCost", "{\"houseId\":" + id + "}")).getJSONArray("data")
				.getJSONObject(0).getInt("status") == 1);

		// The add button lives in the list footer, so it is looked up through the list.
		list.findViewById(R.id.butt_setfee).performClick();
		AddHouseFeeActivity add = open(AddHouseFeeActivity.class, waitForStarted(fees));
		type(add, R.id.edt_house_fee_name, "网费");
		type(add, R.id.edt_house_fee_amount, "50");
		add.findViewById(R.id.butt_house_fee_save).performClick();
		Intent back = waitForStarted(add);
		// Saving returns with CLEAR_TOP and carries houseId and houseCode back, so the fee list
		// reopens for the same room.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
		assertEquals(id, back.getIntExtra("houseId", -1));
		assertEquals("101", back.getStringExtra("houseCode"));
		fees = open(HouseFeeListActivity.class, back);
		list = (ListView) fees.findViewById(R.id.lv_setfee);
		// Three items: the new fee first, then the building fee, then the footer.
		waitForRows(list, 3);
		assertEquals("网费:", text(row(list, 0), R.id.text_item_fee_name));
		// Amounts are shown with the 元 suffix.
		assertEquals("50元", text(row(list, 0), R.id.edt_item_fee));

		click(list, 0);
		// Clicking the room's own fee opens the same form, filled with its amount.
		AddHouseFeeActivity change = open(AddHouseFeeActivity.class, waitForStarted(fees));
		assertEquals("50", text(change, R.id.edt_house_fee_amount));
		type(change, R.id.edt_house_fee_amount, "60");
		change.findViewById(R.id.butt_house_fee_save).performClick();
		fees = open(HouseFeeListActivity.class, waitForStarted(change));
		list = (ListView) fees.findViewById(R.id.lv_setfee);
		waitForRows(list, 3);
		assertEquals("60元", text(row(list, 0), R.id.edt_item_fee));
		// The room still has exactly two costs, the building fee and its own, so editing replaced
		// the amount instead of adding a fee.
		assertEquals(2, ((JSONObject) call("appcustomcost/houseCost", "{\"houseId\":" + id + "}")).getJSONArray("data").length());

		// the summary lists only the fees the room charges: its own, not the building fee switched off
		general = openRoom101();
		GridView grid = (GridView) general.findViewById(R.id.grid_room_manager_customerfee);
		waitFor(() -> grid.getAdapter() != null);
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals("网费", text(grid.getAdapter().getView(0, null, grid), R.id.tvw_item_transition_fee_name));
	}

	@Test
	public void checkInSendsTenantAndFees() throws Exception {
		building();
		RentManagerActivity rent = Robolectric.setupActivity(RentManagerActivity.class);
		ListView rooms = (ListView) rent.findViewById(R.id.ls_room_manager_detail);
		waitForRows(rooms, 2);
		// Position 1 of the first floor is room 102.
		click(rooms, 1);
		final TanantCheckInActivity form = open(TanantCheckInActivity.class, waitForStarted(rent));
		final ViewGroup feeRows = (ViewGroup) form.findViewById(R.id.relayout_checkin_fee);
		// The form adds one row per building fee once the fees arrive, here only the 卫生费 row.
		waitFor(() -> feeRows.getChildCount() == 1);
		assertEquals("卫生费", text(feeRows.getChildAt(0), R.id.tvw_label));
		((EditText) feeRows.getChildAt(0).findViewById(R.id.edt_label_value)).setText("15");
		type(form, R.id.edt_checkin_tanantname, "张三");
		type(form, R.id.edt_checkin_phone, "13912345678");
		type(form, R.id.edt_checkin_identitycard, "440106199001010033");
		type(form, R.id.edt_checkin_rent, "1200");
		type(form, R.id.edt_checkin_bail, "600");
		type(form, R.id.edt_checkin_water_degree, "5");
		type(form, R.id.edt_checkin_poewr_degree, "8");
		form.findViewById(R.id.butt_checkin).performClick();
		// Checking in starts RentManagerActivity again.
		Intent back = waitForStarted(form);
		assertEquals(RentManagerActivity.class.getName(), started(back));
		assertEquals("入住成功", ShadowToast.getTextOfLatestToast());
		// The identity card number and phone typed above are checked with assertNotInUrls from the
		// base class.
		assertNotInUrls("440106199001010033", "13912345678");

		JSONObject h = house(houseId("102"));
		// Status "3" marks a rented room; after a checkout the status is "1".
		assertEquals("3", h.getString("status"));
		assertEquals("张三", h.getString("renterName"));
		assertEquals(1200, h.getInt("rent"));
		// The amount typed on the form, 15, replaces the building default of 10 for this tenancy.
		assertEquals(15, h.getJSONArray("houseCustomCostVos").getJSONObject(0).getInt("customAmount"));
		// The building statistics now count one rented room.
		assertEquals(1, ((JSONObject) call("appbuilding/statistics", "{\"buildingId\":" + buildingId + "}")).getInt("rentHouse"));
		rooms = (ListView) open(RentManagerActivity.class, back).findViewById(R.id.ls_room_manager_detail);
		waitForRows(rooms, 2);
		// The reopened list shows the tenant's name with the 租客 prefix.
		assertEquals("租客: 张三", text(row(rooms, 1), R.id.tvw_item_room_tanant));
	}

	@Test
	public void checkOutFreesTheRoom() throws Exception {
		building();
		int id = houseId("201");
		// The tenant is checked in directly through the server, not through the form.
		checkIn(id, "李四", "13811112222");
		RentedRoomActivity rented = Robolectric.setupActivity(RentedRoomActivity.class);
		ListView list = ((PullToRefreshListView) rented.findViewById(R.id.pull_refresh_roomlist)).getRefreshableView();
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3); // header, row, footer
		// Position 1 is the only room row, between the header and the footer.
		click(list, 1);
		Intent intent = waitForStarted(rented);
		ChcekoutActivity checkOut = open(ChcekoutActivity.class, intent);
		// A second checkout screen is opened from the same intent and kept until the room has been
		// freed.
		ChcekoutActivity stale = open(ChcekoutActivity.class, intent);
		assertEquals("201", text(checkOut, R.id.tvw_checkout_code));
		checkOut.findViewById(R.id.butt_checkout_checkout).performClick();
		confirm();
		Intent back = waitForStarted(checkOut);
		assertEquals(RentedRoomActivity.class.getName(), started(back));
		// The room is back to status "1", and the checkout also removed its contact and its rent
		// records.
		assertEquals("1", house(id).getString("status"));
		assertEquals(0, ((JSONObject) call("apphousecontact/list", "{\"buildingId\":" + buildingId + "}"))
				.getJSONArray("data").length());
		assertEquals(0, ((JSONObject) call("apprent/rentList", "{\"buildingId\":" + buildingId + ",\"pageNo\":\"1\"}"))
				.getJSONArray("data").length());
		final RentedRoomActivity after = open(RentedRoomActivity.class, back);
		// With nothing rented, the list shows its empty tip.
		waitFor(() -> after.findViewById(R.id.linlayout_roomlist_tip).getVisibility() == View.VISIBLE);
		// a second screen of the same tenancy is refused with the server's message
		stale.findViewById(R.id.butt_checkout_checkout).performClick();
		confirm();
		waitForToast("房间未出租");
		// The refused screen starts nothing.
		assertNull(shadowOf(stale).getNextStartedActivity());
	}

	@Test
	public void reusedRentedRowShowsOnlyItsOwnLastRentDate() throws Exception {
		building();
		checkIn(houseId("101"), "李四", "13811112222");
		checkIn(houseId("201"), "王五", "13811113333");
		// Only room 101 gets a rent bill; 201 has none.
		call("apprent/rent", "{\"houseId\":" + houseId("101") + ",\"rentStartDate\":\"2024-01-01\",\"rentEndDate\":\"2024-02-01\"}");
		RentedRoomActivity rented = Robolectric.setupActivity(RentedRoomActivity.class);
		ListView list = ((PullToRefreshListView) rented.findViewById(R.id.pull_refresh_roomlist)).getRefreshableView();
		// The list holds the header, the rows for 101 and 201, and the footer.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4); // header, 2 rows, footer
		// Row 1 is room 101, showing the end date of its bill.
		View reused = row(list, 1);
		assertEquals("2024-02-01", text(reused, R.id.tvw_item_checkout_lastrentdate));
		// the list reuses 101's row for 201, which has no bill yet
		reused = list.getAdapter().getView(2, reused, list);
		assertEquals("201", text(reused, R.id.tvw_item_checkout_code));
		// The empty text shows that the adapter clears the field for a row without a bill instead
		// of keeping the recycled row's date.
		assertEquals("", text(reused, R.id.tvw_item_checkout_lastrentdate));
	}

	@Test
	public void contactsOfCurrentBuildingCallAndText() throws Exception {
		building();
		checkIn(houseId("101"), "王五", "13600001111");
		// The contact button is on the life tab, so that tab is opened first.
		main.findViewById(R.id.tvw_main_tab_life).performClick();
		main.findViewById(R.id.butt_main_contact).performClick();
		Intent intent = waitForStarted(main);
		ContactListActivity contacts = open(ContactListActivity.class, intent);
		ListView list = (ListView) contacts.findViewById(R.id.listview_contact_building);
		// The only contact is the tenant checked in above.
		waitForRows(list, 1);
		View row = row(list, 0);
		assertEquals("101", text(row, R.id.tvw_item_contact_code));
		assertTrue(text(row, R.id.tvw_item_contact_phone).contains("13600001111"));
		click(list, 0);
		// Clicking a contact shows a popup with the call and message buttons.
		View dialog = latestPopup().getContentView();
		dialog.findViewById(R.id.butt_contact_call).performClick();
		Intent call = shadowOf(contacts).getNextStartedActivity();
		// Calling opens the dialer with a tel URI; it does not place the call.
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:13600001111", call.getDataString());
		dialog.findViewById(R.id.butt_send_message).performClick();
		Intent text = shadowOf(contacts).getNextStartedActivity();
		// Messaging uses SENDTO with an smsto URI for the same number.
		assertEquals(Intent.ACTION_SENDTO, text.getAction());
		assertEquals("smsto:13600001111", text.getDataString());
	}

	@Test
	public void serverRefusalsAreShown() throws Exception {
		building();
		int id = houseId("101");
		checkIn(id, "赵六", "13500002222");
		// a rented room can't be deleted
		RoomGenenalInfoActivity general = openRoom101();
		general.findViewById(R.id.relayout_room_genenal_base_info).performClick();
		RoomEditActivity edit = open(RoomEditActivity.class, waitForStarted(general));
		edit.getSupportActionBar().getCustomView().findViewById(R.id.butt_delete).performClick();
		confirm();
		waitForToast("房间已出租，请先退房");
		// After the refusal the edit screen stays open and the room still exists with the same id.
		assertNull(shadowOf(edit).getNextStartedActivity());
		assertEquals(id, houseId("101"));
		// a building fee is only switched for a room, not edited there
		general.findViewById(R.id.relayout_room_genenal_info_fee).performClick();
		HouseFeeListActivity fees = open(HouseFeeListActivity.class, waitForStarted(general));
		ListView list = (ListView) fees.findViewById(R.id.lv_setfee);
		waitForRows(list, 2);
		// A click on the building fee row opens the fee form, but saving it is refused.
		click(list, 0);
		AddHouseFeeActivity add = open(AddHouseFeeActivity.class, waitForStarted(fees));
		type(add, R.id.edt_house_fee_amount, "99");
		add.findViewById(R.id.butt_house_fee_save).performClick();
		waitForToast("公共费用请在楼宇费用中修改");
		assertNull(shadowOf(add).getNextStartedActivity());
		// The building fee keeps its amount of 10.
		assertEquals(10, ((JSONObject) call("appcustomcost/getFee", "{\"buildingId\":" + buildingId + "}")).getJSONArray("data")
				.getJSONObject(0).getInt("customAmount"));
		// a room rented by someone else while the form was open
		RentManagerActivity rent = Robolectric.setupActivity(RentManagerActivity.class);
		ListView rooms = (ListView) rent.findViewById(R.id.ls_room_manager_detail);
		waitForRows(rooms, 2);
		click(rooms, 1);
		final TanantCheckInActivity form = open(TanantCheckInActivity.class, waitForStarted(rent));
		waitFor(() -> ((ViewGroup) form.findViewById(R.id.relayout_checkin_fee)).getChildCount() == 1);
		// Room 102 is rented through the server only after the form has loaded its fees, so the
		// form's own submission is refused.
		checkIn(houseId("102"), "孙七", "13500003333");
		type(form, R.id.edt_checkin_tanantname, "周八");
		type(form, R.id.edt_checkin_phone, "13500004444");
		type(form, R.id.edt_checkin_rent, "900");
		// Readings of 0 are given so that the submission reaches the server.
		type(form, R.id.edt_checkin_water_degree, "0");
		type(form, R.id.edt_checkin_poewr_degree, "0");
		form.findViewById(R.id.butt_checkin).performClick();
		waitForToast("房间已出租");
		assertNull(shadowOf(form).getNextStartedActivity());
		// The first tenant stays on the room.
		assertEquals("孙七", house(houseId("102")).getString("renterName"));
		// a room deleted while its edit form was open
		int gone = houseId("202");
		// The edit screen is opened directly with the extras it reads.
		RoomEditActivity stale = Robolectric.buildActivity(RoomEditActivity.class, new Intent().putExtra("houseId", gone)
				.putExtra("houseCode", "202")).setup().get();
		GridView grid = (GridView) stale.findViewById(R.id.grid_main_room);
		waitFor(() -> grid.getAdapter() != null);
		// The room is deleted only after the form has loaded it.
		call("apphouse/delete", "{\"houseId\":" + gone + "}");
		type(stale, R.id.edt_aeditroom_area, "20");
		stale.findViewById(R.id.butt_editroom_edit).performClick();
		waitForToast("房间不存在");
		assertNull(shadowOf(stale).getNextStartedActivity());
	}

	@Test
	public void switchingBuildingOfflineDropsTheOldRooms() throws Exception {
		building();
		// The second building is created through the server only, so a new main screen is needed
		// before the drawer lists both buildings.
		call("appbuilding/newcreate", "{\"name\":\"二号楼\",\"floor\":\"1\",\"rooms\":\"1\"}");
		ListView drawer = (ListView) Robolectric.setupActivity(MainActivity.class).findViewById(R.id.left_drawer);
		waitFor(() -> drawer.getAdapter() != null && drawer.getAdapter().getCount() == 2);
		RoomManagerActivity manager = Robolectric.setupActivity(RoomManagerActivity.class);
		ListView rooms = (ListView) manager.findViewById(R.id.ls_room_manager_detail);
		waitForRows(rooms, 2);
		// Points the ehome.server property at port 1 of localhost, so the requests that follow are
		// expected to fail.
		System.setProperty("ehome.server", "http://127.0.0.1:1");
		pick(manager, R.id.butt_change_building, 1);
		// The title changes to the chosen building even though its rooms cannot be loaded.
		assertEquals("二号楼", text(manager, R.id.tvw_title));
		waitFor(() -> manager.findViewById(R.id.linlayout_water_floorlist_head).getVisibility() == View.GONE);
		// The old building's rooms are dropped: the floor header is hidden and the room list has
		// no adapter.
		assertNull(rooms.getAdapter());
	}

	@Test
	public void checkInFormRulesAfterEarlierTenancy() throws Exception {
		building();
		int id = houseId("101");
		// This tenancy is ended right below, and the next form starts from its readings.
		checkIn(id, "钱九", "13400005555"); // start readings water 5, power 8
		call("apphouse/checkout", "{\"houseId\":" + id + "}");
		RentManagerActivity rent = Robolectric.setupActivity(RentManagerActivity.class);
		ListView rooms = (ListView) rent.findViewById(R.id.ls_room_manager_detail);
		waitForRows(rooms, 2);
		click(rooms, 0);
		final TanantCheckInActivity form = open(TanantCheckInActivity.class, waitForStarted(rent));
		// The form fills both meters with the last readings, 5 and 8, once the room data arrives.
		waitFor(() -> "5".equals(text(form, R.id.edt_checkin_water_degree)));
		assertEquals("8", text(form, R.id.edt_checkin_poewr_degree));
		// Back before saving asks and stays
		form.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back is sent as a key press and release; the form shows a dialog and does not finish.
		form.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertFalse(form.isFinishing());
		type(form, R.id.edt_checkin_tanantname, "吴十");
		type(form, R.id.edt_checkin_phone, "1340000");
		type(form, R.id.edt_checkin_rent, "800");
		form.findViewById(R.id.butt_checkin).performClick();
		// A seven-digit phone is refused with a toast before anything is sent.
		assertEquals("手机号码不正确", ShadowToast.getTextOfLatestToast());
		type(form, R.id.edt_checkin_phone, "13400006666");
		type(form, R.id.edt_checkin_water_degree, "3");
		form.findViewById(R.id.butt_checkin).performClick();
		// A water reading of 3, below the last reading of 5, is refused; the message includes the
		// last reading.
		assertEquals("水表刻度只能大于上次刻度5", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(form).getNextStartedActivity());
		// readings kept; a fee left empty is agreed at 0
		type(form, R.id.edt_checkin_water_degree, "5");
		ViewGroup feeRows = (ViewGroup) form.findViewById(R.id.relayout_checkin_fee);
		((EditText) feeRows.getChildAt(0).findViewById(R.id.edt_label_value)).setText("");
		form.findViewById(R.id.butt_checkin).performClick();
		waitForStarted(form);
		JSONObject h = house(id);
		assertEquals("吴十", h.getString("renterName"));
		assertEquals(5, h.getInt("waterNumber"));
		// The fee left empty is saved with an amount of 0.
		assertEquals(0, h.getJSONArray("houseCustomCostVos").getJSONObject(0).getInt("customAmount"));
	}

	@Test
	public void checkOutListEndsRefusedPullAndShowsCachedRoomsOfBuildingSwitchedToOffline() throws Exception {
		building();
		// The first building's id is kept; buildingId then points to the second building so
		// houseId finds its rooms.
		int first = buildingId;
		checkIn(houseId("101"), "李四", "13811112222");
		buildingId = ((JSONObject) call("appbuilding/newcreate", "{\"name\":\"二号楼\",\"floor\":\"1\",\"rooms\":\"1\"}"))
				.getInt("buildingId");
		// Rents room 101 of the second building.
		checkIn(houseId("101"), "王五", "13600001111");
		// the main screen caches both buildings; the list caches the second's rooms, then switches to the first
		PreferencesUtils.putString(main, "buildingID", "0");
		Robolectric.setupActivity(MainActivity.class);
		waitFor(() -> String.valueOf(first).equals(PreferencesUtils.getString(main, "buildingID")));
		// The second building is then made current, so the rented list first loads and caches its
		// rooms.
		PreferencesUtils.putString(main, "buildingID", "" + buildingId);
		RentedRoomActivity rented = Robolectric.setupActivity(RentedRoomActivity.class);
		PullToRefreshListView pull = (PullToRefreshListView) rented.findViewById(R.id.pull_refresh_roomlist);
		ListView list = pull.getRefreshableView();
		// The header, the one rented row and the footer.
		waitForRows(list, 3);
		// Position 0 of the picker is the first building.
		pick(rented, R.id.butt_change_building, 0);
		waitFor(() -> "李四".equals(text(row(list, 1), R.id.tvw_item_checkout_tanant)));
		// the next page is refused (session gone): the message shows and the pull ends
		NetworkTool.cookieStore.clear();
		pullUp(pull);
		// The pull starts refreshing at once and must end when the refusal arrives.
		assertTrue(pull.isRefreshing());
		waitForToast("请先登录");
		waitFor(() -> !pull.isRefreshing());
		// offline, the switch back shows the second building's cached room
		System.setProperty("ehome.server", "http://127.0.0.1:1");
		pick(rented, R.id.butt_change_building, 1);
		waitFor(() -> "王五".equals(text(row(list, 1), R.id.tvw_item_checkout_tanant)));
		// The cached list still has its header, the one row and the footer.
		assertEquals(3, list.getAdapter().getCount());
	}
}
