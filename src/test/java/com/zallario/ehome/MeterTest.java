/*
 * Exercises water and power meter reading. The hub lists the current building's floors, each floor
 * opens a read list where a room's new reading is typed into a dialog and submitted, and each room
 * opens a history whose unbilled readings can be deleted. building() seeds the server and makes
 * the new building current through MainActivity, so every test that needs data calls it first;
 * buildingId and tenantRoom carry its ids into requests sent directly. Lists are read through
 * their adapters, skipping header views. Replies arrive asynchronously, so every assertion on them
 * follows waitFor, waitForToast or idling the main looper.
 */
package com.zallario.ehome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zallario.ehome.activity.MainActivity;
import com.zallario.ehome.activity.room.HydroElectricManagerActivity;
import com.zallario.ehome.activity.room.PowerMeterHistoryActivity;
import com.zallario.ehome.activity.room.PowerReadListActivity;
import com.zallario.ehome.activity.room.WaterMeterHistoryActivity;
import com.zallario.ehome.activity.room.WaterReadListActivity;
import com.zallario.ehome.utils.PreferencesUtils;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Read the water and power meters of a floor, see a room's readings, delete one. */
public class MeterTest extends ServerTestBase {

	/**
	 * The new building's id, kept as the string the server returned, because it is spliced into
	 * request JSON.
	 */
	private String buildingId;
	/**
	 * houseId of room 101, the only room with a tenant.
	 */
	private int tenantRoom;

	/** A building of 2 floors with 2 rooms each, water 2.5 and power 1 a unit; room 101 let with meters at 10 and 20. */
	private void building() throws Exception {
		logIn("13800000061", "meter1");
		buildingId = ((JSONObject) call("appbuilding/newcreate", "{\"name\":\"抄表楼\",\"floor\":\"2\",\"rooms\":\"2\"}"))
				.getString("buildingId");
		// Sets the unit prices for the building. The reading dialog shows them and the rent bill
		// charges by them.
		call("appbuilding/wpInit", "{\"buildingId\":\"" + buildingId + "\",\"waterPrice\":\"2.5\",\"powerPrice\":\"1\"}");
		JSONArray rooms = ((JSONObject) call("apphouse/houseList", "{\"buildingId\":\"" + buildingId + "\",\"floor\":\"1\"}"))
				.getJSONArray("data");
		tenantRoom = rooms.getJSONObject(0).getInt("houseId");
		// The check-in records starting meter values 10 and 20. These become the first entry in
		// each of the room's histories.
		call("apphouse/checkin", "{\"houseId\":\"" + tenantRoom + "\",\"name\":\"张三\",\"phone\":\"13900000061\",\"rent\":\"800\","
				+ "\"beginDt\":\"2015-1-1\",\"endDt\":\"2030-1-1\",\"waterNumber\":\"10\",\"powerNumber\":\"20\"}");
		// the main screen makes the new building the current one, as after logging in
		final MainActivity main = Robolectric.setupActivity(MainActivity.class);
		// Waits until MainActivity has stored the building as current. The read lists are started
		// with only a floor in their intent, so they depend on this stored value.
		waitFor(() -> buildingId.equals(PreferencesUtils.getString(main, "buildingID")));
	}

	/** Row i of a list, drawn afresh by its adapter (header rows skipped). */
	private static View row(ListView list, int i) {
		// Header views come first in the adapter, so the offset turns a room index into an adapter
		// position. With one header, room 0 is position 1.
		int pos = list.getHeaderViewsCount() + i;
		return list.getAdapter().getView(pos, null, list);
	}

	private static ListView rows(Activity a) {
		// The read lists and history screens all use the same pull-to-refresh id.
		// getRefreshableView returns the inner ListView that holds the rows.
		return ((PullToRefreshListView) a.findViewById(R.id.pull_refresh_waterfee_list)).getRefreshableView();
	}

