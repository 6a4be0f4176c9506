/*
 * Shows the order that was just placed. It reads the order id passed by TakeOrderActivity, fetches
 * the order detail from the server and fills nine text views. onCreate must run initView before
 * requestOrderInfo, because the response handler writes into those views. The response's data
 * object is mapped to OrderBo with Gson and handed to showOrder. A "-1" scode shows the server
 * message, and a network failure shows a generic toast.
 */
package com.zallario.ehome.activity.life;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zallario.ehome.R;
import com.zallario.ehome.activity.base.BaseActivity;
import com.zallario.ehome.app.SysApplication;
import com.zallario.ehome.config.NetworkTool;
import com.zallario.ehome.model.OrderBo;

import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下单成功后显示新订单，订单号由TakeOrderActivity传入
 */
public class OrderConfigActivity extends BaseActivity {

	private ActionBar actionbar;
	private TextView productNameText;
	private TextView discountText;
	private TextView payAmountText;
	private TextView orderIdText;
	private TextView orderTimeText;
	private TextView payAwayText;
	private TextView receiverText;
	private TextView phoneText;
	private TextView addressText;

	private HttpUtils http;
	private Gson gson;
	private String url;
	/**
	 * Null if the extra is missing; putOpt then leaves orderId out of the query.
	 */
	private String orderId;
	private ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service_oderinfo);
		SysApplication.getInstance().addActivity(this);
		setActionBar();
		orderId = getIntent().getStringExtra(TakeOrderActivity.INTENT_ORDERID_FLAG);
		http = new HttpUtils();
		gson = new Gson();
		initView();
		// Called last so that every view field is already assigned before the async callback can
		// reach showOrder.
		requestOrderInfo();
	}

	private void initView() {
		productNameText = (TextView) findViewById(R.id.tvw_orderinfo_proname);
		discountText = (TextView) findViewById(R.id.tvw_orderinfo_discount);
		payAmountText = (TextView) findViewById(R.id.tvw_orderinfo_payamount);
		orderIdText = (TextView) findViewById(R.id.tvw_orderinfo_orderid);
		orderTimeText = (TextView) findViewById(R.id.tvw_orderinfo_time);
		payAwayText = (TextView) findViewById(R.id.tvw_orderinfo_payway);
		receiverText = (TextView) findViewById(R.id.tvw_orderinfo_receiver);
		phoneText = (TextView) findViewById(R.id.tvw_orderinfo_phone);
		addressText = (TextView) findViewById(R.id.tvw_orderinfo_address);
	}

	private void setActionBar() {
		actionbar = getSupportActionBar();
		View actionbarLayout = LayoutInflater.from(this).inflate(R.layout.actionbar_takeorder, null);
		TextView titleText = (TextView) actionbarLayout.findViewById(R.id.tvw_takeorder);
		titleText.setText("订单确认");
		LinearLayout bakeLayout = (LinearLayout) actionbarLayout.findViewById(R.id.layout_back);
		bakeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionbar.setCustomView(actionbarLayout);
	}

	/**
	 * 与OrderInfoActivity的显示方式相同
	 */
	private void showOrder(OrderBo order) {
		// Appending "" turns each value into a string for setText; for example, a numeric amount
		// of 12.5 shows as "12.5".
		productNameText.setText(order.getOrderVo().getServiceName());
		discountText.setText(order.getOrderVo().getFavourableAmount() + "");
		payAmountText.setText(order.getOrderVo().getPayAmount() + "");
		orderIdText.setText(order.getOrderVo().getOrderNo() + "");
		payAwayText.setText(order.getOrderVo().getChannelPayName() + "");
		// The time row is filled only when a create date exists. It is formatted as month-day plus
		// 24-hour hour:minute, with no year.
		if (order.getOrderVo().getCreateDate() != null)
			orderTimeText.setText(new SimpleDateFormat("MM-dd HH:mm").format(order.getOrderVo().getCreateDate()));
		// Without an address object, the receiver, phone and address rows keep their layout
		// defaults.
		if (order.getReceivingAddressVo() != null) {
			receiverText.setText(order.getReceivingAddressVo().getUserName() + "");
			phoneText.setText(order.getReceivingAddressVo().getTelephone() + "");
			addressText.setText(order.getReceivingAddressVo().getReceivingAddress() + "");
		}
	}

	/**
	 * 加载订单详情
	 */
	private void requestOrderInfo() {
		url = "https://orders.example/app/apporder/detail.shtml";
		RequestParams params = new RequestParams();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.putOpt("orderId", orderId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.addQueryStringParameter("format", "json");
		// Unlike the password screen's POST body, the JSON here is sent as a query parameter of a
		// GET.
		params.addQueryStringParameter("jsonParam", jsonObject.toString());
		// Cached responses for this GET are reused for at most 2000 ms.
		http.configCurrentHttpCacheExpiry(2000);
		// Uses the app-wide cookie store, so this request carries the cookies kept by earlier
		// requests that use the same store.
		http.configCookieStore(NetworkTool.cookieStore);
		http.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				mProgressDialog = ProgressDialog.show(OrderConfigActivity.this, "请稍后", "正在加载");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dismissDialog();
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					String scode = json.getString("scode");
					String smsg = json.getString("smsg");
					if (scode.equals("-1")) {
						Toast.makeText(getApplicationContext(), smsg, Toast.LENGTH_SHORT).show();
					} else if (scode.equals("0")) {
						JSONObject data = json.getJSONObject("data");
						// Gson maps the data object's keys onto OrderBo fields. Unknown keys are
						// ignored, and fields with no matching key keep their defaults.
						showOrder(gson.fromJson(data.toString(), OrderBo.class));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				dismissDialog();
				Toast.makeText(getApplicationContext(), "网络连接异常", Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void dismissDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}
}
