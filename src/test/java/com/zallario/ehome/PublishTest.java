/*
 * Drives the room-publishing screens end to end against a test server. Each test logs in and sets
 * up a building through direct server calls, then taps through MainActivity, RoomNubQueryActivity,
 * RoomPublishActivity, PublishedRoomListActivity and RoomInfoActivity, and checks both the screens
 * and what the server stored. The helpers share the buildingId field: mainWithBuilding or a test
 * sets it first, and published and roomIds read it afterwards. Each screen a tap starts is built
 * from the intent the previous screen started. Every asynchronous reply is awaited by polling a
 * condition, never by a fixed delay.
 */
package com.zallario.ehome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zallario.ehome.activity.MainActivity;
import com.zallario.ehome.activity.room.PublishedRoomListActivity;
import com.zallario.ehome.activity.room.RoomInfoActivity;
import com.zallario.ehome.activity.room.RoomNubQueryActivity;
import com.zallario.ehome.activity.room.RoomPublishActivity;
import com.zallario.ehome.utils.PreferencesUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Publish a room found by its code; the published list, edit one, delete one. */
public class PublishTest extends ServerTestBase {

	/**
	 * Id of the building the current test created; it stays zero until mainWithBuilding or
	 * listPagesByFifteenOnPullUp sets it, and every server query below sends it.
	 */
	private int buildingId;

