/*
 * Shows a summary of the building whose id is saved in preferences under "buildingID", and links
 * to screens that edit each part of it. onCreate builds the action bar, looks up the building's
 * name in the local DbUtils store to use as the title, binds the views, and then sends a single
 * GET request. The response callback fills the custom fee grid, the configuration grid, the
 * contact, the floor and room counts, and the water and power rates, and shows "not set" labels
 * where data is missing. A progress dialog is shown when the request starts and is dismissed on
 * success or failure. The base-info, fee and water/power rows pass buildingId to their editors.
 */
package com.zallario.ehome.activity.room;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zallario.ehome.R;
import com.zallario.ehome.activity.base.BaseActivity;
import com.zallario.ehome.app.SysApplication;
import com.zallario.ehome.config.NetworkTool;
import com.zallario.ehome.model.Building;
import com.zallario.ehome.model.FeeModel;
import com.zallario.ehome.model.HouseConfigureVo;
import com.zallario.ehome.utils.LogUtils;
import com.zallario.ehome.utils.PreferencesUtils;
import com.zallario.ehome.view.BuildingConfigGridView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BuildingInfoTransition extends BaseActivity {
	private static final String TAG = "BuildingInfoTransition";

	private ActionBar actionbar;

	// sharedPreferences存储材料
	private String buildingName, buildingId;

	private TextView nameText, waterPriceText, powerPriceText, floorsText,
			roomsText, barBuildingNameText, customerFeeNotSetText,
			waterFeeNotSetText, powerFeeNotSetText;

	private BuildingConfigGridView customerFeeGrid, configGrid;

	// 网络请求材料
	private HttpUtils http;
	private Gson gson;
	private String url;

	private RelativeLayout roomLayout, baseInfoRelayout, waterPowerRelayout,
			customerFeeRelayout, waterPriceLayout, powerPriceLayout,
			floorRoomRelayout;

	private ProgressDialog mProgressDialog;

	// 本地存储材料
	private DbUtils db;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_buildinginfo_transition);
		SysApplication.getInstance().addActivity(this);
		// setActionBar must run before the database lookup below, because that lookup writes into
		// barBuildingNameText, which this call creates.
		setActionBar();

		http = new HttpUtils();
		gson = new Gson();
		buildingId = PreferencesUtils.getString(getApplicationContext(),
				"buildingID");

		db = DbUtils.create(getApplicationContext());

		if (buildingId != null) {
			try {
				// buildingId is parsed as an int for the query. A non-numeric value throws
				// NumberFormatException, which is caught below, and the title then keeps its
				// default "房屋".
				List<Building> dbbuildList = db
						.findAll(Selector
								.from(Building.class)
								.where("buildingId",
										"=",
										Integer.parseInt(buildingId)
										));

				if (dbbuildList.size() > 0) {
					buildingName = dbbuildList.get(0).getName();

					if (buildingName != null) {
						barBuildingNameText.setText(buildingName);
					}
				}

			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (DbException e) {
				e.printStackTrace();
			}

		}
		// initView must come before requestBuildingInfo, because the response callback writes to
		// the views that initView binds.
		initView();
		requestBuildingInfo();

	}

	@SuppressWarnings("deprecation")
	private void initView() {

		nameText = (TextView) findViewById(R.id.tvw_building_transition_name);

		waterPriceText = (TextView) findViewById(R.id.text_transition_water_price);
		powerPriceText = (TextView) findViewById(R.id.text_transition_power_price);
		floorsText = (TextView) findViewById(R.id.tvw_transition_floor);
		roomsText = (TextView) findViewById(R.id.tvw_transition_roomnub);

		configGrid = (BuildingConfigGridView) findViewById(R.id.grid_building_edit_config);
		customerFeeGrid = (BuildingConfigGridView) findViewById(R.id.grid_building_edit_customerfee);

		waterPriceLayout = (RelativeLayout) findViewById(R.id.relayout_tansition_water_price);
		powerPriceLayout = (RelativeLayout) findViewById(R.id.relayout_transition_power_price);

		waterFeeNotSetText = (TextView) findViewById(R.id.Text_transition_water_notset);
		powerFeeNotSetText = (TextView) findViewById(R.id.text_transition_power_notset);
		customerFeeNotSetText = (TextView) findViewById(R.id.text_building_transition_fee_set);

		baseInfoRelayout = (RelativeLayout) findViewById(R.id.relayout_building_transition_baseinfo);
		waterPowerRelayout = (RelativeLayout) findViewById(R.id.relayout_building_transition_watpoer);
		customerFeeRelayout = (RelativeLayout) findViewById(R.id.relayout_building_transition_feeset);
		roomLayout = (RelativeLayout) findViewById(R.id.relayout_building_transition_rooms);

		baseInfoRelayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						BuildingInfoActivity.class);
				intent.putExtra("buildingId", buildingId);
				startActivity(intent);

			}
		});

		customerFeeRelayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						SetFeeActivity.class);
				intent.putExtra("buildingId", buildingId);
				startActivity(intent);
			}
		});
		waterPowerRelayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(getApplicationContext(),
						SetWaterPowerUnitPrice.class);
				intent.putExtra("buildingId", buildingId);
				startActivity(intent);
			}
		});

		// Unlike the other rows, this intent carries no buildingId extra.
		roomLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(getApplicationContext(),
						RoomAddAndDelete.class);
				startActivity(intent);
			}
		});

	}

	private void setActionBar() {

		actionbar = getSupportActionBar();
		View actionbarLayout = LayoutInflater.from(this).inflate(
				R.layout.actionbar_wihtback, null);

		barBuildingNameText = (TextView) actionbarLayout
				.findViewById(R.id.tvw_title);
		barBuildingNameText.setText("房屋");
		LinearLayout bakeLayout = (LinearLayout) actionbarLayout
				.findViewById(R.id.layout_back);
		bakeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				BuildingInfoTransition.this.finish();
			}
		});
		actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionbar.setCustomView(actionbarLayout);
	}

	private void requestBuildingInfo() {
		url = "https://api.example/app/appbuilding/otherShows.shtml";

		RequestParams params = new RequestParams();
		JSONObject jsonObject = new JSONObject();
		try {
			// putOpt skips a null value, so with no saved buildingId the parameter is sent as
			// "{}". With an id of "12" it becomes {"buildingId":"12"}, with the id kept as a
			// string.
			jsonObject.putOpt("buildingId", buildingId);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.addQueryStringParameter("format", "json");
		params.addQueryStringParameter("jsonParam", jsonObject.toString());

		// 2 * 1000L sets this HttpUtils instance's response cache expiry to 2000 ms.
		http.configCurrentHttpCacheExpiry(2 * 1000L);
		// The shared NetworkTool cookie store is attached so this request carries the same cookies
		// as other requests made with that store.
		http.configCookieStore(NetworkTool.cookieStore);

		http.send(HttpRequest.HttpMethod.GET, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						mProgressDialog = ProgressDialog.show(
								BuildingInfoTransition.this, "请稍后", "正在请求数据");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.i("------------------builing详情"
								+ responseInfo.result);
						String scode, msg;
						// The dialog is dismissed before parsing, so a JSONException thrown later
						// still leaves the screen usable.
						dismissDialog();
						try {
							JSONObject json = new JSONObject(
									responseInfo.result);
							scode = json.getString("scode");
							msg = json.getString("smsg");
							// scode "-1" shows the server message from smsg, and "0" fills the
							// views. Any other code leaves the screen unchanged, with only the
							// dialog dismissed.
							if (scode.equals("-1")) {
								Toast.makeText(getApplicationContext(), msg,
										Toast.LENGTH_LONG).show();
							} else if (scode.equals("0")) {

								JSONObject dataJson = json
										.getJSONObject("data");
								// 添加客户自定义费用

								List<FeeModel> feeList = gson.fromJson(
										dataJson.getJSONArray("cost")
												.toString(),
										new TypeToken<List<FeeModel>>() {
										}.getType());
								// A null or empty cost array shows the not-set label in place of
								// the grid.
								if (feeList != null && feeList.size() > 0) {
									CustomerFeeAdapter feeAdapter = new CustomerFeeAdapter(
											getApplicationContext(), feeList);
									customerFeeGrid.setAdapter(feeAdapter);
									customerFeeNotSetText.setVisibility(View.GONE);
								} else {
									customerFeeNotSetText.setVisibility((View.VISIBLE));
								}

								// 添加楼宇配置
								List<HouseConfigureVo> configList = gson
										.fromJson(
												dataJson.getJSONArray(
														"configure")
														.toString(),
												new TypeToken<List<HouseConfigureVo>>() {
												}.getType());
								// An empty configure array leaves configGrid without an adapter;
								// nothing here shows a not-set label for it.
								if (configList.size() > 0) {
									ConfigGridAdapter configAdapter = new ConfigGridAdapter(
											getApplicationContext(), configList);
									configGrid.setAdapter(configAdapter);
								}

								String name = dataJson.getString("contact");
								// org.json getString returns a JSON null as the text "null", so
								// that value is filtered out and the layout's default contact text
								// stays.
								if (name != null && !"null".equals(name)) {
									nameText.setText(name);
								}

								// A missing "house" object or field throws JSONException, which
								// skips every step after this one, including both rate checks.
								String houseFloor = dataJson.getJSONObject(
										"house").getString("houseFloor");
								String houseCount = dataJson.getJSONObject(
										"house").getString("houseCount");

								floorsText.setText(houseFloor);
								roomsText.setText(houseCount);

								LogUtils.i("------------------wp"
										+ dataJson.getJSONObject("wp")
												.isNull("waterRate"));

								// isNull is true both when waterRate is absent and when it is JSON
								// null. In that case the price row is hidden and the not-set label
								// is shown instead. A rate of 3.5 is displayed as "3.5".
								if (!dataJson.getJSONObject("wp").isNull(
										"waterRate")) {
									Double waterPrice = dataJson.getJSONObject(
											"wp").getDouble("waterRate");
									waterPriceText.setText(waterPrice + "");
									waterFeeNotSetText.setVisibility(View.GONE);
								} else {
									waterPriceLayout.setVisibility(View.GONE);
									waterFeeNotSetText
											.setVisibility(View.VISIBLE);
								}

								// Power rate uses the same rule as water: a missing or null
								// powerRate hides the price row and shows the not-set label.
								if (!dataJson.getJSONObject("wp").isNull(
										"powerRate")) {
									Double powerPrice = dataJson.getJSONObject(
											"wp").getDouble("powerRate");
									powerPriceText.setText(powerPrice + "");
									powerFeeNotSetText.setVisibility(View.GONE);
								} else {
									powerPriceLayout.setVisibility(View.GONE);
									powerFeeNotSetText
											.setVisibility(View.VISIBLE);
								}

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// On failure only the dialog is dismissed, and the views keep their layout
						// defaults.
						System.out.println("failure...." + msg);
						dismissDialog();
					}
				});
	}

	private void dismissDialog() {
		// Dismissing only when the dialog exists and is showing covers a callback that runs before
		// onStart has created it, and one that runs after it was already closed.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	/**
	 * Backs configGrid with one text cell per HouseConfigureVo, showing its configure name; the
	 * item id is simply the position.
	 */
	class ConfigGridAdapter extends BaseAdapter {

		private Context context;
		private List<HouseConfigureVo> configList;

		public ConfigGridAdapter(Context context, List<HouseConfigureVo> configList) {
			super();
			this.context = context;
			this.configList = configList;
		}

		@Override
		public int getCount() {
			return configList.size();
		}

		@Override
		public Object getItem(int position) {
			return configList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call; convertView is never reused.
			View view = LayoutInflater.from(context).inflate(
					R.layout.item_building_transition_config, null);
			TextView configText = (TextView) view
					.findViewById(R.id.butt_item_transition_config);
			configText.setText(configList.get(position).getConfigureName());
			return view;
		}

	}

	/**
	 * Backs customerFeeGrid with one row per FeeModel: the custom name, and the amount with "元"
	 * appended.
	 */
	class CustomerFeeAdapter extends BaseAdapter {

		private Context context;
		private List<FeeModel> feeList;

		public CustomerFeeAdapter(Context context, List<FeeModel> feeList) {
			super();
			this.context = context;
			this.feeList = feeList;
		}

		@Override
		public int getCount() {
			return feeList.size();
		}

		@Override
		public Object getItem(int position) {
			return feeList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(context).inflate(
					R.layout.item_building_transition_fee, null);
			TextView customerFeeName = (TextView) view
					.findViewById(R.id.tvw_item_transition_fee_name);
			TextView customerFee = (TextView) view
					.findViewById(R.id.tvw_item_transition_fee);
			customerFeeName.setText(feeList.get(position).getCustomName());
			// The amount is concatenated as text, so an amount of 20 is shown as "20元".
			customerFee.setText(feeList.get(position).getCustomAmount() + "元");

			return view;
		}

	}
}
