/*
 * Exercises rent collection against the test server. rentedRoom builds one let room with water and
 * power readings and a custom fee. Each test then goes from ChargeListActivity through
 * ChargeConfigActivity to BillInfoActivity, and on to the SMS, Bluetooth print and bill-history
 * screens. Every started screen is built from the intent the previous one started, and every wait
 * polls a text or adapter state that a server reply fills in. rentedRoom sets buildingId and
 * houseId, which statistics and the history test later read, so it must run first. The expected
 * totals are sums of rent, custom fees and metered charges.
 */
package com.zallario.ehome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zallario.ehome.activity.MainActivity;
import com.zallario.ehome.activity.room.BillHistoryActivity;
import com.zallario.ehome.activity.room.BillInfoActivity;
import com.zallario.ehome.activity.room.BlueToothListActivity;
import com.zallario.ehome.activity.room.ChargeConfigActivity;
import com.zallario.ehome.activity.room.ChargeListActivity;
import com.zallario.ehome.activity.room.SendMessageActivity;
import com.zallario.ehome.config.NetworkTool;
import com.zallario.ehome.utils.PreferencesUtils;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowDialog;

/** Collect rent from ChargeListActivity, the bill, its text, its print and its history. */
public class RentTest extends ServerTestBase {

	/**
	 * Bluetooth address used both for the paired printer and for the saved-printer preference.
	 */
	private static final String PRINTER = "00:11:22:33:44:55";
	private int buildingId, houseId;