	private int count(ListView list) {
		// Returns -1 until an adapter is set, so a waitFor on any count stays false until the
		// first reply arrives. Headers and footers are subtracted so only data rows are counted.
		return list.getAdapter() == null ? -1 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Opens the floor at `position` on the hub's current tab and returns the started read list's intent. */
	private Intent openFloor(HydroElectricManagerActivity hub, int position) throws Exception {
		final ListView floors = (ListView) hub.findViewById(R.id.ls_water_reader_floor_list);
		// The building has 2 floors, so the floor list is ready once it holds 2 items. Each item
		// reports 2 rooms.
		waitFor(() -> floors.getAdapter() != null && floors.getAdapter().getCount() == 2);
		View item = floors.getAdapter().getView(position, null, floors);
		assertEquals("房间数:  2", text(item, R.id.tvw_item_water_rooms));
		// The position doubles as the item id.
		floors.performItemClick(item, position, position);
		return waitForStarted(hub);
	}

	/** Taps a room's reading area, types the reading and confirms. */
	private AlertDialog enter(View row, String degree) {
		// The dialog is fetched as the latest one right after the tap. This works only because the
		// tap opens it synchronously. The reading is typed in but not confirmed, so callers press
		// a button themselves.
		row.findViewById(R.id.linlayout_item_water_metal_left).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.edt_water_degree)).setText(degree);
		return dialog;
	}

	@Test
	public void readWaterMeterShowsInHistoryAndIsBilledThenDelete() throws Exception {
		building();
		HydroElectricManagerActivity hub = Robolectric.setupActivity(HydroElectricManagerActivity.class);
		// The hub's title shows the current building's name.
		assertEquals("抄表楼", text(hub.getSupportActionBar().getCustomView(), R.id.tvw_title));
		Intent readIntent = openFloor(hub, 0);
		assertEquals(WaterReadListActivity.class.getName(), started(readIntent));
		WaterReadListActivity read = Robolectric.buildActivity(WaterReadListActivity.class, readIntent).setup().get();
		final ListView list = rows(read);
		waitFor(() -> count(list) == 2);
		View room = row(list, 0);
		assertEquals("101", text(room, R.id.tvw_item_waterfee_roomnub));
		// The last reading is the value recorded at check-in.
		assertEquals("10", text(room, R.id.tvw_item_waterfee_degree_lasttime));
		assertEquals("2015-01-01", text(room, R.id.tvw_item_waterfee_date));

		AlertDialog dialog = enter(room, "16");
		// The unit price field is filled in from the price set by wpInit.
		assertEquals("2.5", ((EditText) dialog.findViewById(R.id.tvw_price_unit)).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs pending main-thread work so the dialog's result reaches the list before the row is
		// drawn again.
		shadowOf(Looper.getMainLooper()).idle();
		// The entered value is shown on the row but stays in the app until the list is submitted.
		assertEquals("16", text(row(list, 0), R.id.tvw_item_waterfee_degree));
		read.findViewById(R.id.butt_waterfee_list_submit).performClick();
		waitForToast("抄表成功");
		// the refreshed list shows the reading as the room's last one
		waitFor(() -> "16".equals(text(row(list, 0), R.id.tvw_item_waterfee_degree_lasttime)));

		// The rent bill charges it: 6 units at 2.5
		JSONArray billed = ((JSONObject) call("apprent/rentInit", "{\"houseId\":\"" + tenantRoom + "\"}"))
				.getJSONArray("houseWaterRecordVos");
		assertEquals(1, billed.length());
		assertEquals(15.0, billed.getJSONObject(0).getDouble("waterAmount"), 0.001);

		row(list, 0).findViewById(R.id.linlayout_water_info).performClick();
		Intent historyIntent = waitForStarted(read);
		assertEquals(WaterMeterHistoryActivity.class.getName(), started(historyIntent));
		WaterMeterHistoryActivity history = Robolectric.buildActivity(WaterMeterHistoryActivity.class, historyIntent).setup().get();
		final ListView records = rows(history);
		// Two records: the check-in reading and the new one, newest first.
		waitFor(() -> count(records) == 2);
		View newest = row(records, 0);
		assertEquals("16", text(newest, R.id.tvw_item_hydroelectric_degree));
		assertEquals(View.VISIBLE, newest.findViewById(R.id.img_hydroelectric_delete).getVisibility());
		// the check-in reading is settled and cannot be deleted
		assertEquals(View.GONE, row(records, 1).findViewById(R.id.img_hydroelectric_delete).getVisibility());

		newest.findViewById(R.id.img_hydroelectric_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForToast("删除成功");
		// Checked right after the toast, because the row is removed when the success reply
		// arrives.
		assertEquals(1, count(records));
		// The deleted reading is also gone from the bill.
		assertEquals(0, ((JSONObject) call("apprent/rentInit", "{\"houseId\":\"" + tenantRoom + "\"}"))
				.getJSONArray("houseWaterRecordVos").length());
	}

	@Test
	public void readPowerMeterWithPickedDateAndCachedRowsUseTheActivity() throws Exception {
		building();
		HydroElectricManagerActivity hub = Robolectric.setupActivity(HydroElectricManagerActivity.class);
		// Switches the hub to power. Idling lets the floor list reload before openFloor reads it.
		hub.findViewById(R.id.linlayout_hydroelectric_power).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent readIntent = openFloor(hub, 0);
		assertEquals(PowerReadListActivity.class.getName(), started(readIntent));
		PowerReadListActivity read = Robolectric.buildActivity(PowerReadListActivity.class, readIntent).setup().get();
		final ListView list = rows(read);
		waitFor(() -> count(list) == 2);
		assertEquals("20", text(row(list, 0), R.id.tvw_item_waterfee_degree_lasttime));

		AlertDialog dialog = enter(row(list, 0), "25");
		dialog.findViewById(R.id.tvw_lastdate).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
		// updateDate takes a zero-based month, so 2 is shown as month 3 in the dialog.
		picker.updateDate(2015, 2, 5);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2015-3-5", text(dialog.getWindow().getDecorView(), R.id.tvw_lastdate));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// the picker's unpadded date is drawn as it is (StringUtil.isDate)
		assertEquals("2015-3-5", text(row(list, 0), R.id.tvw_item_waterfee_date));
		read.findViewById(R.id.butt_waterfee_list_submit).performClick();
		waitForToast("抄表成功");
		waitFor(() -> "25".equals(text(row(list, 0), R.id.tvw_item_waterfee_degree_lasttime)));
		// After submitting, the refreshed list shows the date as the server returns it,
		// zero-padded.
		assertEquals("2015-03-05", text(row(list, 0), R.id.tvw_item_waterfee_date));

		row(list, 0).findViewById(R.id.linlayout_water_info).performClick();
		Intent historyIntent = waitForStarted(read);
		PowerMeterHistoryActivity history = Robolectric.buildActivity(PowerMeterHistoryActivity.class, historyIntent).setup().get();
		final ListView records = rows(history);
		waitFor(() -> count(records) == 2);
		assertEquals("25", text(row(records, 0), R.id.tvw_item_hydroelectric_degree));
		assertEquals("2015-03-05", text(row(records, 0), R.id.tvw_item_hydroelectric_date));
		row(records, 0).findViewById(R.id.img_hydroelectric_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForToast("删除成功");
		assertEquals(1, count(records));

		// with the server out of reach the screen shows the cached rooms, whose dialog and history open from the activity
		System.setProperty("ehome.server", "http://127.0.0.1:1");
		PowerReadListActivity cached = Robolectric.buildActivity(PowerReadListActivity.class, readIntent).setup().get();
		ListView cachedList = rows(cached);
		// Both cached rooms are present at once, without waiting for any reply.
		assertEquals(2, count(cachedList));
		enter(row(cachedList, 0), "30");
		// The dialog and history opening from a cached row show that its handlers are bound to the
		// new activity.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		row(cachedList, 0).findViewById(R.id.linlayout_water_info).performClick();
		assertEquals(PowerMeterHistoryActivity.class.getName(), started(waitForStarted(cached)));
	}

	@Test
	public void readingDialogRefusesLowerReadingAndSubmitNeedsOne() throws Exception {
		// The intent carries only the floor. The building comes from preferences, which are still
		// empty here.
		Intent intent = new Intent().putExtra("floor", "1");
		// no current building yet
		for (Class<? extends Activity> c : Arrays.asList(WaterReadListActivity.class, PowerReadListActivity.class)) {
			// Resetting makes the assertion read this activity's toast rather than the toast left
			// by the previous class.
			ShadowToast.reset();
			Robolectric.buildActivity(c, intent).setup().get().findViewById(R.id.butt_waterfee_list_submit).performClick();
			assertEquals("没有抄表数据", ShadowToast.getTextOfLatestToast());
		}
		building();
		WaterReadListActivity read = Robolectric.buildActivity(WaterReadListActivity.class, intent).setup().get();
		final ListView list = rows(read);
		waitFor(() -> count(list) == 2);
		read.findViewById(R.id.butt_waterfee_list_submit).performClick();
		// Submitting with no reading entered is refused in the same way.
		assertEquals("没有抄表数据", ShadowToast.getTextOfLatestToast());
		// 9 is below the last reading of 10, so the dialog refuses it, stays open, and the row's
		// reading stays empty.
		AlertDialog dialog = enter(row(list, 0), "9");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("不能小于上次刻度", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		assertEquals("", text(row(list, 0), R.id.tvw_item_waterfee_degree));
		// a room with no reading yet (102): the last scale must be typed
		dialog = enter(row(list, 1), "3");
		// Room 102 had no check-in, so the last-scale field is empty. Confirming without filling
		// it is refused.
		assertEquals("", ((EditText) dialog.findViewById(R.id.edt_lastdegree)).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("请填写上次刻度", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void reusedMeterRowsShowTheirOwnDateAndQuickDeletesRemoveTheirOwnRows() throws Exception {
		building();
		Intent floor = new Intent().putExtra("floor", "1");
		// The same row checks run for both the power list and the water list.
		for (Activity read : new Activity[] { Robolectric.buildActivity(PowerReadListActivity.class, floor).setup().get(),
				Robolectric.buildActivity(WaterReadListActivity.class, floor).setup().get() }) {
			final ListView list = rows(read);
			waitFor(() -> count(list) == 2);
			View reused = row(list, 0);
			assertEquals("2015-01-01", text(reused, R.id.tvw_item_waterfee_date));
			// the list reuses 101's row for 102, which has no reading yet
			reused = list.getAdapter().getView(list.getHeaderViewsCount() + 1, reused, list);
			assertEquals("102", text(reused, R.id.tvw_item_waterfee_roomnub));
			assertEquals("", text(reused, R.id.tvw_item_waterfee_date));
		}

		// Two more power and two more water readings for 101. With the check-in, each history
		// holds 3 records.
		call("appmeter/powerMeter", "[{\"houseId\":\"" + tenantRoom + "\",\"powerScale\":\"25\"}]");
		call("appmeter/powerMeter", "[{\"houseId\":\"" + tenantRoom + "\",\"powerScale\":\"30\"}]");
		call("appmeter/waterMeter", "[{\"houseId\":\"" + tenantRoom + "\",\"waterScale\":\"15\"}]");
		call("appmeter/waterMeter", "[{\"houseId\":\"" + tenantRoom + "\",\"waterScale\":\"18\"}]");
		Intent intent = new Intent().putExtra("houseId", "" + tenantRoom).putExtra("houseCode", "101");
		for (Activity history : new Activity[] { Robolectric.buildActivity(PowerMeterHistoryActivity.class, intent).setup().get(),
				Robolectric.buildActivity(WaterMeterHistoryActivity.class, intent).setup().get() }) {
			final ListView records = rows(history);
			waitFor(() -> count(records) == 3);
			// The oldest record, the check-in, sits at index 2 and is expected to be the only one
			// left.
			String first = text(row(records, 2), R.id.tvw_item_hydroelectric_degree);
			// the two newest deleted, the second confirmed before the first reply
			for (int i = 0; i < 2; i++) {
				// Both deletes are confirmed before any reply is handled. Each must still remove
				// its own row, leaving only the oldest.
				row(records, i).findViewById(R.id.img_hydroelectric_delete).performClick();
				ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			}
			waitFor(() -> count(records) == 1);
			assertEquals(first, text(row(records, 0), R.id.tvw_item_hydroelectric_degree));
		}
	}

	@Test
	public void billedReadingCannotBeDeletedAndStaleDeleteShowsServerMessage() throws Exception {
		building();
		// Template for one water reading of room 101. The two %s take the last scale and the new
		// scale.
		String reading = "[{\"buildingId\":\"" + buildingId + "\",\"houseId\":\"" + tenantRoom + "\",\"waterLastScale\":\"%s\","
				+ "\"waterScale\":\"%s\",\"waterPrice\":\"2.5\",\"meterReadingTime\":\"2015-2-1\"}]";
		call("appmeter/waterMeter", String.format(reading, "10", "12"));
		// The first reading, 10 to 12, is billed by paying the rent with its record id. The second
		// reading, 12 to 14, stays unbilled.
		int first = ((JSONObject) call("apprent/rentInit", "{\"houseId\":\"" + tenantRoom + "\"}"))
				.getJSONArray("houseWaterRecordVos").getJSONObject(0).getInt("id");
		call("apprent/rent", "{\"houseId\":\"" + tenantRoom + "\",\"rentStartDate\":\"2015-1-1\","
				+ "\"rentWater\":\"[{\\\"waterId\\\":\\\"" + first + "\\\",\\\"waterAmount\\\":\\\"5\\\"}]\"}");
		call("appmeter/waterMeter", String.format(reading, "12", "14"));

		Intent intent = new Intent().putExtra("houseId", "" + tenantRoom).putExtra("houseCode", "101");
		WaterMeterHistoryActivity history = Robolectric.buildActivity(WaterMeterHistoryActivity.class, intent).setup().get();
		final ListView records = rows(history);
		waitFor(() -> count(records) == 3);
		assertEquals("14", text(row(records, 0), R.id.tvw_item_hydroelectric_degree));
		// The billed record shows no delete icon.
		assertEquals(View.GONE, row(records, 1).findViewById(R.id.img_hydroelectric_delete).getVisibility());
		// deleted elsewhere meanwhile: the server refuses and the row stays
		call("appmeter/deleteWater", "{\"waterId\":\"" + (first + 1) + "\"}");
		row(records, 0).findViewById(R.id.img_hydroelectric_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForToast("读数不存在");
		// The refused delete leaves all 3 rows in place.
		assertEquals(3, count(records));
	}

	@Test
	public void historyPullUpThatFailsOrIsRefusedEndsAndSkipsNoPage() throws Exception {
		building();
		StringBuilder readings = new StringBuilder("[");
		// Readings 11 to 25, each with a last scale one lower. With the check-in that makes 16
		// records: 15 load first and the 16th comes only with the next page.
		for (int i = 11; i <= 25; i++) {
			readings.append(i > 11 ? "," : "").append("{\"houseId\":\"" + tenantRoom + "\",\"waterLastScale\":\"" + (i - 1)
					+ "\",\"waterScale\":\"" + i + "\"}");
		}
		call("appmeter/waterMeter", readings + "]");
		Intent intent = new Intent().putExtra("houseId", "" + tenantRoom).putExtra("houseCode", "101");
		WaterMeterHistoryActivity water = Robolectric.buildActivity(WaterMeterHistoryActivity.class, intent).setup().get();
		final PullToRefreshListView pull = (PullToRefreshListView) water.findViewById(R.id.pull_refresh_waterfee_list);
		waitFor(() -> count(rows(water)) == 15);
		// the server out of reach: the pull ends, and the next one still loads page 2 (the 16th reading)
		pullUpWithServerOutOfReach(pull);
		pullUp(pull);
		waitFor(() -> count(rows(water)) == 16 && !pull.isRefreshing());

		PowerMeterHistoryActivity power = Robolectric.buildActivity(PowerMeterHistoryActivity.class, intent).setup().get();
		final PullToRefreshListView powerPull = (PullToRefreshListView) power.findViewById(R.id.pull_refresh_waterfee_list);
		// Power history has only its check-in reading.
		waitFor(() -> count(rows(power)) == 1);
		// Ends the session on the server, so the next pull-up is refused with a login toast and
		// must stop refreshing.
		call("applogin/quit", "{}");
		pullUp(powerPull);
		waitForToast("请先登录");
		waitFor(() -> !powerPull.isRefreshing());
		pullUpWithServerOutOfReach(powerPull);
	}
}
