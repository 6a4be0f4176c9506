/*
 * Shows the renter name, phone number and bill text carried by a RentBillModel passed in the
 * launching intent, and lets the user send that bill as a text message. initVar reads the model
 * into fields, and initView puts them on screen and wires the send button. The button hands the
 * number and text to the device's own SMS composer. sendMsg instead submits the number and bill
 * text to the server; when the server answers with code "0", it clears other activities and
 * returns to MainActivity.
 */
package com.zallario.ehome.activity.room;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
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
import com.zallario.ehome.activity.MainActivity;
import com.zallario.ehome.activity.base.BaseActivity;
import com.zallario.ehome.app.SysApplication;
import com.zallario.ehome.config.NetworkTool;
import com.zallario.ehome.model.RentBillModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送账单短信
 */
public class SendMessageActivity extends BaseActivity {
	private ActionBar actionbar;
	private ProgressDialog mProgressDialog;
	private Gson gson;
	private HttpUtils http;
	private TextView nameText;
	private TextView phoneText;
	private TextView contentText;
	private Button sendButt;
	private RentBillModel rentBill;
	private String url;
	private String phone;
	private String msgContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_room_bill_sendmessage);
		setActionBar();
		initVar();
		initView();
	}

	/**
	 * Expects the launching intent to carry a serializable "rentBill" extra. phone and msgContent
	 * are cached here because initView and the click handler read them, so this must run before
	 * initView.
	 */
	private void initVar() {
		rentBill = (RentBillModel) getIntent().getSerializableExtra("rentBill");
		http = new HttpUtils();
		phone = rentBill.getRenterPhone();
		msgContent = rentBill.getBillContent();
	}

	private void initView() {
		nameText = (TextView) findViewById(R.id.tvw_sendmessage_name);
		phoneText = (TextView) findViewById(R.id.tvw_sendmessage_phone);
		contentText = (TextView) findViewById(R.id.text_sendmessage_content);
		sendButt = (Button) findViewById(R.id.butt_send);
		// Each field is set only when its value is non-null; otherwise the TextView keeps whatever
		// text the layout gives it.
		if (rentBill.getRenterName() != null) {
			nameText.setText(rentBill.getRenterName());
		}
		if (rentBill.getRenterPhone() != null) {
			phoneText.setText(phone);
		}
		if (msgContent != null) {
			contentText.setText(msgContent);
		}
		sendButt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Without a renter phone there is no address for the message, so the user is told
				// to complete the rental first and no intent is started.
				if (phone == null) {
					Toast.makeText(getApplicationContext(), "没有租客电话，无法发送短信,请先办理出租", Toast.LENGTH_SHORT)
							.show();
				} else {
					// An ACTION_SENDTO intent with an "smsto:" URI is routed to an SMS app, which
					// opens with this number as the recipient.
					Uri uri = Uri.parse("smsto:" + phone);
					Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
					if (msgContent != null) {
						// "sms_body" is the extra key SMS apps read to prefill the message text.
						// It is left out when there is no bill content, so the composer opens
						// empty.
						intent.putExtra("sms_body", msgContent);
					}
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * Replaces the action bar with a custom layout that has a fixed title. Its back area simply
	 * finishes this activity.
	 */
	private void setActionBar() {
		actionbar = getSupportActionBar();
		View actionbarLayout = LayoutInflater.from(this).inflate(
				R.layout.actionbar_wihtback, null);
		TextView titleTvw = (TextView) actionbarLayout
				.findViewById(R.id.tvw_title);
		// 标题
		titleTvw.setText("发送短信");
		LinearLayout bakeLayout = (LinearLayout) actionbarLayout
				.findViewById(R.id.layout_back);
		// 点击返回键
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
	 * Sends mobile and billContent as one JSON string in the "jsonParam" query parameter of a GET
	 * request, alongside format=json.
	 */
	private void sendMsg() {
		url = "https://server.example/app/appfee/sendBill.shtml";
		RequestParams params = new RequestParams();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.putOpt("mobile", phone);
			jsonObject.putOpt("billContent", msgContent);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.addQueryStringParameter("format", "json");
		params.addQueryStringParameter("jsonParam", jsonObject.toString());
		// Response caching is limited to 2 * 1000 = 2000 ms. The shared NetworkTool cookie store
		// sends the app's session cookies with the request.
		http.configCurrentHttpCacheExpiry(2 * 1000);
		http.configCookieStore(NetworkTool.cookieStore);
		http.send(HttpRequest.HttpMethod.GET, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						mProgressDialog = ProgressDialog.show(
								SendMessageActivity.this, "请稍后", "正在发送");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dismissDialog();
						System.out.println("-------------成功---"
								+ responseInfo.result);
						try {
							JSONObject json = new JSONObject(responseInfo.result);
							String scode = json.getString("scode");
							String msg = json.getString("smsg");
							// Code "-1" is ignored here. Only "0" counts as success. A missing
							// "scode" or "smsg" key throws JSONException, which is only printed.
							if (scode.equals("-1")) {
							} else if (scode.equals("0")) {
								Toast.makeText(getApplicationContext(),
										"发送成功", Toast.LENGTH_SHORT).show();
								// Clears the other tracked activities before starting MainActivity
								// and finishing this one, so the user lands on the main screen.
								SysApplication.getInstance().finishOther();
								Intent intent = new Intent(getApplicationContext(),
										MainActivity.class);
								startActivity(intent);
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						dismissDialog();
						Toast.makeText(getApplicationContext(), "网络连接异常",
								Toast.LENGTH_SHORT).show();
					}
				});

	}

	/**
	 * Both checks are needed because the callbacks may run before the dialog was created or after
	 * it was closed.
	 */
	private void dismissDialog() {
		if (mProgressDialog != null) {
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
		}
	}
}
