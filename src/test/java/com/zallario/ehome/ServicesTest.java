/*
 * Runs finance applications, life-service orders with delivery addresses, and credit inquiries end
 * to end against the server that ServerTestBase starts. Each step reads the intent the current
 * screen started and builds the next activity from it. The tests then check screen text and
 * toasts, and the records the server kept in its finance lists and access log. The helpers
 * clickRow, wallet and select wait for adapters and dialogs that fill in only after asynchronous
 * replies. Several tests also assert that the personal fields typed in never appeared in request
 * URLs.
 */
package com.zallario.ehome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.zallario.ehome.activity.MainActivity;
import com.zallario.ehome.activity.finance.FinanceListActivity;
import com.zallario.ehome.activity.finance.InsuranceActivity;
import com.zallario.ehome.activity.finance.InsuranceApplyActivity;
import com.zallario.ehome.activity.finance.LoanApplyActivity;
import com.zallario.ehome.activity.life.AddAddressActivity;
import com.zallario.ehome.activity.life.AddressListActivity;
import com.zallario.ehome.activity.life.CreditInquiryActivity;
import com.zallario.ehome.activity.life.CreditListActivity;
import com.zallario.ehome.activity.life.LiveServiceListActivity;
import com.zallario.ehome.activity.life.OrderConfigActivity;
import com.zallario.ehome.activity.life.OrderInfoActivity;
import com.zallario.ehome.activity.life.OrderListActivity;
import com.zallario.ehome.activity.life.TakeOrderActivity;
import com.zallario.ehome.activity.room.AddBuildingActivity;
import com.zallario.ehome.model.ReceivingAddressVo;
import com.zallario.ehome.model.RegionVo;
import com.zallario.ehome.utils.PreferencesUtils;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Finance, life services and orders, credit inquiry. */
public class ServicesTest extends ServerTestBase {

