/*
 * Shows one building's details (name, address, contact phones, enabled configuration options and a
 * picture choice), lets the user switch into editing, and sends the changes back to the server.
 * onCreate either shows a one-time full-screen guide overlay or goes straight to loading. Loading
 * is a chain: requestBuildingConfig fetches every configuration option into allConfigList, and
 * only on success calls requestBuildingInfo, which fills the views and builds the grid adapter
 * from that list. Baidu location plus reverse geocoding fill province, city and district, which
 * saveBuildingInfo sends together with the contact map and the adapter's selections.
 */
package com.zallario.ehome.activity.room;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zallario.ehome.R;
import com.zallario.ehome.activity.base.BaseActivity;
import com.zallario.ehome.adapter.BuildingConfigAdapter;
import com.zallario.ehome.app.SysApplication;
import com.zallario.ehome.config.NetworkTool;
import com.zallario.ehome.model.Building;
import com.zallario.ehome.model.BuildingConfigureSettingVo;
import com.zallario.ehome.model.BuildingConfigureVo;
import com.zallario.ehome.model.BuildingContactVo;
import com.zallario.ehome.utils.LogUtils;
import com.zallario.ehome.utils.PreferencesUtils;
import com.zallario.ehome.utils.ScreenUtils;
import com.zallario.ehome.view.BuildingConfigGridView;
import com.zallario.ehome.view.BuildingContactView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own GeoCoder result listener, so reverse-geocode answers from mSearch arrive in
 * onGetReverseGeoCodeResult on this activity.
 */
