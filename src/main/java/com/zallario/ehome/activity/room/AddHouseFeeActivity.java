/*
 * Saves a single fee item for one room: it creates a new item, or updates the one passed in under
 * "fee". The room id, the room code and the optional fee arrive as intent extras. The room code
 * becomes the title, and a fee that was passed in pre-fills both boxes. On save both boxes must be
 * non-empty; then one fee map is wrapped in a list and sent, and success reopens the fee list for
 * that room.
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
import com.zallario.ehome.model.FeeModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加或修改房间的收费项（有"fee"时为修改）
 */
public class AddHouseFeeActivity extends BaseActivity {
	private ActionBar actionbar;
	private ProgressDialog mProgressDialog;
	private Gson gson;
	private HttpUtils http;
	private EditText feeNameEdt, feeEdt;
	private Button saveButt;
	private String url;
	/**
	 * -1 when the "houseId" extra is missing, and it is sent to the server unchanged in that case.
	 */
	private int houseId;
	private String houseCode;
	private FeeModel fee;// 修改的收费项，添加时为null

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_add_house_fee);
		// initVar must run before setActionBar, which reads houseCode for the title; in the other
		// order the title would be null.
		initVar();
		setActionBar();
		initView();
	}

	private void initVar() {
		http = new HttpUtils();
		gson = new Gson();
		houseId = getIntent().getIntExtra("houseId", -1);
		houseCode = getIntent().getStringExtra("houseCode");
		fee = (FeeModel) getIntent().getSerializableExtra("fee");
	}

	private void initView() {
		feeNameEdt = (EditText) findViewById(R.id.edt_house_fee_name);
		feeEdt = (EditText) findViewById(R.id.edt_house_fee_amount);
		saveButt = (Button) findViewById(R.id.butt_house_fee_save);
		if (fee != null) {
			feeNameEdt.setText(fee.getCustomName());
			// Appending "" turns a numeric amount into its text form, so 30.0 would show as
			// "30.0".
			feeEdt.setText(fee.getCustomAmount() + "");
		}
		saveButt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// TextUtils.isEmpty does not trim, so a name made only of spaces passes this
				// check.
				if (TextUtils.isEmpty(feeNameEdt.getText().toString())) {
					Toast.makeText(getApplicationContext(), "请输入名称", Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(feeEdt.getText().toString())) {
					Toast.makeText(getApplicationContext(), "请输入费用", Toast.LENGTH_SHORT).show();
				} else {
					setFee();
				}
			}
		});
	}

	private void setActionBar() {
		actionbar = getSupportActionBar();
		View actionbarLayout = LayoutInflater.from(this).inflate(R.layout.actionbar_wihtback, null);
		TextView title = (TextView) actionbarLayout.findViewById(R.id.tvw_title);
		title.setText(houseCode);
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
	 * 提交房间的收费项，修改时带上收费项id
	 */
	private void setFee() {
		url = "https://service.example/appcustomcost/setting.shtml";
		// A list is built even for a single item, so the payload always has the form
		// [{"customName":…,"customAmount":…}], plus "id" when editing.
		List<Map<String, String>> feeList = new ArrayList<Map<String, String>>();
		Map<String, String> feeMap = new HashMap<String, String>();
		if (fee != null) {
			// The id key is present only when an existing fee was passed in; that is the only
			// difference between an edit payload and an add payload.
			feeMap.put("id", fee.getId() + "");
		}
		feeMap.put("customName", feeNameEdt.getText().toString());
		feeMap.put("customAmount", feeEdt.getText().toString());
		feeList.add(feeMap);

		RequestParams params = new RequestParams();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.putOpt("houseId", houseId);
			// Gson turns the list into text, so customCost is a JSON string inside jsonParam, not
			// a nested array.
			jsonObject.putOpt("customCost", gson.toJson(feeList));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.addQueryStringParameter("format", "json");
		params.addQueryStringParameter("jsonParam", jsonObject.toString());
		http.configCurrentHttpCacheExpiry(2000);
		http.configCookieStore(NetworkTool.cookieStore);
		http.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				mProgressDialog = ProgressDialog.show(AddHouseFeeActivity.this, "请稍后", "正在提交数据");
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
						jumpToHouseFeeList();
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
	 * 回到收费项列表并刷新
	 */
	private void jumpToHouseFeeList() {
		Intent intent = new Intent(getApplicationContext(), HouseFeeListActivity.class);
		// With CLEAR_TOP, an existing HouseFeeListActivity in the task is reached by finishing
		// whatever sits above it. The extras let the list reopen for the same room.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("houseId", houseId);
		intent.putExtra("houseCode", houseCode);
		startActivity(intent);
		finish();
	}
}
