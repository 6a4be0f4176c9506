/*
 * Last screen of adding a building. It collects up to five extra fee items in a local list. On
 * save, it first sends the water and electricity unit prices from the previous screen, and only if
 * that succeeds does it send the fee items. The two requests are chained inside the success
 * callback, so fees are never sent before the prices are stored. When the chain ends, finishOther
 * runs and the building list opens. The building id comes from shared preferences rather than the
 * intent, so an earlier step must have stored it.
 */
package com.zallario.ehome.activity.room;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.zallario.ehome.adapter.CustomerFeeAdapter;
import com.zallario.ehome.app.SysApplication;
import com.zallario.ehome.config.NetworkTool;
import com.zallario.ehome.model.CustomerFee;
import com.zallario.ehome.utils.PreferencesUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 建楼最后一步：添加楼房的其他收费项，保存水电单价和收费项
 */
public class AddBuildingCustomerFee extends BaseActivity {
	private ActionBar actionbar;
	private ProgressDialog mProgressDialog;
	private Gson gson;
	private HttpUtils http;
	private ListView customerListView;
	private CustomerFeeAdapter customerFeeAdapter;
	/**
	 * Backs the adapter directly: items added here appear after notifyDataSetChanged, and setFee
	 * serializes the whole list.
	 */
	private List<CustomerFee> customerFeeList;
	private Button saveButt;
	private String url;
	private String buildingID;// 楼栋id
	/**
	 * Strings exactly as passed from the previous screen; they are sent as they are, without
	 * parsing.
	 */
	private String waterPrice, powerPrice;// 上一步的水电单价

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_add_building_customer_fee);
		setActionBar();
		initVar();
		initView();
	}

	private void initVar() {
		http = new HttpUtils();
		gson = new Gson();
		// Read from preferences under "buildingID". If it was never written it is null, and putOpt
		// then drops buildingId from both requests.
		buildingID = PreferencesUtils.getString(getApplicationContext(), "buildingID");
		waterPrice = getIntent().getStringExtra(AddWaterAndElectricityFee.INTENT_WATER_UNIT_PRICE);
		powerPrice = getIntent().getStringExtra(AddWaterAndElectricityFee.INTENT_POWER_UNIT_PRICE);
		customerFeeList = new ArrayList<CustomerFee>();
	}

	private void initView() {
		customerListView = (ListView) findViewById(R.id.lv_building_customer_fee);
		saveButt = (Button) findViewById(R.id.butt_building_customer_fee_save);

		View footView = getLayoutInflater().inflate(R.layout.view_foot_set_fee, null);
		Button setFeeButt = (Button) footView.findViewById(R.id.butt_setfee);
		setFeeButt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The list grows by only one item per confirmed dialog and is checked before the
				// dialog opens, so it tops out at exactly five.
				if (customerFeeList.size() == 5) {
					Toast.makeText(getApplicationContext(), "只能添加5项", Toast.LENGTH_SHORT).show();
				} else {
					showSetFeeDialog();
				}
			}
		});
		// The footer is added before setAdapter, which ListView on older platform versions
		// requires. It scrolls as the last row, below the fee items.
		customerListView.addFooterView(footView);
		customerFeeAdapter = new CustomerFeeAdapter(customerFeeList, this);
		customerListView.setAdapter(customerFeeAdapter);

		saveButt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setWaterPowerUintPrice();
			}
		});
	}

	private void setActionBar() {
		actionbar = getSupportActionBar();
		View actionbarLayout = LayoutInflater.from(this).inflate(R.layout.actionbar_wihtback, null);
		TextView title = (TextView) actionbarLayout.findViewById(R.id.tvw_title);
		title.setText("设置收费项");
		LinearLayout bakeLayout = (LinearLayout) actionbarLayout.findViewById(R.id.layout_back);
		bakeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionbar.setCustomView(actionbarLayout);
	}

	/**
	 * 添加收费项的对话框，只加到本地列表，点"完成"时一起提交
	 */
	private void showSetFeeDialog() {
		View layout = getLayoutInflater().inflate(R.layout.view_dialog_set_fee, null);
		final EditText feeNameEdt = (EditText) layout.findViewById(R.id.edt_dialog_setfee_name);
		final EditText feeEdt = (EditText) layout.findViewById(R.id.edt_dialog_setfee_fee);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(layout);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The builder's button closes the dialog after this handler returns, whatever the
				// outcome. On a failed check the toast appears, the typed values are gone, and the
				// user must open the dialog again.
				if (TextUtils.isEmpty(feeNameEdt.getText().toString())) {
					Toast.makeText(AddBuildingCustomerFee.this, "请输入名称", Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(feeEdt.getText().toString())) {
					Toast.makeText(AddBuildingCustomerFee.this, "请输入费用", Toast.LENGTH_SHORT).show();
				} else {
					CustomerFee fee = new CustomerFee();
					fee.setCustomName(feeNameEdt.getText().toString());
					// The amount stays the typed string; nothing here checks that it is a number.
					fee.setCustomAmount(feeEdt.getText().toString());
					customerFeeList.add(fee);
					customerFeeAdapter.notifyDataSetChanged();
				}
			}
		});
		builder.setNegativeButton("取消", null);
		builder.create().show();
	}

	/**
	 * 保存水电单价，成功后保存收费项
	 */
	private void setWaterPowerUintPrice() {
		url = "https://server.example/ehome/appbuilding/wpInit.shtml";
		RequestParams params = new RequestParams();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.putOpt("buildingId", buildingID);
			jsonObject.putOpt("waterPrice", waterPrice);
			jsonObject.putOpt("powerPrice", powerPrice);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.addQueryStringParameter("format", "json");
		params.addQueryStringParameter("jsonParam", jsonObject.toString());
		http.configCurrentHttpCacheExpiry(2 * 1000);
		http.configCookieStore(NetworkTool.cookieStore);
		http.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				mProgressDialog = ProgressDialog.show(AddBuildingCustomerFee.this, "请稍后", "正在保存数据");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dismissDialog();
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					String scode = json.getString("scode");
					String msg = json.getString("smsg");
					// On "-1" the chain stops and the server's message shows. Any code other than
					// "-1" or "0" does nothing beyond closing the dialog.
					if (scode.equals("-1")) {
						Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
					} else if (scode.equals("0")) {
						// The returned value is unused, but a missing or non-object data field
						// throws JSONException. That exception skips both the fee step and the
						// jump.
						json.getJSONObject("data");
						// 没有收费项时不用再提交
						if (customerFeeList.size() > 0) {
							setFee();
						} else {
							jumpToBuildingList();
						}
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

	/**
	 * 添加收费项
	 */
	private void setFee() {
		url = "https://server.example/app/appcustomcost/setting.shtml";
		RequestParams params = new RequestParams();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.putOpt("buildingId", buildingID);
			// customCost is a string holding the Gson array of the list, so the outer JSON
			// contains escaped JSON text rather than a nested array.
			jsonObject.putOpt("customCost", gson.toJson(customerFeeList));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.addQueryStringParameter("format", "json");
		params.addQueryStringParameter("jsonParam", jsonObject.toString());
		http.configCurrentHttpCacheExpiry(2 * 1000);
		http.configCookieStore(NetworkTool.cookieStore);
		http.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				// The price request's dialog was already dismissed in its success callback, so
				// mProgressDialog now tracks only this one.
				mProgressDialog = ProgressDialog.show(AddBuildingCustomerFee.this, "请稍后", "正在提交数据");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dismissDialog();
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					String scode = json.getString("scode");
					String msg = json.getString("smsg");
					if (scode.equals("-1")) {
						Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
					} else if (scode.equals("0")) {
						jumpToBuildingList();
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

	/**
	 * 建楼完成，回到楼房列表
	 */
	private void jumpToBuildingList() {
		// finishOther runs before the list starts, and this screen finishes itself after starting
		// the list, so it does not stay beneath it.
		SysApplication.getInstance().finishOther();
		Intent intent = new Intent(getApplicationContext(), BuildingListActivity.class);
		startActivity(intent);
		finish();
	}
}