public class BuildingInfoActivity extends BaseActivity implements
		OnGetGeoCoderResultListener {
	private static final String TAG = BuildingInfoActivity.class
			.getSimpleName();
	private TextView buildinaNameText;
	private TextView editText;
	private EditText contactNameEdt;
	private EditText detailAddressEdt;
	private TextView locationAddressText;
	private LinearLayout phoneLayout;
	public static final String IMG_NAME_ONE = "img1";
	public static final String IMG_NAME_TWO = "img2";
	public static final String IMG_NAME_THREE = "img3";
	private Button addPhoneButt;
	private Button saveButt;
	private ActionBar actionbar;
	private TextView actionbarTitle;
	private RelativeLayout imgLayout1, imgLayout2, imgLayout3;
	private BuildingConfigGridView configGrid;

	private String buildingImgName;
	private String fromActivity;

	private String buildingId, buildingName, province, city, distinct, address,
			contactName;

	/**
	 * Static, so it is shared across instances and reachable without a reference to this activity;
	 * initVar replaces it with an empty map on every onCreate, dropping any entries from a
	 * previous screen. The save handler reads its values to build the contact payload.
	 */
	public static Map<Integer, BuildingContactVo> contactMap;
	/**
	 * Rebuilt from contactMap on each save tap; each entry holds contactName and contactPhone and
	 * is serialised by Gson into the "contact" field.
	 */
	private List<Map<String, String>> contactMapList; // 联系人和电话数据
	/**
	 * Rebuilt on each save tap from BuildingConfigAdapter.map; each entry holds a single
	 * configureCode and is sent as "configuraSetting".
	 */
	private List<Map<String, String>> configSettingMapList;// 设置的配置数据

	private HttpUtils http;
	private String url;
	private Gson gson;

	private LinearLayout locationLayout;

	private ProgressDialog mProgressDialog;

	/**
	 * Id source for contact rows created here; it is incremented before use, so the first new row
	 * gets 1025, the next 1026. The add-phone handler increments it even when the three-phone
	 * limit rejects the tap, so ids can skip values.
	 */
	private int addPhoneCount = 1024;

	private LocationClient mLocClient;
	/**
	 * A single listener instance, registered with every LocationClient that startBaiduMapLaction
	 * creates.
	 */
	public MyLocationListenner myListener = new MyLocationListenner();
	private String locationAddress;

	/**
	 * Recreated by each startBaiduMapLaction call and destroyed in onDestroy; the location
	 * listener checks it for null before asking for a reverse geocode.
	 */
	GeoCoder mSearch = null;

	private List<BuildingConfigureVo> allConfigList;
	private BuildingConfigAdapter buildingConfigAdapter;
	/**
	 * One flag per entry of allConfigList, passed to the adapter: filled with false when the
	 * building loads (read-only) and refilled with true by editableMode.
	 */
	private List<Boolean> isEnableList;

	private ImageView selectImg1, selectImg2, selectImg3;

	private WindowManager windowManager;

	private ImageView img;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The Baidu map SDK must be initialised before GeoCoder or LocationClient are created,
		// which startBaiduMapLaction can do as soon as data loads.
		super.onCreate(savedInstanceState);
		// 初始化百度地图的SDK
		SDKInitializer.initialize(getApplication());
		setContentView(R.layout.activity_building_info);
		SysApplication.getInstance().addActivity(this);
		// initVar must run before initView and setActionBar, because their handlers read the maps
		// and lists it creates; notEditableMode then hides edit controls until the user taps edit.
		initVar();
		initView();
		setActionBar();
		notEditableMode();

		// The stored flag is true only before the guide has been shown; it is cleared at once, so
		// later launches skip the overlay and load data directly.
		if (PreferencesUtils.getBoolean(getApplicationContext(), "isFirstStart")) { // false
																					// 非第一次启动
			PreferencesUtils.putBoolean(getApplicationContext(),
					"isFirstStart", false);
			// Loading is deferred here: the guide's click handler starts requestBuildingConfig
			// only after the overlay is removed.
			this.guide();
		} else {

			requestBuildingConfig();

		}

	}

	/**
	 * Adds a full-screen image as a separate window through WindowManager, so it covers the
	 * activity, action bar included, until tapped.
	 */
	private void guide() {
		windowManager = this.getWindowManager();
		img = new ImageView(this);
		img.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		img.setScaleType(ScaleType.FIT_XY);
		img.setImageResource(R.drawable.img_building_info_guide);

		LayoutParams params = new LayoutParams();
		// TYPE_PHONE puts the overlay in its own window above the application window rather than
		// inside this activity's layout.
		params.type = LayoutParams.TYPE_PHONE;
		params.format = PixelFormat.RGBA_8888;
		params.gravity = Gravity.LEFT | Gravity.TOP;
		params.width = ScreenUtils.getScreenWidth(this);
		params.height = ScreenUtils.getScreenHeight(this);

		windowManager.addView(img, params);

		img.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The overlay must be removed from the same WindowManager it was added to before
				// loading starts, or the progress dialog would sit behind it.
				windowManager.removeView(img);

				requestBuildingConfig();

			}
		});

	}

	/**
	 * 初始化变量
	 */
	private void initVar() {
		http = new HttpUtils();
		gson = new Gson();
		// The building to show is read from preferences, not from the intent; if none is stored,
		// putOpt later leaves buildingId out of the request JSON.
		buildingId = PreferencesUtils.getString(getApplicationContext(), "buildingID");
		// Default picture choice, replaced by the server's buildingCard value once details load;
		// that value may be null.
		buildingImgName = IMG_NAME_ONE;
		contactMap = new HashMap<Integer, BuildingContactVo>();
		configSettingMapList = new ArrayList<Map<String, String>>();
		contactMapList = new ArrayList<Map<String, String>>();
		isEnableList = new ArrayList<Boolean>();

		// Only whether this extra is present matters: after a successful save any non-null value
		// leads to PublishedRoomListActivity, null leads to BuildingListActivity.
		fromActivity = getIntent().getStringExtra("fromActivity");

	}

	/**
	 * 初始化布局
	 */
	private void initView() {
		imgLayout1 = (RelativeLayout) findViewById(R.id.relayout_building_edit_img1);
		imgLayout2 = (RelativeLayout) findViewById(R.id.relayout_building_edit_img2);
		imgLayout3 = (RelativeLayout) findViewById(R.id.relayout_building_edit_img3);

		selectImg1 = (ImageView) findViewById(R.id.img_building_select01);
		selectImg2 = (ImageView) findViewById(R.id.img_building_select02);
		selectImg3 = (ImageView) findViewById(R.id.img_building_select03);

		buildinaNameText = (TextView) findViewById(R.id.tvw_building_edit_name);
		contactNameEdt = (EditText) findViewById(R.id.edt_building_contact_name);
		locationAddressText = (TextView) findViewById(R.id.tvw_building_edit_address_lacation);
		detailAddressEdt = (EditText) findViewById(R.id.edt_building_edit_address_detail);
		phoneLayout = (LinearLayout) findViewById(R.id.linlayout_building_phone);
		locationLayout = (LinearLayout) findViewById(R.id.linlayout_building_location);
		addPhoneButt = (Button) findViewById(R.id.butt_building_add_phone);
		saveButt = (Button) findViewById(R.id.butt_building_edit_save);

		configGrid = (BuildingConfigGridView) findViewById(R.id.grid_building_edit_config);

		addPhoneButt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				addPhoneCount++;
				// The limit reads contactMap, not the number of rows in phoneLayout, so it counts
				// only contacts that have been put into the shared map.
				if (contactMap.size() == 3) {
					Toast.makeText(getApplicationContext(), "只能有三个电话",
							Toast.LENGTH_SHORT).show();
				} else {
					BuildingContactVo vo = new BuildingContactVo();
					vo.setId(addPhoneCount);

					// A new empty row carrying a fresh id; the null second argument is passed
					// through to BuildingContactView unchanged.
					BuildingContactView contactView = new BuildingContactView(
							BuildingInfoActivity.this, null, vo);
					phoneLayout.addView(contactView);
				}

			}
		});

		/**
		 * 定位
		 */
		locationLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startBaiduMapLaction();

			}
		});

	}

	/**
	 * Each call starts a new locate-then-geocode cycle: the previous client is stopped and the
	 * previous GeoCoder destroyed first, so repeated taps don't leave several clients reporting
	 * into the same listener.
	 */
	private void startBaiduMapLaction() {
		// 停止上一次的定位和搜索
		if (mLocClient != null)
			mLocClient.stop();
		if (mSearch != null) {
			mSearch.destroy();
		}
		// 初始化搜索模块，注册事件监听
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);

		// 定位初始化
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		// Options: GPS on, bd09ll coordinates, and a scan span of 1000 ms, so the client keeps
		// reporting about once a second and each report triggers another reverse geocode until the
		// client is stopped here or in onDestroy.
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true); // 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);
		mLocClient.start();

	}

	/**
	 * 不可编辑的状态
	 */
	private void notEditableMode() {

		// The view starting state: only the first picture layout remains visible until
		// requestBuildingInfo shows the layout matching the stored card.
		addPhoneButt.setVisibility(View.GONE);
		saveButt.setVisibility(View.GONE);

		imgLayout2.setVisibility(View.GONE);
		imgLayout3.setVisibility(View.GONE);

		detailAddressEdt.setEnabled(false);
		contactNameEdt.setEnabled(false);

	}

	/**
	 * 可编辑的状态
	 */
	private void editableMode() {

		actionbarTitle.setText("编辑");
		editText.setVisibility(View.GONE);
		detailAddressEdt.setEnabled(true);
		contactNameEdt.setEnabled(true);

		// Re-enables the phone field in every contact row that requestBuildingInfo disabled,
		// including rows added later with the add button.
		for (int i = 0; i < phoneLayout.getChildCount(); i++) {
			View childAt = phoneLayout.getChildAt(i);
			childAt.findViewById(R.id.tvw_building_edit_phone).setEnabled(true);
		}

		// Refilled in place rather than replaced, so the list object given to the adapter's
		// constructor is the one now holding true for every option before the redraw.
		isEnableList.clear();
		for (int i = 0; i < allConfigList.size(); i++) {
			isEnableList.add(true);
		}

		buildingConfigAdapter.notifyDataSetChanged();

		addPhoneButt.setVisibility(View.VISIBLE);
		saveButt.setVisibility(View.VISIBLE);

		imgLayout1.setVisibility(View.VISIBLE);
		imgLayout2.setVisibility(View.VISIBLE);
		imgLayout3.setVisibility(View.VISIBLE);
		// All three pictures become visible and a single check mark is restored from
		// buildingImgName; a null or unknown value leaves no mark shown until one is tapped.
		selectImg2.setVisibility(View.GONE);
		selectImg1.setVisibility(View.GONE);
		selectImg3.setVisibility(View.GONE);

		if (buildingImgName != null) {
			if (buildingImgName.equals(IMG_NAME_ONE)) {
				selectImg1.setVisibility(View.VISIBLE);
				selectImg2.setVisibility(View.GONE);
				selectImg3.setVisibility(View.GONE);
			} else if (buildingImgName.equals(IMG_NAME_TWO)) {
				selectImg1.setVisibility(View.GONE);
				selectImg2.setVisibility(View.VISIBLE);
				selectImg3.setVisibility(View.GONE);
			} else if (buildingImgName.equals(IMG_NAME_THREE)) {
				selectImg1.setVisibility(View.GONE);
				selectImg2.setVisibility(View.GONE);
				selectImg3.setVisibility(View.VISIBLE);
			}

		}

		// Each picture tap moves the single check mark and records the matching name, which
		// saveBuildingInfo sends as buildingCard.
		imgLayout1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				selectImg1.setVisibility(View.VISIBLE);
				selectImg2.setVisibility(View.GONE);
				selectImg3.setVisibility(View.GONE);

				buildingImgName = IMG_NAME_ONE;

			}
		});

		imgLayout2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				selectImg1.setVisibility(View.GONE);
				selectImg2.setVisibility(View.VISIBLE);
				selectImg3.setVisibility(View.GONE);

				buildingImgName = IMG_NAME_TWO;

			}
		});

		imgLayout3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				selectImg1.setVisibility(View.GONE);
				selectImg2.setVisibility(View.GONE);
				selectImg3.setVisibility(View.VISIBLE);

				buildingImgName = IMG_NAME_THREE;

			}
		});

		saveButt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// address and contactName are read into fields at tap time, because
				// saveBuildingInfo builds its JSON from fields, not from the views.
				address = detailAddressEdt.getText().toString();
				contactName = contactNameEdt.getText().toString();

				if (TextUtils.isEmpty(contactName)) {
					Toast.makeText(getApplicationContext(), "联系人姓名不能为空",
							Toast.LENGTH_SHORT).show();
				} else {
					// 重新收集，避免重复提交时数据累加
					contactMapList.clear();
					// Both payload lists are cleared first, so a second tap after a failed save
					// does not send doubled entries.
					configSettingMapList.clear();
					if (contactMap.size() > 0) {
						Iterator<Map.Entry<Integer, BuildingContactVo>> iter = contactMap
								.entrySet().iterator();
						while (iter.hasNext()) {
							Map<String, String> tempcontactMap = new HashMap<String, String>();
							Map.Entry<Integer, BuildingContactVo> entry = iter
									.next();
							Integer key = entry.getKey();
							BuildingContactVo val = entry.getValue();

							// Contacts without a phone are skipped; every kept entry takes the one
							// name typed in contactNameEdt, so two phones give two entries with
							// the same contactName.
							if (val.getContactPhone() != null) {
								tempcontactMap.put("contactName", contactName);
								tempcontactMap.put("contactPhone",
										val.getContactPhone());
								contactMapList.add(tempcontactMap);
							}
						}
					}

					// Validation order: an empty name is rejected first, then a save with no phone
					// collected; only when both pass are configuration codes gathered and the
					// request sent.
					if (contactMapList.size() == 0) {
						Toast.makeText(getApplicationContext(), "请填写至少一个电话号码",
								Toast.LENGTH_SHORT).show();
					} else {
						// Every value in the adapter's static map contributes its configureCode;
						// the keys are used only to look values up.
						if (BuildingConfigAdapter.map.size() != 0) {
							Iterator iter = BuildingConfigAdapter.map
									.keySet().iterator();
							while (iter.hasNext()) {
								Map<String, String> configMap = new HashMap<String, String>();
								configMap
										.put("configureCode",
												BuildingConfigAdapter.map.get(
														iter.next())
														.getConfigureCode());
								configSettingMapList.add(configMap);
							}
						}

						// 提交数据
						saveBuildingInfo();
					}

				}

			}
		});

	}

	/**
	 * 初始化 actionbar
	 */
	private void setActionBar() {
		// Replaces the default action bar with a custom layout holding a back button, a title and
		// the edit button.
		actionbar = getSupportActionBar();
		View actionbarLayout = LayoutInflater.from(this).inflate(
				R.layout.actionbar_building_list, null);
		actionbarTitle = (TextView) actionbarLayout
				.findViewById(R.id.tvw_title);

		LinearLayout bakeLayout = (LinearLayout) actionbarLayout
				.findViewById(R.id.layout_back);
		bakeLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();

			}
		});

		editText = (TextView) actionbarLayout
				.findViewById(R.id.text_building_delete);
		// The edit button hides itself and calls editableMode; there is no path back to read-only
		// mode except leaving the screen.
		editText.setText("编辑");
		editText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The adapter is built only by a successful requestBuildingInfo, so a tap during
				// loading or after a failed load does nothing.
				if (buildingConfigAdapter == null) // 楼宇信息未加载
					return;
				editText.setVisibility(View.GONE);
				editableMode();

			}
		});
		// 设置上述所有的空间布局到 actionbar
		actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionbar.setCustomView(actionbarLayout);

	}

	/**
	 * 请求所有楼层配置信息
	 */

	private void requestBuildingConfig() {

		url = "https://server.example/app/appbuildingconfigure/configure.shtml";

		RequestParams params = new RequestParams();
		params.addQueryStringParameter("format", "json");

		// Cache expiry 2000 ms, a pool of five threads and the cookie store shared through
		// NetworkTool, so the server sees the same session as other requests using it.
		http.configCurrentHttpCacheExpiry(2000);

		http.configRequestThreadPoolSize(5);
		http.configCookieStore(NetworkTool.cookieStore);

		http.send(HttpRequest.HttpMethod.GET, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {

						// mProgressDialog is reassigned by each request's onStart; dismissDialog
						// closes whichever dialog was shown last.
						mProgressDialog = ProgressDialog.show(
								BuildingInfoActivity.this, "请稍后", "正在请求数据");

						LogUtils.i("-------------楼层配置信息--url--"
								+ this.getRequestUrl());

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.i("-----------楼层配置信息----" + responseInfo.result);

						// The dialog is dismissed before parsing, so it closes even if the
						// response turns out not to be valid JSON.
						dismissDialog();

						JSONObject json;

						try {
							json = new JSONObject(responseInfo.result);
							String scode = json.getString("scode");
							json.getString("smsg");

							// Only scode "0" continues the chain; any other code, or a JSON parse
							// error caught below, leaves allConfigList unset and
							// requestBuildingInfo is never called.
							if (scode.equals("0")) {

								JSONObject data = json.getJSONObject("data");
								JSONArray array = data.getJSONArray("data");

								// Gson needs a TypeToken to keep the element type of the list; a
								// plain List.class would give maps instead of BuildingConfigureVo
								// objects.
								allConfigList = gson
										.fromJson(
												array.toString(),
												new TypeToken<List<BuildingConfigureVo>>() {
												}.getType());

								// Started only here, because building details are matched against
								// allConfigList when the adapter is built.
								requestBuildingInfo();

							}

						} catch (JSONException e) {

						}

					}

					// A failed config request shows a network error toast and ends loading, so the
					// edit button stays inactive.
					@Override
					public void onFailure(HttpException error, String msg) {
						dismissDialog();
						Toast.makeText(getApplicationContext(), "网络访问异常",
								Toast.LENGTH_SHORT).show();

					}
				});

	}

	/**
	 * 请求楼层信息
	 */
	private void requestBuildingInfo() {
		url = "https://server.example/app/appbuilding/buildingDetail.shtml";

		RequestParams params = new RequestParams();
		JSONObject jsonObject = new JSONObject();
		try {
			// The request body is a one-key JSON object, {"buildingId": ...}, sent as the
			// jsonParam query parameter alongside format=json.
			jsonObject.putOpt("buildingId", buildingId);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		params.addQueryStringParameter("format", "json");
		params.addQueryStringParameter("jsonParam", jsonObject.toString());

		http.configCurrentHttpCacheExpiry(2000);
		http.configRequestThreadPoolSize(5);
		http.configCookieStore(NetworkTool.cookieStore);
		http.send(HttpRequest.HttpMethod.GET, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {

						mProgressDialog = ProgressDialog.show(
								BuildingInfoActivity.this, "请稍后", "正在请求数据");

						LogUtils.i("-------------楼层详情--url--"
								+ this.getRequestUrl());

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.i("-------------楼层详情" + responseInfo.result);
						dismissDialog();

						JSONObject json;

						try {
							json = new JSONObject(responseInfo.result);
							String scode = json.getString("scode");
							json.getString("smsg");

							// Views are filled only for scode "0"; the failure callback below only
							// dismisses the dialog, without a toast.
							if (scode.equals("0")) {

								JSONObject dataJson = json
										.getJSONObject("data");
								Building building = gson.fromJson(
										dataJson.toString(), Building.class);

								buildingName = building.getName();
								buildinaNameText.setText(buildingName);

								// 租赁地址
								if (building.getAddress() != null) {
									detailAddressEdt.setText(building
											.getAddress());
								}

								// 联系人姓名
								if (building.getBuildingContactVos() != null) {
									if (building.getBuildingContactVos().size() > 0) {
										contactNameEdt.setText(building
												.getBuildingContactVos().get(0)
												.getContactName());
									}

								}

								// No stored province means no saved location, so positioning
								// starts at once; otherwise province, city and district are joined
								// with no separator.
								if (building.getProvince() == null) {
									startBaiduMapLaction();
								} else {
									locationAddressText.setText(building
											.getProvince()
											+ building.getCity()
											+ building.getDistrict());
								}

								List<BuildingContactVo> contactList = building
										.getBuildingContactVos();
								// The option codes this building already has are copied into
								// configStrList, which the adapter receives together with the full
								// option list.
								List<BuildingConfigureSettingVo> configList = building
										.getConfigureSettingVos();// 该楼层已设置的配置

								List<String> configStrList = new ArrayList<String>();
								for (int i = 0; i < configList.size(); i++) {
									configStrList.add(configList.get(i)
											.getConfigureCode());
								}

								// 楼主联系人电话
								if (contactList != null && contactList.size() > 0) {
									// One row per stored contact; when there are none a single
									// empty row with a fresh id is added, so the screen always
									// shows at least one phone field.
									for (int i = 0; i < contactList.size(); i++) {
										BuildingContactView contactView = new BuildingContactView(
												BuildingInfoActivity.this, null,
												contactList.get(i));
										phoneLayout.addView(contactView);
									}

								} else {
									addPhoneCount++;
									BuildingContactVo vo = new BuildingContactVo();
									vo.setId(addPhoneCount);

									BuildingContactView contactView = new BuildingContactView(
											BuildingInfoActivity.this, null,
											vo);
									phoneLayout.addView(contactView);
								}

								// All phone fields start disabled; editableMode enables them
								// again.
								for (int i = 0; i < phoneLayout.getChildCount(); i++) {
									View childAt = phoneLayout.getChildAt(i);
									childAt.findViewById(
											R.id.tvw_building_edit_phone)
											.setEnabled(false);
								}

								// Flags are appended, not reset, so the list gets one false per
								// configuration option on the first load.
								for (int i = 0; i < allConfigList.size(); i++) {
									isEnableList.add(false);
								}

								buildingConfigAdapter = new BuildingConfigAdapter(
										BuildingInfoActivity.this,
										allConfigList, configStrList,
										isEnableList);
								configGrid.setAdapter(buildingConfigAdapter);

								// The server's card name replaces the default from initVar; only
								// the matching picture layout stays visible, and a null or unknown
								// value leaves the earlier visibility unchanged.
								buildingImgName = building.getBuildingCard();

								// 楼层图片
								if (buildingImgName != null) {
									if (buildingImgName.equals(IMG_NAME_ONE)) {
										imgLayout1.setVisibility(View.VISIBLE);
										imgLayout2.setVisibility(View.GONE);
										imgLayout3.setVisibility(View.GONE);
									} else if (buildingImgName
											.equals(IMG_NAME_TWO)) {
										imgLayout1.setVisibility(View.GONE);
										imgLayout2.setVisibility(View.VISIBLE);
										imgLayout3.setVisibility(View.GONE);
									} else if (buildingImgName
											.equals(IMG_NAME_THREE)) {
										imgLayout1.setVisibility(View.GONE);
										imgLayout2.setVisibility(View.GONE);
										imgLayout3.setVisibility(View.VISIBLE);
									}

								}

							}

						} catch (JSONException e) {

						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						dismissDialog();

					}
				});

	}

	/**
	 * 保存楼层信息
	 */
	private void saveBuildingInfo() {
		// Saves by sending a GET request whose jsonParam holds the whole building: id, name,
		// location fields, address, picture name and the two payload lists as JSON strings.
		url = "https://server.example/app/appbuilding/insert.shtml";

		RequestParams params = new RequestParams();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.putOpt("buildingId", buildingId);
			jsonObject.putOpt("name", buildingName);
			// province, city and district are set only by onGetReverseGeoCodeResult; if location
			// never ran they are null, and putOpt skips null values, so those keys are absent from
			// the request.
			jsonObject.putOpt("province", province);
			jsonObject.putOpt("city", city);
			jsonObject.putOpt("district", distinct);
			jsonObject.putOpt("address", address);
			jsonObject.putOpt("buildingCard", buildingImgName);
			// Gson turns each payload list into a JSON array string, for example
			// [{"configureCode":"a"}], which is then stored as a string value inside jsonObject.
			jsonObject.putOpt("configuraSetting",
					gson.toJson(configSettingMapList));
			jsonObject.putOpt("contact", gson.toJson(contactMapList));

		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		params.addQueryStringParameter("format", "json");
		params.addQueryStringParameter("jsonParam", jsonObject.toString());

		http.configCurrentHttpCacheExpiry(2000);
		http.configCookieStore(NetworkTool.cookieStore);
		http.send(HttpRequest.HttpMethod.GET, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {

						mProgressDialog = ProgressDialog.show(
								BuildingInfoActivity.this, "请稍后", "正在保存数据");

						LogUtils.i("-------------保存楼房信息---url--"
								+ this.getRequestUrl());

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.i("-------------保存楼房信息" + this.getRequestUrl());
						dismissDialog();
						JSONObject json;
						try {
							json = new JSONObject(responseInfo.result);
							String scode = json.getString("scode");
							String smsg = json.getString("smsg");

							// Both known codes show the server's smsg; only "0" also leaves the
							// screen, and any other code shows nothing.
							if (scode.equals("-1")) {

								Toast.makeText(getApplicationContext(), smsg,
										Toast.LENGTH_LONG).show();

							} else if (scode.equals("0")) {

								Toast.makeText(getApplicationContext(), smsg,
										Toast.LENGTH_LONG).show();

								// FLAG_ACTIVITY_CLEAR_TOP brings the chosen list back to the top
								// of the task and closes the activities above it; finish() closes
								// this screen as well.
								if (fromActivity != null) {
									Intent intent = new Intent(
											getApplicationContext(),
											PublishedRoomListActivity.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(intent);
									finish();

								} else {
									Intent intent = new Intent(
											getApplicationContext(),
											BuildingListActivity.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(intent);
									finish();
								}

							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						System.out.println("failure...." + msg);
						dismissDialog();
						Toast.makeText(getApplicationContext(), "网络连接异常",
								Toast.LENGTH_SHORT).show();

					}
				});

	}

	/**
	 * Safe to call from every callback: it checks for no dialog yet and for a dialog already
	 * closed.
	 */
	private void dismissDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	/**
	 * Forward geocoding is never requested by this activity, so this callback is left empty.
	 */
	@Override
	public void onGetGeoCodeResult(GeoCodeResult arg0) {

	}

	/**
	 * Receives reverse-geocode answers for the positions MyLocationListenner sends; it stores the
	 * parts needed by the save request and shows the full address.
	 */
	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {

		// Only a null result is skipped; with the one-second scan span this runs again for each
		// new fix, replacing the stored fields each time.
		if (result != null) {
			province = result.getAddressDetail().province;
			city = result.getAddressDetail().city;

			distinct = result.getAddressDetail().district;
			locationAddress = result.getAddress();

			locationAddressText.setText(locationAddress);

		}

	}

	/**
	 * 监听函数，又新位置的时候，格式化为地址信息
	 */

	public class MyLocationListenner implements BDLocationListener {

		/**
		 * Converts each fix into a LatLng and asks mSearch for its address; the answer comes back
		 * asynchronously through onGetReverseGeoCodeResult.
		 */
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {

				LatLng ptCenter = new LatLng(location.getLatitude(),
						location.getLongitude());
				// 反Geo搜索

				if (mSearch != null) {
					mSearch.reverseGeoCode(new ReverseGeoCodeOption()
							.location(ptCenter));
				}

			}

		}

		public void onReceivePoi(BDLocation poiLocation) {

		}

	}

	@Override
	protected void onDestroy() {
		// The client and GeoCoder are shut down before super.onDestroy, so location updates stop
		// and no geocode answer arrives for a closed activity.
		myListener = null;
		if (mLocClient != null)
			mLocClient.stop();
		if (mSearch != null) {
			mSearch.destroy();
		}

		super.onDestroy();
	}

}