	/** Logs in, creates a building with two floors of two rooms (101, 102, 201, 202) and opens the main page on it. */
	private MainActivity mainWithBuilding(String user) throws Exception {
		logIn(user, "pw1234");
		// Two floors of two rooms each give the four rooms that the published list's header later
		// reports as 4间.
		buildingId = ((JSONObject) call("appbuilding/newcreate", "{\"name\":\"东方楼\",\"floor\":2,\"rooms\":2}"))
				.getInt("buildingId");
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		// MainActivity loads the buildings asynchronously and stores the chosen one under
		// buildingID; the later screens read that preference, so the test cannot go on before it
		// is written.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return PreferencesUtils.getString(RuntimeEnvironment.getApplication(), "buildingID") != null;
			}
		});
		return main;
	}

	/** Taps the entry of RoomFragment's grid on the main page that carries this label; returns the screen it opens. */
	private Intent tapEntry(MainActivity main, int position, String label) throws Exception {
		GridView grid = (GridView) main.findViewById(R.id.grid_main_room);
		// The label is checked first, so a change in the grid's order fails here instead of
		// opening the wrong screen.
		assertEquals(label, grid.getAdapter().getItem(position));
		// The row view is built fresh from the adapter, and the position doubles as the item id.
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
		return waitForStarted(main);
	}

	/** Taps a picker text and chooses the item at position in the popup the reply opens. */
	private void pick(Activity activity, int id, int position) throws Exception {
		// Remembers the popup that was latest before the click, so the wait below ends only on the
		// popup this click opens, not on one left from an earlier pick.
		final PopupWindow before = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		activity.findViewById(id).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
				return p != null && p != before && p.isShowing();
			}
		});
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// Every picker's popup uses the list id ls_change_building; the chosen position is stored
		// on the server as position plus one, so position 2 of the renovation picker gives
		// decoration 3.
		ListView list = (ListView) popup.getContentView().findViewById(R.id.ls_change_building);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	private AlertDialog waitForDialog() throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
				// Progress dialogs are AlertDialog subclasses, so they are excluded; otherwise the
				// wait could end on the loading dialog instead of the question dialog.
				return dialog != null && dialog.isShowing() && !(dialog instanceof ProgressDialog);
			}
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Reads page 1 of the building's published rooms straight from the server, independent of what
	 * the screen shows.
	 */
	private JSONArray published() throws Exception {
		return ((JSONObject) call("apppublish/published", "{\"buildingId\":" + buildingId + ",\"pageNo\":1}"))
				.getJSONArray("data");
	}

	private JSONObject house(int houseId) throws Exception {
		return (JSONObject) call("apphouse/houseDetail", "{\"houseId\":" + houseId + "}");
	}

	private ListView rows(PublishedRoomListActivity list) {
		// The pull-to-refresh widget wraps the real ListView, and the rows and their adapter come
		// from getRefreshableView.
		return ((PullToRefreshListView) list.findViewById(R.id.pull_refresh_publishedroomlist)).getRefreshableView();
	}

	/** Published rooms on screen (the pull-to-refresh list adds a header and a footer row). */
	private static int shown(ListView rows) {
		// Returns -1 while no adapter is set, so a wait for a count of zero cannot pass before the
		// list has loaded; with one listing the adapter holds 3 entries, and 3 - 1 header - 1
		// footer gives 1, which is also why row data starts at adapter position 1.
		return rows.getAdapter() == null ? -1 : rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount();
	}

	@Test
	public void publishFoundRoomThenListEditAndDeleteIt() throws Exception {
		MainActivity main = mainWithBuilding("13811110001");
		// Position 6 of the main grid is the publish entry; the query screen is built from the
		// intent that tap started.
		final RoomNubQueryActivity query = open(RoomNubQueryActivity.class, tapEntry(main, 6, "发布房源"));
		type(query, R.id.edt_room_publish_nub, "102");
		query.findViewById(R.id.butt_room_publish_query).performClick();
		// Querying room 102, which is free and unpublished, starts the publish form.
		final RoomPublishActivity form = open(RoomPublishActivity.class, waitForStarted(query));
		final GridView amenities = (GridView) form.findViewById(R.id.grid_main_room);
		// The amenity grid is filled from a server reply; toggling a child before the grid has any
		// would fail.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return amenities.getAdapter() != null && amenities.getChildCount() > 0;
			}
		});
		// Positions 1, 1 and 2 are checked against the server below as size 2, toward 2 and
		// decoration 3.
		pick(form, R.id.tvw_editroom_apart, 1);
		pick(form, R.id.tvw_editroom_orientation, 1);
		pick(form, R.id.tvw_editroom_renovation, 2);
		assertEquals("一室一厅", ((TextView) form.findViewById(R.id.tvw_editroom_apart)).getText().toString());
		((ToggleButton) amenities.getChildAt(2).findViewById(R.id.toggleButton)).performClick();
		type(form, R.id.edt_aeditroom_area, "30");
		form.findViewById(R.id.butt_editroom_publish).performClick();
		AlertDialog done = waitForDialog();
		assertEquals("是否继续发布房源？", shadowOf(done).getMessage().toString());
		done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming the continue dialog goes back to the room-number query rather than ending the
		// flow.
		assertEquals(RoomNubQueryActivity.class.getName(), started(waitForStarted(form)));

		JSONArray listed = published();
		assertEquals(1, listed.length());
		assertEquals("102", listed.getJSONObject(0).getString("houseCode"));
		final int houseId = listed.getJSONObject(0).getInt("houseId");
		// The server must now hold exactly one listing, for room 102, with the form's values; the
		// third amenity, which was toggled, comes back as configure code AIRCON.
		JSONObject stored = house(houseId);
		assertEquals("2", stored.getString("size"));
		assertEquals("2", stored.getString("toward"));
		assertEquals("3", stored.getString("decoration"));
		assertEquals(30, stored.getInt("area"));
		assertEquals("AIRCON", stored.getJSONArray("configureSettingVos").getJSONObject(0).getString("configureCode"));

		// Position 7 of the main grid opens the published list.
		final PublishedRoomListActivity list = open(PublishedRoomListActivity.class, tapEntry(main, 7, "已发布房源"));
		final ListView rows = rows(list);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shown(rows) == 1;
			}
		});
		assertEquals("东方楼", ((TextView) list.findViewById(R.id.tvw_item_building_name)).getText().toString());
		// The header shows the building's name and its room count, 2 floors x 2 rooms.
		assertEquals("4间", ((TextView) list.findViewById(R.id.tvw_item_building_rooms)).getText().toString());
		// Adapter position 1 is the first listing because position 0 is the pull-to-refresh
		// header.
		View row = rows.getAdapter().getView(1, null, rows);
		assertEquals("102", ((TextView) row.findViewById(R.id.tvw_published_room_code)).getText().toString());
		assertEquals("今天发布", ((TextView) row.findViewById(R.id.tvw_published_dates)).getText().toString());

		// Clicking a listing opens its edit screen; its detail arrives asynchronously, so the wait
		// watches for the stored area 30 to appear.
		rows.performItemClick(row, 1, 0);
		final RoomInfoActivity info = open(RoomInfoActivity.class, waitForStarted(list));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "30".equals(((TextView) info.findViewById(R.id.edt_aeditroom_area)).getText().toString());
			}
		});
		assertEquals("精装", ((TextView) info.findViewById(R.id.tvw_editroom_renovation)).getText().toString());
		type(info, R.id.edt_aeditroom_area, "35");
		// Saving the edit starts a new published list; on the server only the area changes to 35,
		// and the amenity is kept.
		info.findViewById(R.id.butt_editroom_edit).performClick();
		final PublishedRoomListActivity back = open(PublishedRoomListActivity.class, waitForStarted(info));
		assertEquals(35, house(houseId).getInt("area"));
		assertEquals("AIRCON", house(houseId).getJSONArray("configureSettingVos").getJSONObject(0).getString("configureCode"));

		final ListView again = rows(back);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shown(again) == 1;
			}
		});
		// The delete button switches the list into a mode in which each row shows its delete icon.
		back.findViewById(R.id.butt_room_published_delete).performClick();
		row = again.getAdapter().getView(1, null, again);
		assertEquals(View.VISIBLE, row.findViewById(R.id.img_room_published_delete).getVisibility());
		row.findViewById(R.id.img_room_published_delete).performClick();
		waitForDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForToast("删除成功");
		// Once the only listing is deleted, the empty-list tip becomes visible and the server
		// lists none.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return back.findViewById(R.id.linlayout_room_published_tip).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals(0, published().length());
	}

	/** Lists every room of the building (set-up through the server) and returns their ids by code. */
	private Map<String, Integer> roomIds() throws Exception {
		// The request sends floor 0, and the results are keyed by room code; a duplicate code
		// would keep only the last id.
		JSONArray rooms = ((JSONObject) call("apphouse/houseList", "{\"buildingId\":" + buildingId + ",\"floor\":0}"))
				.getJSONArray("data");
		Map<String, Integer> ids = new HashMap<String, Integer>();
		for (int i = 0; i < rooms.length(); i++) {
			ids.put(rooms.getJSONObject(i).getString("code"), rooms.getJSONObject(i).getInt("houseId"));
		}
		return ids;
	}

	private void publishThroughServer(int houseId) throws Exception {
		// Publishes with only an area of 20, bypassing the screens; the deletion test later
		// expects RoomInfoActivity to show this 20.
		call("apppublish/publish", "{\"buildingId\":" + buildingId + ",\"houseId\":" + houseId + ",\"area\":\"20\"}");
	}

	@Test
	public void searchRefusalsAreShownAndOpenNoForm() throws Exception {
		mainWithBuilding("13811110002");
		// Room 101 is let before the query, so searching for it hits the rented refusal.
		call("apphouse/checkin", "{\"houseId\":" + roomIds().get("101") + ",\"name\":\"张三\",\"phone\":\"13900001111\","
				+ "\"rent\":\"800\",\"beginDt\":\"2024-1-1\",\"endDt\":\"2030-1-1\"}");
		RoomNubQueryActivity query = Robolectric.setupActivity(RoomNubQueryActivity.class);
		// The query screen's title shows the building that mainWithBuilding chose.
		assertEquals("东方楼", ((TextView) query.getSupportActionBar().getCustomView().findViewById(R.id.tvw_title)).getText().toString());
		query.findViewById(R.id.butt_room_publish_query).performClick();
		// An empty room number is refused at once with a toast, so no wait is needed; the unknown
		// 305 and the let 101 are refused only after a server reply, hence the waits.
		assertEquals("请输入房间号", ShadowToast.getTextOfLatestToast());
		type(query, R.id.edt_room_publish_nub, "305");
		query.findViewById(R.id.butt_room_publish_query).performClick();
		waitForToast("没有该房间");
		type(query, R.id.edt_room_publish_nub, "101");
		query.findViewById(R.id.butt_room_publish_query).performClick();
		waitForToast("该房间已出租");
		// None of the three refusals may start the publish form.
		assertNull(shadowOf(query).getNextStartedActivity());
	}

	@Test
	public void listPagesByFifteenOnPullUp() throws Exception {
		logIn("13811110003", "pw1234");
		// Two floors of nine rooms make 18 listings: a first page of 15 and a second page of 3.
		buildingId = ((JSONObject) call("appbuilding/newcreate", "{\"name\":\"西城楼\",\"floor\":2,\"rooms\":9}"))
				.getInt("buildingId");
		for (int houseId : roomIds().values()) {
			publishThroughServer(houseId);
		}
		// Stores the building preference directly, because this test skips MainActivity, which
		// would otherwise write it.
		PreferencesUtils.putString(RuntimeEnvironment.getApplication(), "buildingID", "" + buildingId);
		PublishedRoomListActivity list = Robolectric.setupActivity(PublishedRoomListActivity.class);
		final PullToRefreshListView pull = (PullToRefreshListView) list.findViewById(R.id.pull_refresh_publishedroomlist);
		final ListView rows = pull.getRefreshableView();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shown(rows) == 15;
			}
		});
		// the server out of reach: the pull ends, and the next one still loads page 2
		pullUpWithServerOutOfReach(pull);
		// After the failed pull a second pull loads page 2, so the count goes from 15 to 15 + 3 =
		// 18, and the refresh indicator must stop.
		pullUp(pull);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shown(rows) == 18 && !pull.isRefreshing();
			}
		});
		pullUp(pull);
		// A third pull finds no page 3 and leaves the 18 rows in place.
		waitForToast("没有数据了");
		assertEquals(18, shown(rows));
		// refused (logged out elsewhere): the reason is shown and the pull ends
		call("applogin/quit", "{}");
		pullUp(pull);
		waitForToast("请先登录");
		waitFor(() -> !pull.isRefreshing());
	}

	@Test
	public void deleteButtonBeforeTheListHasLoadedDoesNothing() throws Exception {
		// Points the app at port 1 on the loopback host, so the list's first load fails.
		System.setProperty("ehome.server", "http://127.0.0.1:1");
		PublishedRoomListActivity list = Robolectric.setupActivity(PublishedRoomListActivity.class);
		// Waits until the loading dialog has closed after the failed request before pressing
		// delete.
		waitFor(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing());
		list.findViewById(R.id.butt_room_published_delete).performClick();
		// With no list loaded, the button keeps its label and does not enter delete mode.
		assertEquals("删除房源", text(list, R.id.butt_room_published_delete));
	}

	@Test
	public void publishFormBackAsksFirstAndARefusalIsShown() throws Exception {
		MainActivity main = mainWithBuilding("13811110005");
		int room = roomIds().get("102");
		// Room 102 is already published with picker values before the form is opened for it again.
		call("apppublish/publish", "{\"buildingId\":" + buildingId + ",\"houseId\":" + room
				+ ",\"size\":\"2\",\"toward\":\"2\",\"decoration\":\"3\",\"area\":\"20\"}");
		RoomNubQueryActivity query = open(RoomNubQueryActivity.class, tapEntry(main, 6, "发布房源"));
		type(query, R.id.edt_room_publish_nub, "102");
		query.findViewById(R.id.butt_room_publish_query).performClick();
		final RoomPublishActivity form = open(RoomPublishActivity.class, waitForStarted(query));
		waitFor(() -> ((GridView) form.findViewById(R.id.grid_main_room)).getAdapter() != null);
		// A full back press, down then up, must ask for confirmation rather than finish the form.
		form.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		form.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals("确定要返回吗？", shadowOf(waitForDialog()).getMessage().toString());
		assertFalse(form.isFinishing());
		// let to a tenant meanwhile: the server refuses the publish and says why
		call("apphouse/checkin", "{\"houseId\":" + room + ",\"name\":\"李四\",\"phone\":\"13900002222\","
				+ "\"rent\":\"800\",\"beginDt\":\"2024-1-1\",\"endDt\":\"2030-1-1\"}");
		form.findViewById(R.id.butt_editroom_publish).performClick();
		waitForToast("该房间已出租");
	}

	@Test
	public void deletingAListingGoneFromServerShowsRefusal() throws Exception {
		mainWithBuilding("13811110004");
		// Room 201 gets one listing, with area 20, through the server.
		publishThroughServer(roomIds().get("201"));
		PublishedRoomListActivity list = Robolectric.setupActivity(PublishedRoomListActivity.class);
		final ListView rows = rows(list);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shown(rows) == 1;
			}
		});
		int publishId = published().getJSONObject(0).getInt("id");
		// Deletes the listing on the server while the screen still shows it; the publish id is
		// sent as a string.
		call("apppublish/delete", "{\"buildingId\":" + buildingId + ",\"publishId\":\"" + publishId + "\"}");
		list.findViewById(R.id.butt_room_published_delete).performClick();
		// In delete mode the button's label changes to 完成.
		assertEquals("完成", ((TextView) list.findViewById(R.id.butt_room_published_delete)).getText().toString());
		rows.getAdapter().getView(1, null, rows).findViewById(R.id.img_room_published_delete).performClick();
		waitForDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForToast("房源不存在");
		// The refused delete leaves the row on screen.
		assertEquals(1, shown(rows));
		// the room itself deleted while its listing is edited
		rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 0);
		final RoomInfoActivity info = open(RoomInfoActivity.class, waitForStarted(list));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "20".equals(((TextView) info.findViewById(R.id.edt_aeditroom_area)).getText().toString());
			}
		});
		// Deleting the room on the server makes the edit's save be refused, and no screen may
		// start.
		call("apphouse/delete", "{\"houseId\":" + roomIds().get("201") + "}");
		info.findViewById(R.id.butt_editroom_edit).performClick();
		waitForToast("房间不存在");
		assertNull(shadowOf(info).getNextStartedActivity());
	}
}