	private static String day(int monthsOn) {
		// Counts from the current date, so the expected bill dates follow the day the test runs;
		// day(0) is the start of the let, and a bill covers day(0) to day(1).
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MONTH, monthsOn);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	/** A building with water 5 and power 1.5 a unit, room 101 with a fee 网费 50, let today to 张三 for 1500
	 *  from readings 100/200, and new readings 110 (water 50) and 260 (power 90). */
	private void rentedRoom() throws Exception {
		logIn("13800000701", "secret7");
		buildingId = ((JSONObject) call("appbuilding/newcreate", "{\"name\":\"乐家公寓\",\"floor\":\"1\",\"rooms\":\"2\"}"))
				.getInt("buildingId");
		// Unit prices are 5 for water and 1.5 for power: readings 100 to 110 give 10 x 5 = 50, and
		// readings 200 to 260 give 60 x 1.5 = 90.
		call("appbuilding/wpInit", "{\"buildingId\":" + buildingId + ",\"waterPrice\":\"5\",\"powerPrice\":\"1.5\"}");
		JSONArray rooms = ((JSONObject) call("apphouse/houseList", "{\"buildingId\":" + buildingId + ",\"floor\":1}"))
				.getJSONArray("data");
		houseId = rooms.getJSONObject(0).getInt("houseId");
		// The custom fee list travels as a JSON string inside the JSON body, hence the escaped
		// quotes.
		call("appcustomcost/setting", "{\"houseId\":" + houseId + ",\"customCost\":\"[{\\\"customName\\\":\\\"网费\\\",\\\"customAmount\\\":50}]\"}");
		// The check-in readings of 100 and 200 are the baseline that the meter readings below are
		// charged against.
		call("apphouse/checkin", "{\"houseId\":" + houseId + ",\"name\":\"张三\",\"phone\":\"13912345678\",\"rent\":\"1500\","
				+ "\"beginDt\":\"" + day(0) + "\",\"endDt\":\"" + day(12) + "\",\"waterNumber\":\"100\",\"powerNumber\":\"200\"}");
		call("appmeter/waterMeter", "[{\"houseId\":" + houseId + ",\"waterScale\":\"110\"}]");
		call("appmeter/powerMeter", "[{\"houseId\":" + houseId + ",\"powerScale\":\"260\"}]");
		// the main screen loads and caches the buildings and picks this one, as after a log-in
		final MainActivity main = Robolectric.setupActivity(MainActivity.class);
		// Waits until MainActivity has cached this building as buildingID, because
		// ChargeListActivity reads that preference.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return (buildingId + "").equals(PreferencesUtils.getString(main, "buildingID"));
			}
		});
	}

	private static void clickRow(ListView list, int position) {
		// populateItems fills the list's child views before the click, so the click hits a built
		// row.
		shadowOf(list).populateItems();
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	private void waitForText(final Activity a, final int id, final String expected) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return expected.equals(text(a, id));
			}
		});
	}

	/** ChargeListActivity with the room's row, whose last rent date shows as given; returns the list. */
	private ListView chargeList(final String lastRent) throws Exception {
		final ChargeListActivity list = Robolectric.setupActivity(ChargeListActivity.class);
		final ListView rows = ((PullToRefreshListView) list.findViewById(R.id.pull_refresh_hydropowerlist)).getRefreshableView();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// rows cached from an earlier visit show at once, and can be opened once the server's list has come
				if (rows.getOnItemClickListener() == null || rows.getAdapter().getCount() < 2 || rows.getAdapter().getItem(1) == null) {
					return false;
				}
				// Row 1 is the room's row, since row 0 is the pull-to-refresh header; its state
				// column shows 未收租 before any bill and the paid-up date after one.
				View row = rows.getAdapter().getView(1, null, rows);
				return "张三".equals(text(row, R.id.tvw_item_roomlist_apart)) && lastRent.equals(text(row, R.id.tvw_item_roomlist_state));
			}
		});
		return rows;
	}

	/** Opens the room's bill editor from the charge list and waits for rentInit. */
	private ChargeConfigActivity chargeConfig(String lastRent) throws Exception {
		ListView rows = chargeList(lastRent);
		clickRow(rows, 1);
		// Robolectric only records the started intent, so the editor is built from that intent by
		// hand.
		Intent intent = shadowOf((Activity) rows.getContext()).getNextStartedActivity();
		assertEquals(ChargeConfigActivity.class.getName(), started(intent));
		ChargeConfigActivity config = Robolectric.buildActivity(ChargeConfigActivity.class, intent).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The water list's adapter is set once rentInit has answered, so the editor is
				// never used before its data exists.
				return ((ListView) config.findViewById(R.id.lv_charge_water)).getAdapter() != null;
			}
		});
		return config;
	}

	/** Saves the bill and opens it: the BillInfoActivity that the save started, once rentDetail came. */
	private BillInfoActivity saveAndOpen(ChargeConfigActivity config) throws Exception {
		config.findViewById(R.id.butt_charge_config).performClick();
		// The bill screen starts only after the save's reply, hence the wait.
		Intent intent = waitForStarted(config);
		assertEquals(BillInfoActivity.class.getName(), started(intent));
		return openBill(intent);
	}

	private BillInfoActivity openBill(Intent intent) throws Exception {
		final BillInfoActivity bill = Robolectric.buildActivity(BillInfoActivity.class, intent).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The total ends in 元 only after rentDetail has filled it in.
				return text(bill, R.id.tvw_bill_total).endsWith("元");
			}
		});
		return bill;
	}

	private static View firstRow(ListView list) {
		// After populateItems, child 0 is the first row, because these plain ListViews have no
		// header.
		shadowOf(list).populateItems();
		return list.getChildAt(0);
	}

	private JSONObject statistics() throws Exception {
		// The tests read confBill as the count of rooms due a bill; it drops from 1 to 0 once the
		// bill is saved.
		return (JSONObject) call("appbuilding/statistics", "{\"buildingId\":" + buildingId + "}");
	}

	@Test
	public void collectRentWithTypedRentThenTextAndHistory() throws Exception {
		rentedRoom();
		assertEquals(1, statistics().getInt("confBill"));
		// collectRent is the full 1500 rent while no bill has been saved.
		assertEquals(1500, ((JSONObject) call("apprent/collect", "{}")).getInt("collectRent"));
		ChargeConfigActivity config = chargeConfig("未收租");
		assertEquals("张三", text(config, R.id.tvw_billconfig_tanant));
		assertEquals(day(0), text(config, R.id.tvw_billconfig_startDate));
		assertEquals(day(1), text(config, R.id.tvw_billconfig_endDate));
		assertEquals("1500", text(config, R.id.edt_billconfig_rent));
		// 1500 rent + 50 fee + 50 water + 90 power = 1690.
		waitForText(config, R.id.tvw_charge_cash_total, "应收金额:1690.0");
		type(config, R.id.edt_billconfig_rent, "1400");
		// Typing 1400 replaces the rent: 1400 + 50 + 50 + 90 = 1590.
		waitForText(config, R.id.tvw_charge_cash_total, "应收金额:1590.0");

		BillInfoActivity bill = saveAndOpen(config);
		assertEquals("101", text(bill, R.id.tvw_bill_roomcode));
		assertEquals("1400.0元", text(bill, R.id.tvw_bill_rent));
		assertEquals("1590.0元", text(bill, R.id.tvw_bill_total));
		// The bill covers one month from the start of the let.
		assertEquals(day(0) + "~" + day(1), text(bill, R.id.tvw_bill_range));
		// One water row: the water reading charged on this bill.
		assertEquals(1, ((ListView) bill.findViewById(R.id.lv_bill_water)).getAdapter().getCount());
		// the room is paid up to the bill's end: no longer due on the main page nor in the wallet
		assertEquals(0, statistics().getInt("confBill"));
		assertEquals(0, ((JSONObject) call("apprent/collect", "{}")).getInt("collectRent"));

		bill.findViewById(R.id.butt_bill_sendmsg).performClick();
		Intent sendIntent = shadowOf(bill).getNextStartedActivity();
		assertEquals(SendMessageActivity.class.getName(), started(sendIntent));
		SendMessageActivity send = Robolectric.buildActivity(SendMessageActivity.class, sendIntent).setup().get();
		assertEquals("13912345678", text(send, R.id.tvw_sendmessage_phone));
		// Sending hands the text to an SMS app through ACTION_SENDTO with an smsto URI, and the
		// body carries the typed rent and the fee.
		send.findViewById(R.id.butt_send).performClick();
		Intent sms = shadowOf(send).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:13912345678", sms.getDataString());
		String body = sms.getStringExtra("sms_body");
		assertTrue(body, body.contains("房租1400元") && body.contains("网费50元") && body.endsWith("合计1590元。"));

		// the list shows the new paid-up date; the editor opens the history with this bill
		config = chargeConfig(day(1));
		// The next bill starts where the paid one ended, and no uncharged water reading is left.
		assertEquals(day(1), text(config, R.id.tvw_billconfig_startDate));
		assertEquals(0, ((ListView) config.findViewById(R.id.lv_charge_water)).getAdapter().getCount());
		// The history opens from the right side of the editor's action bar.
		config.getSupportActionBar().getCustomView().findViewById(R.id.layout_right).performClick();
		Intent historyIntent = shadowOf(config).getNextStartedActivity();
		final BillHistoryActivity history = Robolectric.buildActivity(BillHistoryActivity.class, historyIntent).setup().get();
		final ListView rows = ((PullToRefreshListView) history.findViewById(R.id.pull_refresh_bill_history)).getRefreshableView();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Waits for a data row at position 1, past the pull-to-refresh header.
				return rows.getAdapter() != null && rows.getAdapter().getCount() > 1 && rows.getAdapter().getItem(1) != null;
			}
		});
		assertEquals(day(0), text(rows.getAdapter().getView(1, null, rows), R.id.tvw_bill_history_date));
		clickRow(rows, 1);
		// Opening the history's row shows the saved bill's total.
		assertEquals("1590.0元", text(openBill(shadowOf(history).getNextStartedActivity()), R.id.tvw_bill_total));
	}

	@Test
	public void printPicksPairedPrinterAndSendsBill() throws Exception {
		rentedRoom();
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// Turns Bluetooth on and pairs one device named as a printer, so the device list has
		// exactly one entry.
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice printer = adapter.getRemoteDevice(PRINTER);
		shadowOf(printer).setName("票据打印机");
		shadowOf(adapter).setBondedDevices(Collections.singleton(printer));
		BillInfoActivity bill = saveAndOpen(chargeConfig("未收租"));

		bill.findViewById(R.id.butt_bill_print).performClick();
		// With no saved printer address, the print button opens the device list instead of
		// printing.
		Intent pick = shadowOf(bill).getNextStartedActivity();
		assertEquals(BlueToothListActivity.class.getName(), started(pick));
		BlueToothListActivity devices = Robolectric.buildActivity(BlueToothListActivity.class, pick).setup().get();
		ListView rows = (ListView) devices.findViewById(R.id.lv_bluetooth);
		assertEquals("票据打印机", text(rows.getAdapter().getView(0, null, rows), R.id.tvw_bluetooth_name));
		clickRow(rows, 0);
		Intent back = shadowOf(devices).getNextStartedActivity();
		// Choosing the device returns to the bill, with its address in the address extra.
		assertEquals(PRINTER, back.getStringExtra("address"));

		bill = openBill(back);
		bill.findViewById(R.id.butt_bill_print).performClick();
		waitForToast("连接成功，开始打印");
		// A successful connection stores the address under PRE_ADDRESS for later prints.
		assertEquals(PRINTER, PreferencesUtils.getString(bill, BillInfoActivity.PRE_ADDRESS));
		BluetoothSocket socket = printer.createRfcommSocketToServiceRecord(UUID.randomUUID());
		ShadowBluetoothSocket printed = shadowOf(socket);
		InputStream sink = printed.getOutputStreamSink();
		// Reads what the app wrote to the socket and decodes it as GBK; the receipt's total is
		// 1500 + 50 + 50 + 90 = 1690.
		byte[] data = new byte[sink.available()];
		sink.read(data);
		String out = new String(data, "GBK");
		assertTrue(out, out.contains("房号:101\n姓名:张三\n") && out.contains("房租:1500.0元\n")
				&& out.contains("水费:50.0元\n") && out.contains("网费:50.0元\n") && out.contains("总金额:1690.0元"));
		// the printer goes off: the service reports the lost connection
		printed.getInputStreamFeeder().close();
		waitForToast("蓝牙断开连接");
	}

	@Test
	public void printerOutOfReachOffersSearchAndBluetoothOffAsksToEnable() throws Exception {
		rentedRoom();
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		BillInfoActivity bill = saveAndOpen(chargeConfig("未收租"));
		// Bluetooth is still off here, so printing asks the system to enable it.
		bill.findViewById(R.id.butt_bill_print).performClick();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(bill).getNextStartedActivity().getAction());

		shadowOf(adapter).setEnabled(true);
		PreferencesUtils.putString(bill, BillInfoActivity.PRE_ADDRESS, PRINTER);
		// The printer's socket is closed beforehand, and the later connect attempt is expected to
		// fail with the toast below.
		adapter.getRemoteDevice(PRINTER).createRfcommSocketToServiceRecord(UUID.randomUUID()).close();
		bill.findViewById(R.id.butt_bill_print).performClick();
		waitForToast("无法连接设备,请先确认需要连接的蓝牙设备已开启");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog shown with the failure offers a search, and accepting it opens the device
		// list.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(BlueToothListActivity.class.getName(), started(waitForStarted(bill)));
	}

	@Test
	public void untickedReadingStaysForNextBillAndSecondSaveOfSameReadingsIsRefused() throws Exception {
		rentedRoom();
		ChargeConfigActivity first = chargeConfig("未收租");
		// A second editor is opened on the same unpaid state before the first one saves, so it
		// holds the same readings.
		ChargeConfigActivity second = chargeConfig("未收租");
		ListView water = (ListView) first.findViewById(R.id.lv_charge_water);
		shadowOf(water).populateItems();
		// Unticking the only water row removes its 50: 1690 - 50 = 1640.
		water.getChildAt(0).findViewById(R.id.checkbox_charge_water_fee).performClick();
		waitForText(first, R.id.tvw_charge_cash_total, "应收金额:1640.0");
		BillInfoActivity bill = saveAndOpen(first);
		assertEquals("1640.0元", text(bill, R.id.tvw_bill_total));
		assertEquals(0, ((ListView) bill.findViewById(R.id.lv_bill_water)).getAdapter().getCount());

		// the other screen still holds the power reading that the first bill charged
		second.findViewById(R.id.butt_charge_config).performClick();
		// The second editor's save starts no bill screen.
		waitForToast("该读数已收过费");
		assertNull(shadowOf(second).getNextStartedActivity());

		ChargeConfigActivity next = chargeConfig(day(1));
		// The unticked water reading carries over to the next bill, while the charged power
		// reading is gone: 1500 + 50 + 50 = 1600.
		assertEquals(1, ((ListView) next.findViewById(R.id.lv_charge_water)).getAdapter().getCount());
		assertEquals(0, ((ListView) next.findViewById(R.id.lv_charge_power)).getAdapter().getCount());
		waitForText(next, R.id.tvw_charge_cash_total, "应收金额:1600.0");
	}

	@Test
	public void pullUpThatIsRefusedOrFailsEndsTheRefresh() throws Exception {
		rentedRoom();
		final PullToRefreshListView pull = (PullToRefreshListView) ((Activity) chargeList("未收租").getContext())
				.findViewById(R.id.pull_refresh_hydropowerlist);
		// the server refuses the next page (session ended), then cannot be reached
		call("applogin/quit", "{}");
		pullUp(pull);
		waitForToast("请先登录");
		waitFor(() -> !pull.isRefreshing());
		pullUpWithServerOutOfReach(pull);
	}

	@Test
	public void billThatFailedToLoadNeitherTextsNorPrints() throws Exception {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		// A saved printer address and Bluetooth on let printing connect without the device list.
		PreferencesUtils.putString(RuntimeEnvironment.getApplication(), BillInfoActivity.PRE_ADDRESS, PRINTER);
		System.setProperty("ehome.server", "http://127.0.0.1:1");
		// rent_id 1 with the server unreachable, so the bill's detail never loads.
		BillInfoActivity bill = Robolectric.buildActivity(BillInfoActivity.class, new Intent().putExtra("rent_id", "1")).setup().get();
		waitForToast("网络连接异常");
		bill.findViewById(R.id.butt_bill_sendmsg).performClick();
		// Without the bill's data, the text button starts no SMS screen.
		assertNull(shadowOf(bill).getNextStartedActivity());
		bill.findViewById(R.id.butt_bill_print).performClick();
		// Printing still connects to the saved printer, and the toast reports only the connection.
		waitForToast("连接成功，开始打印");
	}

	@Test
	public void untickedFeesKeepStateAndTypedAmountWhenRedrawnAndLonePointIsSkipped() throws Exception {
		rentedRoom();
		ChargeConfigActivity config = chargeConfig("未收租");
		waitForText(config, R.id.tvw_charge_cash_total, "应收金额:1690.0");
		ListView fees = (ListView) config.findViewById(R.id.lv_charge_info);
		ListView water = (ListView) config.findViewById(R.id.lv_charge_water);
		// Each row first gets a lone decimal point, which must be skipped rather than break the
		// total.
		ListView power = (ListView) config.findViewById(R.id.lv_charge_power);
		((EditText) firstRow(fees).findViewById(R.id.edt_billconfig_fee)).setText(".");
		((EditText) firstRow(water).findViewById(R.id.edt_charge_water_fee)).setText(".");
		((EditText) firstRow(power).findViewById(R.id.edt_charge_water_fee)).setText(".");
		// 网费 and water unticked, then amounts typed into them: not counted
		firstRow(fees).findViewById(R.id.checkbox_customer_fee).performClick();
		((EditText) firstRow(fees).findViewById(R.id.edt_billconfig_fee)).setText("80");
		firstRow(water).findViewById(R.id.checkbox_charge_water_fee).performClick();
		((EditText) firstRow(water).findViewById(R.id.edt_charge_water_fee)).setText("45");
		// Runs the queued text-change and click callbacks so the total is current before the
		// check.
		shadowOf(Looper.getMainLooper()).idle();
		// Both unticked: 1690 - 50 fee - 50 water = 1590.
		assertEquals("应收金额:1590.0", text(config, R.id.tvw_charge_cash_total));

		// adding a fee redraws the fee rows; the water rows are redrawn as on a scroll
		config.findViewById(R.id.text_charge_add).performClick();
		// The add button opens a dialog asking for the new custom fee's name and amount.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.edt_dialog_setfee_name)).setText("停车费");
		((EditText) dialog.findViewById(R.id.edt_dialog_setfee_fee)).setText("20");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The new fee joins the fee list as its second row.
		assertEquals(2, fees.getAdapter().getCount());
		((BaseAdapter) water.getAdapter()).notifyDataSetChanged();
		// The redrawn rows must keep both the unticked state and the typed amounts.
		assertFalse(((CheckBox) firstRow(fees).findViewById(R.id.checkbox_customer_fee)).isChecked());
		assertEquals("80", text(firstRow(fees), R.id.edt_billconfig_fee));
		assertFalse(((CheckBox) firstRow(water).findViewById(R.id.checkbox_charge_water_fee)).isChecked());
		assertEquals("45", text(firstRow(water), R.id.edt_charge_water_fee));
		// ticked again they count with the typed amounts, beside 停车费 20 and power 90
		firstRow(fees).findViewById(R.id.checkbox_customer_fee).performClick();
		firstRow(water).findViewById(R.id.checkbox_charge_water_fee).performClick();
		// 1500 rent + 80 fee + 20 parking + 45 water + 90 power = 1735.
		waitForText(config, R.id.tvw_charge_cash_total, "应收金额:1735.0");
	}

	@Test
	public void billEditorWithoutItsDataDoesNothingAndAddedFeeCounts() throws Exception {
		rentedRoom();
		ListView rows = chargeList("未收租");
		clickRow(rows, 1);
		// The intent is taken while the server still answers; the server is then made unreachable
		// before the editor is built from it.
		Intent intent = shadowOf((Activity) rows.getContext()).getNextStartedActivity();
		// rentInit fails: typing the rent, adding a fee and saving (dates picked) neither crash nor send a bill
		System.setProperty("ehome.server", "http://127.0.0.1:1");
		ChargeConfigActivity failed = Robolectric.buildActivity(ChargeConfigActivity.class, intent).setup().get();
		// Waits for the loading dialog to close after rentInit fails.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		type(failed, R.id.edt_billconfig_rent, "1400");
		failed.findViewById(R.id.text_charge_add).performClick();
		// Without its data, the editor opens no add-fee dialog.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		for (int id : new int[] {R.id.tvw_billconfig_startDate, R.id.tvw_billconfig_endDate}) {
			failed.findViewById(id).performClick();
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Both dates are picked and confirmed before the save, so the save is tried with full
			// input.
			shadowOf(Looper.getMainLooper()).idle();
		}
		failed.findViewById(R.id.butt_charge_config).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(failed).getNextStartedActivity());

		// Points the app back at the test server's port.
		System.setProperty("ehome.server", "http://127.0.0.1:" + server.port());
		ChargeConfigActivity config = chargeConfig("未收租");
		// a rent begun with its decimal point counts as 0 until a digit follows
		type(config, R.id.edt_billconfig_rent, ".");
		// A lone point counts as 0 rent: 0 + 50 + 50 + 90 = 190.
		waitForText(config, R.id.tvw_charge_cash_total, "应收金额:190.0");
		type(config, R.id.edt_billconfig_rent, "1500");
		config.findViewById(R.id.text_charge_add).performClick();
		AlertDialog fee = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) fee.findViewById(R.id.edt_dialog_setfee_name)).setText("卫生费");
		((EditText) fee.findViewById(R.id.edt_dialog_setfee_fee)).setText("20");
		fee.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// 1500 rent + 50 fee + 20 new fee + 50 water + 90 power = 1710.
		waitForText(config, R.id.tvw_charge_cash_total, "应收金额:1710.0");
		assertEquals("1710.0元", text(saveAndOpen(config), R.id.tvw_bill_total));

		// the history's next page fails, then is refused (session gone): each pull ends
		BillHistoryActivity history = Robolectric.buildActivity(BillHistoryActivity.class,
				new Intent().putExtra("houseId", houseId + "")).setup().get();
		PullToRefreshListView pull = (PullToRefreshListView) history.findViewById(R.id.pull_refresh_bill_history);
		waitFor(() -> pull.getRefreshableView().getAdapter() != null);
		pullUpWithServerOutOfReach(pull);
		// Clearing the shared cookie store drops the app's session, so the next page is refused
		// with a log-in notice.
		NetworkTool.cookieStore.clear();
		pullUp(pull);
		waitForToast("请先登录");
		waitFor(() -> !pull.isRefreshing());
	}
}