	/** Clicks row pos of a list once its adapter has that many rows. */
	private void clickRow(final ListView list, final int pos) throws Exception {
		// Adapters fill only after a reply, and the count check makes sure row pos exists before
		// it is clicked.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > pos);
		// A real row view is built with getView so the item-click listener gets the view it would
		// get on a device.
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, list.getAdapter().getItemId(pos));
	}

	/** The wallet tab of the main screen, with the finance services listed. */
	private ExpandableListView wallet() throws Exception {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(R.id.tvw_main_tab_wallet).performClick();
		// The wallet content is not there right after the tab click, so the test waits for it.
		waitFor(() -> main.findViewById(R.id.expandlv_finance_service) != null);
		final ExpandableListView services = (ExpandableListView) main.findViewById(R.id.expandlv_finance_service);
		waitFor(() -> services.getExpandableListAdapter() != null);
		// the new user has no building yet: the main screen asks for one first
		assertEquals(AddBuildingActivity.class.getName(), started(waitForStarted(main)));
		return services;
	}

	@Test
	public void applyForLoanFromWallet() throws Exception {
		logIn("13800000101", "secret1");
		ExpandableListView services = wallet();
		// flat positions: 0 insurance group, 1 property insurance, 2 loan group, 3 landlord loan
		services.performItemClick(null, 3, 0);
		// The list's context is the MainActivity that wallet() built.
		Intent next = shadowOf((Activity) services.getContext()).getNextStartedActivity();
		assertEquals(FinanceListActivity.class.getName(), started(next));
		FinanceListActivity list = Robolectric.buildActivity(FinanceListActivity.class, next).setup().get();
		// Row 1 is the loan that the server later records under financeItemId "2".
		clickRow((ListView) list.findViewById(R.id.listview_finance), 1);
		next = shadowOf(list).getNextStartedActivity();
		assertEquals(LoanApplyActivity.class.getName(), started(next));
		LoanApplyActivity apply = Robolectric.buildActivity(LoanApplyActivity.class, next).setup().get();
		assertEquals("装修贷", text(apply, R.id.tvw_finance_apply_title));
		type(apply, R.id.edt_loanapply_name, "王五");
		type(apply, R.id.edt_loanapply_phone, "13800000101");
		type(apply, R.id.edt_loanapply_identitycard, "44010619800101001X");
		type(apply, R.id.edt_loanapply_amount, "3000");
		apply.findViewById(R.id.butt_loan_apply).performClick();
		// 3000 is refused as out of range.
		assertEquals("贷款额度只能大于最小额度，或者小于最大额度", ShadowToast.getTextOfLatestToast());
		type(apply, R.id.edt_loanapply_amount, "80000.5");
		// Resetting means the toast checked next must come from this click; 80000.5 is refused,
		// while 80000 below is accepted.
		ShadowToast.reset();
		apply.findViewById(R.id.butt_loan_apply).performClick();
		assertEquals("贷款额度只能大于最小额度，或者小于最大额度", ShadowToast.getTextOfLatestToast());
		type(apply, R.id.edt_loanapply_amount, "80000");
		apply.findViewById(R.id.butt_loan_apply).performClick();
		// A successful application returns to MainActivity.
		assertEquals(MainActivity.class.getName(), started(waitForStarted(apply)));
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		// The server's finance lists are read under its lock.
		synchronized (server) {
			Map<String, String> loan = server.finance.loans.get(0);
			assertEquals("2", loan.get("financeItemId"));
			assertEquals("80000", loan.get("applyAmount"));
			assertEquals("13800000101", loan.get("user"));
		}
		// The identity card number and name typed above must not appear in any request URL.
		assertNotInUrls("44010619800101001X", "王五");
	}

	@Test
	public void financeListsWithoutNetworkStopLoading() throws Exception {
		// This is set before any screen loads, and no one is logged in, so every request fails.
		System.setProperty("ehome.server", "http://127.0.0.1:1");
		FinanceListActivity list = Robolectric.buildActivity(FinanceListActivity.class,
				new Intent().putExtra("financeId", "2")).setup().get();
		// The list head going GONE is the sign that loading stopped after the failure.
		waitFor(() -> list.findViewById(R.id.linlayout_financelist_head).getVisibility() == View.GONE);
		assertEquals("网络连接异常", ShadowToast.getTextOfLatestToast());
		// The wallet tab's service list must also hide its loading head when the network is down.
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(R.id.tvw_main_tab_wallet).performClick();
		waitFor(() -> main.findViewById(R.id.linlayout_financeServicelist_head) != null
				&& main.findViewById(R.id.linlayout_financeServicelist_head).getVisibility() == View.GONE);
	}

	@Test
	public void propertyInsuranceOpensInsurancePageAndApplies() throws Exception {
		logIn("13800000103", "secret3");
		ExpandableListView services = wallet();
		// Flat position 1 is property insurance, under the insurance group at 0.
		services.performItemClick(null, 1, 0);
		Intent next = shadowOf((Activity) services.getContext()).getNextStartedActivity();
		assertEquals(InsuranceActivity.class.getName(), started(next));
		InsuranceActivity page = Robolectric.buildActivity(InsuranceActivity.class, next).setup().get();
		page.findViewById(R.id.butt_insurance_apply).performClick();
		InsuranceApplyActivity apply = Robolectric.buildActivity(InsuranceApplyActivity.class,
				shadowOf(page).getNextStartedActivity()).setup().get();
		type(apply, R.id.edt_applyinsurance_name, "孙七");
		// A seven-digit phone number is refused locally, before any request.
		type(apply, R.id.edt_applyinsurance_phone, "1380000");
		apply.findViewById(R.id.butt_applyinsurance).performClick();
		assertEquals("电话号码不正确", ShadowToast.getTextOfLatestToast());
		type(apply, R.id.edt_applyinsurance_phone, "13800000103");
		apply.findViewById(R.id.butt_applyinsurance).performClick();
		assertEquals(MainActivity.class.getName(), started(waitForStarted(apply)));
		synchronized (server) {
			// Exactly one application is stored, so the refused attempt sent nothing.
			assertEquals(1, server.finance.insurances.size());
			assertEquals("孙七", server.finance.insurances.get(0).get("userName"));
			assertEquals("13800000103", server.finance.insurances.get(0).get("user"));
		}
		assertNotInUrls("孙七", "13800000103");
	}

	@Test
	public void orderGasToNewAddressThenSeeIt() throws Exception {
		logIn("13800000102", "secret2");
		LiveServiceListActivity services = Robolectric.setupActivity(LiveServiceListActivity.class);
		ListView serviceList = (ListView) services.findViewById(R.id.listview_service);
		// At least two rows are needed because row 1 is the one used.
		waitFor(() -> serviceList.getAdapter() != null && serviceList.getAdapter().getCount() > 1);
		// The buy button inside the row is clicked, not the row itself.
		serviceList.getAdapter().getView(1, null, serviceList).findViewById(R.id.butt_item_live_buy).performClick();
		// The buy button starts its screen through the application, so the intent is read from the
		// application's shadow.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(TakeOrderActivity.class.getName(), started(next));
		TakeOrderActivity take = Robolectric.buildActivity(TakeOrderActivity.class, next).setup().get();
		waitFor(() -> "液化石油气 中瓶".equals(text(take, R.id.tvw_takeorder_name)));
		take.findViewById(R.id.butt_orderconfig).performClick();
		// Confirming without a delivery address only shows a toast.
		assertEquals("请先选择收货地址", ShadowToast.getTextOfLatestToast());
		take.findViewById(R.id.rellayout_select_address).performClick();
		AddressListActivity addresses = Robolectric.buildActivity(AddressListActivity.class,
				shadowOf(take).getNextStartedActivity()).setup().get();
		addresses.findViewById(R.id.butt_addresslist_add).performClick();
		AddAddressActivity add = Robolectric.buildActivity(AddAddressActivity.class,
				shadowOf(addresses).getNextStartedActivity()).setup().get();
		// The spinners are chosen in order, province, city and district, because each choice fills
		// the next spinner.
		select(add, R.id.spin_province, "广东省");
		select(add, R.id.spin_city, "深圳市");
		select(add, R.id.spin_district, "南山区");
		type(add, R.id.edt_addaddress_name, "赵六");
		type(add, R.id.edt_addaddress_phone, "13800000102");
		type(add, R.id.edt_addaddress_addressdetail, "科技园一路1号");
		add.findViewById(R.id.butt_addaddress).performClick();
		// Saving an address returns to AddressListActivity, which is built again from the intent
		// AddAddressActivity started.
		addresses = Robolectric.buildActivity(AddressListActivity.class, waitForStarted(add)).setup().get();
		assertNotInUrls("赵六", "13800000102", "科技园一路1号");
		// Row 0 is the address just added.
		clickRow((ListView) addresses.findViewById(R.id.listview_address), 0);
		next = shadowOf(addresses).getNextStartedActivity();
		assertEquals(TakeOrderActivity.class.getName(), started(next));
		TakeOrderActivity take2 = Robolectric.buildActivity(TakeOrderActivity.class, next).setup().get();
		// The district is shown from the chosen address as soon as the screen is set up, with no
		// wait.
		assertEquals("南山区", text(take2, R.id.tvw_takeorder_distick));
		waitFor(() -> "液化石油气 中瓶".equals(text(take2, R.id.tvw_takeorder_name)));
		take2.findViewById(R.id.butt_orderconfig).performClick();
		next = waitForStarted(take2);
		assertEquals(OrderConfigActivity.class.getName(), started(next));
		OrderConfigActivity config = Robolectric.buildActivity(OrderConfigActivity.class, next).setup().get();
		// The pay amount appears only once the order reply arrives, so the test waits for it
		// before reading the other fields.
		waitFor(() -> "106.0".equals(text(config, R.id.tvw_orderinfo_payamount)));
		assertEquals("液化石油气 中瓶", text(config, R.id.tvw_orderinfo_proname));
		assertEquals("赵六", text(config, R.id.tvw_orderinfo_receiver));
		// The order number is kept to match it against the order details later.
		String orderNo = text(config, R.id.tvw_orderinfo_orderid);
		// my orders: the new order, its details
		OrderListActivity orders = Robolectric.setupActivity(OrderListActivity.class);
		PullToRefreshListView pull = (PullToRefreshListView) orders.findViewById(R.id.pull_refresh_orderlist);
		// Position 0 of the refreshable view is not an order, so row 1 is the newest order.
		clickRow(pull.getRefreshableView(), 1);
		OrderInfoActivity info = Robolectric.buildActivity(OrderInfoActivity.class,
				shadowOf(orders).getNextStartedActivity()).setup().get();
		assertEquals(orderNo, text(info, R.id.tvw_orderinfo_orderid));
		assertEquals("科技园一路1号", text(info, R.id.tvw_orderinfo_address));
	}

	@Test
	public void refusedOrderAndAddressShowTheServerMessage() throws Exception {
		// no session: the server answers "-1" with its message
		PreferencesUtils.putString(RuntimeEnvironment.getApplication(), "preshare_service", "99");
		ReceivingAddressVo address = new ReceivingAddressVo();
		address.setId(1);
		// The address carries only an id, so the test does not depend on any stored address.
		TakeOrderActivity take = Robolectric.buildActivity(TakeOrderActivity.class,
				new Intent().putExtra("selected-address", address)).setup().get();
		waitFor(() -> "服务不存在".equals(ShadowToast.getTextOfLatestToast()));
		take.findViewById(R.id.butt_orderconfig).performClick();
		waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
		// A refused order opens no next screen.
		assertNull(shadowOf(take).getNextStartedActivity());
		AddAddressActivity add = Robolectric.setupActivity(AddAddressActivity.class);
		type(add, R.id.edt_addaddress_name, "赵六");
		type(add, R.id.edt_addaddress_phone, "13800000102");
		type(add, R.id.edt_addaddress_addressdetail, "科技园一路1号");
		// The reset makes the awaited toast come from the address save, not from the earlier
		// refusal.
		ShadowToast.reset();
		add.findViewById(R.id.butt_addaddress).performClick();
		waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** AddAddressActivity: a province whose cities were never fetched asks the server for them. */
	@Test
	public void addressForUncachedProvinceFetchesItsCities() throws Exception {
		logIn("13800000104", "secret4");
		// The first visit fills the local provinces table and fetches Guangdong's cities, but not
		// Zhejiang's.
		AddAddressActivity first = Robolectric.setupActivity(AddAddressActivity.class);
		select(first, R.id.spin_province, "广东省");
		select(first, R.id.spin_city, "广州市");
		first.finish();
		// provinces are now in the local table, Zhejiang's cities are not
		AddAddressActivity add = Robolectric.setupActivity(AddAddressActivity.class);
		select(add, R.id.spin_province, "浙江省");
		select(add, R.id.spin_city, "杭州市");
		select(add, R.id.spin_district, "滨江区");
		type(add, R.id.edt_addaddress_name, "周八");
		type(add, R.id.edt_addaddress_phone, "13800000104");
		type(add, R.id.edt_addaddress_addressdetail, "网商路1号");
		add.findViewById(R.id.butt_addaddress).performClick();
		AddressListActivity addresses = Robolectric.buildActivity(AddressListActivity.class, waitForStarted(add)).setup().get();
		ListView list = (ListView) addresses.findViewById(R.id.listview_address);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		View row = list.getAdapter().getView(0, null, list);
		// The row shows city, district and street detail joined by spaces.
		assertEquals("杭州市 滨江区 网商路1号", ((TextView) row.findViewById(R.id.tvw_item_address_detail)).getText().toString());
	}

	@Test
	public void orderListLoadsMorePages() throws Exception {
		logIn("13800000105", "secret5");
		// This address, created first in this test, is the addressId '1' used by the orders below.
		call("appaddress/create", "{userName:'吴九',telephone:'13800000105',province:'110000',city:'110100',district:'110105',address:'建国路1号'}");
		// Sixteen orders: the first uses service 3 and the rest service 1. At 15 a page, newest
		// first, the first order is alone on page 2.
		for (int i = 0; i < 16; i++) {
			call("apporder/save", "{serviceId:'" + (i == 0 ? 3 : 1) + "',purchaseQuantity:'1',addressId:'1'}");
		}
		OrderListActivity orders = Robolectric.setupActivity(OrderListActivity.class);
		PullToRefreshListView pull = (PullToRefreshListView) orders.findViewById(R.id.pull_refresh_orderlist);
		ListView list = pull.getRefreshableView();
		waitFor(() -> list.getAdapter() != null);
		// the network drops on a pull: the pull ends, and the next pull still brings page 2
		pullUpWithServerOutOfReach(pull);
		// 15 a page, newest first: page 2 holds the oldest order
		pullUp(pull);
		// 16 order rows plus 2 rows that are not orders.
		waitFor(() -> list.getAdapter().getCount() == 16 + 2);
		// With one non-order row ahead of them, position 16 is the sixteenth and oldest order.
		list.performItemClick(null, 16, 0);
		OrderInfoActivity info = Robolectric.buildActivity(OrderInfoActivity.class,
				shadowOf(orders).getNextStartedActivity()).setup().get();
		assertEquals("液化石油气 大瓶", text(info, R.id.tvw_orderinfo_proname));
		pullUp(pull);
		// A third page has nothing, which the app reports with a toast.
		waitFor(() -> "没有数据了".equals(ShadowToast.getTextOfLatestToast()));
		// the session has ended elsewhere: the server's answer ends the pull
		call("applogin/quit", "{}");
		pullUp(pull);
		// The refresh starts at once and must end only when the server's refusal arrives.
		assertTrue(pull.isRefreshing());
		waitFor(() -> !pull.isRefreshing());
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Waits, as a person does, until the spinner lists the region and no "请稍后" dialog shows (a reply still on its way
	 * would fill the lists again), then selects it. The spinner reports a choice once, at layout, as on a device.
	 */
	private void select(Activity activity, int id, final String name) throws Exception {
		// Robolectric uses real spinner selection from here on, so a choice is reported at layout
		// time.
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		final Spinner spinner = (Spinner) activity.findViewById(id);
		// -1 means the region is not listed yet.
		final int[] pos = { -1 };
		waitFor(() -> {
			SpinnerAdapter a = spinner.getAdapter();
			// A null adapter skips the loop, so the wait keeps going.
			for (int i = 0; a != null && i < a.getCount(); i++) {
				// If the name appears more than once, the last match wins.
				if (name.equals(((RegionVo) a.getItem(i)).getRegionName())) {
					pos[0] = i;
				}
			}
			// Any latest dialog that is still showing blocks the choice, because a reply may be on
			// its way.
			Dialog wait = ShadowDialog.getLatestDialog();
			return pos[0] >= 0 && (wait == null || !wait.isShowing());
		});
		spinner.setSelection(pos[0]);
		// The selection is reported only after layout, which the looper idling in waitFor runs.
		waitFor(() -> spinner.getSelectedItemPosition() == pos[0]);
	}

	@Test
	public void creditInquiryShowsRecordsAndDetails() throws Exception {
		// No login is needed for a credit inquiry.
		CreditInquiryActivity inquiry = Robolectric.setupActivity(CreditInquiryActivity.class);
		type(inquiry, R.id.edt_insurance_idcard, "440106198001010011");
		type(inquiry, R.id.edt_insurance_name, "张三");
		inquiry.findViewById(R.id.butt_insurance).performClick();
		Intent next = shadowOf(inquiry).getNextStartedActivity();
		assertEquals(CreditListActivity.class.getName(), started(next));
		CreditListActivity list = Robolectric.buildActivity(CreditListActivity.class, next).setup().get();
		ListView records = (ListView) list.findViewById(R.id.ls_credit);
		waitFor(() -> records.getAdapter() != null);
		// The server holds exactly two records for this card.
		assertEquals(2, records.getAdapter().getCount());
		View row = records.getAdapter().getView(1, null, records);
		// The position column shows row index 1 as "2", counting from one.
		assertEquals("2", ((TextView) row.findViewById(R.id.tvw_item_credit_position)).getText().toString());
		assertEquals("(2015)穗中法执字第88号", ((TextView) row.findViewById(R.id.tvw_item_credit_case_no)).getText().toString());
		clickRow(records, 1);
		// Clicking a record opens a dialog whose court field fills in only after its detail reply
		// arrives.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		TextView court = (TextView) dialog.findViewById(R.id.tvw_credit_dialog_court);
		waitFor(() -> "广州市中级人民法院".equals(court.getText().toString()));
		assertEquals("180000", ((TextView) dialog.findViewById(R.id.tvw_credit_dialog_standard)).getText().toString());
		// The card number and name must not appear in any request URL.
		assertNotInUrls("440106198001010011", "张三");
	}

	@Test
	public void creditInquiryNeedsCardAndShowsTipWhenNothingFound() throws Exception {
		CreditInquiryActivity inquiry = Robolectric.setupActivity(CreditInquiryActivity.class);
		// With an empty card number, the click only shows a toast and opens nothing.
		inquiry.findViewById(R.id.butt_insurance).performClick();
		assertEquals("身份照号不能为空", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(inquiry).getNextStartedActivity());
		// the card is on file, under another name
		type(inquiry, R.id.edt_insurance_idcard, "330106198505050022");
		type(inquiry, R.id.edt_insurance_name, "张三");
		inquiry.findViewById(R.id.butt_insurance).performClick();
		CreditListActivity list = Robolectric.buildActivity(CreditListActivity.class,
				shadowOf(inquiry).getNextStartedActivity()).setup().get();
		waitFor(() -> ((ListView) list.findViewById(R.id.ls_credit)).getAdapter() != null);
		// The tip shows because the inquiry returned no records.
		assertEquals(View.VISIBLE, list.findViewById(R.id.tvw_creditlist_tip).getVisibility());
	}
}
