/*
 * Lets the user view and change a building's water and electricity unit prices. On creation it
 * reads the building id from preferences and fetches the current prices to prefill both fields.
 * The save button checks that neither field is empty, then sends both texts to the server. Both
 * requests share one HttpUtils instance, the url field and mProgressDialog, and each callback
 * dismisses the dialog before parsing. A successful save opens BuildingInfoTransition with the
 * building id and closes this screen.
 */
package com.zallario.ehome.activity.room;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.zallario.ehome.R;
import com.zallario.ehome.activity.base.BaseActivity;
import com.zallario.ehome.app.SysApplication;
import com.zallario.ehome.config.NetworkTool;
import com.zallario.ehome.utils.PreferencesUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: SetWaterPowerUnitPrice
 * @Description: 设置水电单价
 */
public class SetWaterPowerUnitPrice extends BaseActivity {

	private static final String TAG = "SetWaterPowerUnitPrice";

	/**
	 * url is overwritten by each request method before use. The two price strings are set only by
	 * the save button, after both fields pass the empty check.
	 */
	private String url, buildingId, waterPriceStr, powerPriceStr;

	private HttpUtils http;

	private ActionBar actionbar;

	private EditText waterUnitPriceEdt, powerUnitPriceEdt;

	private Button saveButt;
	/**
	 * Holds whichever dialog was shown most recently, and dismissDialog acts on that one only.
	 */
	private ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_water_pwer_price_set);
		SysApplication.getInstance().addActivity(this);
		setActionBar();

		http = new HttpUtils();
		// Reads the id that SettingRoomNubActivity stores under the same key after a successful
		// create.
		buildingId = PreferencesUtils.getString(getApplicationContext(),
				"buildingID");

		waterUnitPriceEdt = (EditText) findViewById(R.id.edt_setwaterfee_fee);
		powerUnitPriceEdt = (EditText) findViewById(R.id.edt_setpowerfee_fee);

		saveButt = (Button) findViewById(R.id.butt_set_waterpower_price);
		saveButt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The checks run in order, so with both fields empty only the water-price message
				// appears. The text is sent as typed, with no numeric parsing.
				if (TextUtils.isEmpty(waterUnitPriceEdt.getText())) {
					Toast.makeText(getApplicationContext(), "水费单价不能为空", Toast.LENGTH_SHORT)
							.show();
				} else if (TextUtils.isEmpty(powerUnitPriceEdt.getText())) {
					Toast.makeText(getApplicationContext(), "电费单价不能为空", Toast.LENGTH_SHORT).show();
				}else {
					waterPriceStr = waterUnitPriceEdt.getText().toString();
					powerPriceStr = powerUnitPriceEdt.getText().toString();
					setWaterPowerUintPrice();
				}
			}
		});
		//请求水电单价接口
		requestWaterPowerPrice();
	}

	private void setActionBar() {
		actionbar = getSupportActionBar();
		View actionbarLayout = LayoutInflater.from(this).inflate(
				R.layout.actionbar_wihtback, null);
		TextView title = (TextView) actionbarLayout
				.findViewById(R.id.tvw_title);
		title.setText("设置水电费");
		LinearLayout bakeLayout = (LinearLayout) actionbarLayout
				.findViewById(R.id.layout_back);
		bakeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike SetFeeGuideActvity, back here simply closes the screen and returns to
				// whatever started it.
				finish();
			}
		});
		actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionbar.setCustomView(actionbarLayout);
	}
	
	
	private void requestWaterPowerPrice() {
		url = "https://server.example/ehome/appbuilding/wpDetail.shtml";
		RequestParams params = new RequestParams();

		// The server takes format=json plus one jsonParam query parameter holding a JSON object as
		// text. putOpt skips a null value, so a missing id is left out rather than sent as null.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.putOpt("buildingId", buildingId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.addQueryStringParameter("format", "json");
		params.addQueryStringParameter("jsonParam", jsonObject.toString());
		// 1000 * 2 is 2000 ms, so an identical GET repeated within two seconds may be answered
		// from the cache.
		http.configCurrentHttpCacheExpiry(1000 * 2); // 设置缓存过期时间
		http.configCookieStore(NetworkTool.cookieStore); // 设置cookie
		http.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				mProgressDialog = ProgressDialog.show(SetWaterPowerUnitPrice.this, "请稍后","正在请求数据");
				LogUtils.i("------------水电费单价 url---" + getRequestUrl());
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.i("------------水电费单价 ---" + responseInfo.result);
				// Closed before parsing, so it goes away even when the body is not valid JSON.
				dismissDialog();
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					String scode = json.getString("scode");
					String msg = json.getString("smsg");
					// scode "-1" shows the server's smsg, "0" fills the fields, and any other code
					// changes nothing. A missing scode or smsg throws, and the exception is only
					// printed.
					if (scode.equals("-1")) {
						Toast.makeText(getApplicationContext(), msg,Toast.LENGTH_LONG).show();
					} else if (scode.equals("0")) { // 请求成功
						JSONObject dataJson = json.getJSONObject("data");
						Double waterPrice = dataJson.getDouble("waterRate");
						Double powerPrice = dataJson.getDouble("powerRate");
						// A Double becomes its Java string form, so a rate of 3 shows as "3.0" and
						// 0.55 as "0.55".
						waterUnitPriceEdt.setText(""+waterPrice); 
						powerUnitPriceEdt.setText(""+powerPrice);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				System.out.println("failure...." + msg);
				dismissDialog();
			}
		});
	}

	
	private void setWaterPowerUintPrice() {
		url = "https://server.example/ehome/appbuilding/wpInit.shtml";
		RequestParams params = new RequestParams();

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.putOpt("buildingId", buildingId);
			jsonObject.putOpt("waterPrice", waterPriceStr);
			jsonObject.putOpt("powerPrice", powerPriceStr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.addQueryStringParameter("format", "json");
		params.addQueryStringParameter("jsonParam", jsonObject.toString());
		http.configCurrentHttpCacheExpiry(1000 * 2); // 设置缓存过期时间
		http.configCookieStore(NetworkTool.cookieStore); // 设置cookie
		http.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				// If the activity is finishing, no dialog is created and mProgressDialog keeps its
				// earlier value, which dismissDialog then checks.
				if (!isFinishing()) {
					mProgressDialog = ProgressDialog.show(SetWaterPowerUnitPrice.this, "请稍后","正在保存数据");
				}
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dismissDialog();
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					String scode = json.getString("scode");
					String msg = json.getString("smsg");
					if (scode.equals("-1")) {
						Toast.makeText(getApplicationContext(), msg,
								Toast.LENGTH_LONG).show();
					} else if (scode.equals("0")) { // 请求成功
						// The returned object is unused, but the call throws when "data" is
						// missing or not an object, and that skips the navigation below.
						json.getJSONObject("data");
						jumToTansition();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				System.out.println("failure...." + msg);
				dismissDialog();
			}
		});
	}
	
	private void jumToTansition() {
		Intent intent = new Intent(getApplicationContext(),BuildingInfoTransition.class);
		// With CLEAR_TOP, if BuildingInfoTransition is already in the task, everything above it is
		// closed before it is shown.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("buildingId",buildingId);
		startActivity(intent);
		finish();
	}
	
	private void dismissDialog(){
		// The null check covers a callback arriving when no dialog was ever created.
		if (mProgressDialog!=null&&mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}
}
