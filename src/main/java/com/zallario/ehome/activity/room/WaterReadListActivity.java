/*
 * Shows the water meter readings for one floor of the currently selected building and sends newly
 * entered readings back to the server. On creation it shows up to 15 locally cached rows for that
 * building, then fetches the floor's current rows over HTTP. The HTTP callback parses the JSON and
 * posts the list to mHandler, which updates the list, the empty-state tip and the submit button,
 * and replaces the local cache. Submitting sends only the rows that have a new reading, and a
 * successful submit triggers a fresh refresh.
 */
package com.zallario.ehome.activity.room;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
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
import com.zallario.ehome.adapter.DialogListAdapter;
import com.zallario.ehome.adapter.WaterMetalReadingAdapter;
import com.zallario.ehome.app.SysApplication;
import com.zallario.ehome.config.NetworkTool;
import com.zallario.ehome.model.Building;
import com.zallario.ehome.model.HttpWaterMetal;
import com.zallario.ehome.model.MeterModel;
import com.zallario.ehome.utils.PreferencesUtils;
import com.zallario.ehome.view.SelectPoupWindow;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WaterReadListActivity extends BaseActivity {

	/**
	 * These three codes are used both as the mode passed to requestFloorWaterData and as the
	 * Message.what values that mHandler switches on.
	 */
	private static final int FLESH_FLAG = 0;
	private static final int LOAD_MORE_FLAG = 1;
	private static final int LOAD_LACAL_DATA = 2;
	public static final String INTENT_BUILDING_FLAG = "buildingname";

	/**
	 * Local SQLite store for cached MeterModel rows and the Building list, opened in initVar.
	 */
	private DbUtils db;
	private ActionBar actionbar;
	private PullToRefreshListView mPullRefreshListView;
	private ListView actualListView;
	private WaterMetalReadingAdapter waterFeeAdapter;
	private ProgressDialog mProgressDialog;
	private String buildingName;
	private TextView buildingNameText;
	private TextView floorText;

	/**
	 * Kept as the string read from preferences and passed to Integer.parseInt for each database
	 * query. A null value means no building is selected, and every load in onCreate is then
	 * skipped.
	 */
	private String buildingID;
	private PopupWindow popupWindow;
	private List<String> buildingNameList;
	private Gson gson;
	private String url;
	private String floorStr;
	/**
	 * Shared by the submit button, mHandler and the adapter. FLESH_FLAG replaces it, and
	 * LOAD_MORE_FLAG appends to it in place before the adapter is notified.
	 */
	private List<MeterModel> waterFeeList;
	private List<Building> dbbuildList;
	private ImageButton changeBuildingButt;
	private Button waterMetalReadingButt;
	private LinearLayout waterFeeListHeader;
	private LinearLayout tipLayout;
	private Button checkInButt;
	/**
	 * Used only by waterMetalReading; requestFloorWaterData builds its own HttpUtils for each
	 * call.
	 */
	private HttpUtils http;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.fragment_water_fee_list);
		// Must run before setActionBar, because the action bar title is set from the buildingName
		// that initVar looks up.
		initVar();
		setActionBar();
		waterMetalReadingButt = (Button) findViewById(R.id.butt_waterfee_list_submit);
		floorText = (TextView) findViewById(R.id.power_read_list_floor);
		floorText.setText(floorStr + "楼");
		waterFeeListHeader = (LinearLayout) findViewById(R.id.linlayout_waterfee_list_head);
		tipLayout = (LinearLayout) findViewById(R.id.linlayout_waterfee_tip);
		checkInButt = (Button) findViewById(R.id.butt_waterfee_checkin);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_waterfee_list);
		actualListView = mPullRefreshListView.getRefreshableView();
		registerForContextMenu(actualListView);
		// Shows the first page of cached rows (limit 15, offset 0) right away, before the network
		// refresh started below returns.
		if (buildingID != null) {
			try {
				waterFeeList = db.findAll(Selector.from(MeterModel.class)
						.where("buildingId", "=",
								Integer.parseInt(buildingID)).limit(15)
						.offset(0));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (DbException e) {
				e.printStackTrace();
			}
			waterFeeAdapter = new WaterMetalReadingAdapter(waterFeeList, this);
			actualListView.setAdapter(waterFeeAdapter);
		}
		// Pull gestures are turned off here, although mHandler later registers a pull-up listener
		// that would request more rows.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		waterMetalReadingButt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// A null list means neither the cache nor the server has supplied rows yet.
				if (waterFeeList == null) {
					showToast("没有抄表数据");
					return;
				}
				List<HttpWaterMetal> httpMetalModelList = new ArrayList<HttpWaterMetal>();
				for (int i = 0; i < waterFeeList.size(); i++) {
					// Only rows with a non-null waterScale are sent. For example, with three rows
					// of which only one has a new reading entered, one HttpWaterMetal is built and
					// posted.
					if (waterFeeList.get(i).getWaterScale() != null) {
						HttpWaterMetal httpWaterMetal = new HttpWaterMetal();
						httpWaterMetal.setBuildingId(waterFeeList.get(i)
								.getBuildingId() + "");
						httpWaterMetal.setHouseId(waterFeeList.get(i)
								.getHouseId() + "");
						httpWaterMetal.setWaterLastScale(waterFeeList.get(i)
								.getWaterLastScale());
						// The meter reading time is taken from getWaterLastTime, the same value
						// that setWaterLastTime receives below.
						httpWaterMetal.setMeterReadingTime(waterFeeList.get(i)
								.getWaterLastTime());
						httpWaterMetal
								.setWaterScale(waterFeeList.get(i)
										.getWaterScale());
						// Appending "" turns the numeric price into a string, so a price of 3.5 is
						// sent as "3.5".
						httpWaterMetal.setWaterPrice(waterFeeList.get(i)
								.getWaterLastPrice() + "");
						httpWaterMetal.setWaterLastTime(waterFeeList.get(i)
								.getWaterLastTime());
						httpMetalModelList.add(httpWaterMetal);
					}
				}
				if (httpMetalModelList.size()==0) {
					showToast("没有抄表数据");
				}else {
					waterMetalReading(httpMetalModelList);
				}
			}
		});

		if (buildingID != null) {
			requestFloorWaterData(FLESH_FLAG);
		}

	}

	/**
	 * Reads the floor from the launching Intent and the building id from preferences, opens the
	 * database and looks up the building's display name. A missing building row leaves
	 * buildingName null.
	 */
	private void initVar() {
		http = new HttpUtils();
		gson = new Gson();
		floorStr = getIntent().getStringExtra("floor");
		buildingID = PreferencesUtils
				.getString(this, "buildingID");
		db = DbUtils.create(this);
		try {
			// Ensures the cache table exists before onCreate queries it.
			db.createTableIfNotExist(MeterModel.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		if (buildingID != null) {
			try {
				List<Building> dbbuildList = db.findAll(Selector.from(Building.class).where(
						"buildingId", "=", Integer.parseInt(buildingID)));
				if (dbbuildList.size() > 0) {
					buildingName = dbbuildList.get(0).getName();
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Replaces the action bar with a custom layout holding a back button, the building title and a
	 * change-building button that starts hidden.
	 */
	private void setActionBar() {
		actionbar = getSupportActionBar();
		View actionbarLayout = LayoutInflater.from(this).inflate(
				R.layout.actionbar_roomlist, null);
		buildingNameText = (TextView) actionbarLayout
				.findViewById(R.id.tvw_title);
		buildingNameText.setText(buildingName);
		LinearLayout bakeLayout = (LinearLayout) actionbarLayout
				.findViewById(R.id.layout_back);
		bakeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		changeBuildingButt = (ImageButton) actionbarLayout
				.findViewById(R.id.butt_change_building);
		changeBuildingButt.setVisibility(View.GONE);
		changeBuildingButt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showChangeBuildDialog();
			}
		});

		actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionbar.setCustomView(actionbarLayout);

	}

	/**
	 * Builds a popup listing every cached Building. Choosing one saves its id to preferences and
	 * reloads the floor's readings for it.
	 */
	private void showChangeBuildDialog() {

		View menuView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.view_dialog_select_build, null, true);
		ListView buildingListView = (ListView) menuView
				.findViewById(R.id.ls_change_building);

		// If the query fails, dbbuildList keeps its previous value, and getBuildingNameList
		// returns an empty list when that value is null.
		try {
			dbbuildList = db.findAll(Building.class);
		} catch (DbException e) {
			e.printStackTrace();
		}

		Button cancelButt = (Button) menuView
				.findViewById(R.id.butt_select_cancel);
		cancelButt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				popupWindow.dismiss();
			}
		});

		buildingNameList = getBuildingNameList(dbbuildList);
		buildingListView.setAdapter(new DialogListAdapter(buildingNameList,
				this));
		buildingListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				popupWindow.dismiss();
				buildingName = buildingNameList.get(position);
				buildingNameText.setText(buildingName);
				// Positions match because buildingNameList was built from dbbuildList in the same
				// order. The id is stored so the next launch of this screen opens on the chosen
				// building.
				buildingID = dbbuildList.get(position).getBuildingId() + "";
				PreferencesUtils.putString(getApplicationContext(),
						"buildingID", buildingID);
				requestFloorWaterData(FLESH_FLAG);
			}
		});
		popupWindow = new SelectPoupWindow(this, menuView);
		popupWindow
				.showAtLocation(
						findViewById(R.id.relayout_waterfee_list_main),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * Copies each Building name in order, returning an empty list for null or empty input.
	 */
	private List<String> getBuildingNameList(List<Building> dbbuildList) {
		List<String> buildingNameList = new ArrayList<>();
		if (dbbuildList == null || dbbuildList.size() <= 0)
			return buildingNameList;
		for (int i = 0; i < dbbuildList.size(); i++) {
			buildingNameList.add(dbbuildList.get(i).getName());
		}
		return buildingNameList;

	}

	/**
	 * Runs on the thread that created the activity, so it applies the parsed server lists to the
	 * views and the cache.
	 */
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case FLESH_FLAG:
				// An empty list shows the tip layout, hides the submit button and wires the
				// check-in button to open RentManagerActivity.
				waterFeeList = (List<MeterModel>) msg.obj;
				if (waterFeeList.size() == 0) {
					tipLayout.setVisibility(View.VISIBLE);
					waterMetalReadingButt.setVisibility(View.GONE);
					checkInButt.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							Intent intent = new Intent(
									getApplicationContext(),
									RentManagerActivity.class);
							startActivity(intent);
						}
					});
				} else {
					tipLayout.setVisibility(View.GONE);
					waterMetalReadingButt.setVisibility(View.VISIBLE);
				}
				// Drops every cached row for this building before saving the new list, so the
				// cache holds only the latest server answer.
				try {
					List<MeterModel> dbRoomList = db.findAll(Selector
							.from(MeterModel.class).where("buildingId", "=",
									Integer.parseInt(buildingID)));
					db.deleteAll(dbRoomList);
					db.saveAll(waterFeeList);
				} catch (DbException e1) {
					e1.printStackTrace();
				}
				waterFeeAdapter = new WaterMetalReadingAdapter(waterFeeList,
						WaterReadListActivity.this);
				actualListView.setAdapter(waterFeeAdapter);
				/**
				 * 上拉加载更多
				 */
				mPullRefreshListView
						.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
							@Override
							public void onPullDownToRefresh(
									PullToRefreshBase<ListView> refreshView) {
							}

							@Override
							public void onPullUpToRefresh(
									PullToRefreshBase<ListView> refreshView) {
								requestFloorWaterData(LOAD_MORE_FLAG);
							}
						});

				break;

			// Appends the next page to the shared list. An empty page shows a notice instead.
			case LOAD_MORE_FLAG:
				List<MeterModel> loadMoreList = (List<MeterModel>) msg.obj;
				// Call onRefreshComplete when the list has been refreshed.
				if (loadMoreList.size() == 0) {
					showToast("没有数据了");
					mPullRefreshListView.onRefreshComplete();
				}
				for (int i = 0; i < loadMoreList.size(); i++) {
					waterFeeList.add(loadMoreList.get(i));
				}
				waterFeeAdapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
				break;
			// Sent by requestFloorWaterData when a load-more request fails; the handler takes no
			// action for it.
			case LOAD_LACAL_DATA:

				break;

			default:
				break;
			}
		};
	};

	/**
	 * Fetches the meter rows for buildingID and floorStr. The flag selects whether the result
	 * replaces the list (FLESH_FLAG) or is appended to it (LOAD_MORE_FLAG).
	 */
	private void requestFloorWaterData(final int flag) {
		url = "https://ehome.example/ehome/appmeter/floorMeterList.shtml";
		RequestParams params = new RequestParams();
		JSONObject jsonObject = new JSONObject();
		try {
			// JSONObject.putOpt skips a null value, so a missing floor or building id is simply
			// left out of jsonParam.
			jsonObject.putOpt("buildingId", buildingID);
			jsonObject.putOpt("floor", floorStr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.addQueryStringParameter("format", "json");
		params.addQueryStringParameter("jsonParam", jsonObject.toString());
		HttpUtils http = new HttpUtils();
		// Cached responses expire after 2000 ms, so a reload within two seconds may return the
		// same body.
		http.configCurrentHttpCacheExpiry(2000);
		http.configRequestThreadPoolSize(5);
		http.configCookieStore(NetworkTool.cookieStore);
		http.send(HttpRequest.HttpMethod.GET, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						System.out.println("-----抄水表接口 url--"
								+ getRequestUrl());
						// The header view serves as a loading indicator only for a full refresh,
						// and every response hides it again.
						if (flag == FLESH_FLAG)
							waterFeeListHeader.setVisibility(View.VISIBLE);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						waterFeeListHeader.setVisibility(View.GONE);
						try {
							JSONObject json = new JSONObject(
									responseInfo.result);
							String scode = json.getString("scode");
							String msg = json.getString("smsg");
							// The server reports its outcome in scode. "-1" shows smsg, "0"
							// carries the rows in data.data, and any other code is ignored.
							if (scode.equals("-1")) {
								showToast(msg);
							} else if (scode.equals("0")) {
								JSONArray array = json.getJSONObject("data")
										.getJSONArray("data");
								List<MeterModel> meterList = gson
										.fromJson(
												array.toString(),
												new TypeToken<List<MeterModel>>() {
												}.getType());
								// The parsed list goes through mHandler, so the view and database
								// updates happen in handleMessage.
								if (flag == FLESH_FLAG) {
									Message msgs = new Message();
									msgs.obj = meterList;
									msgs.what = FLESH_FLAG;
									mHandler.sendMessage(msgs);
								} else if (flag == LOAD_MORE_FLAG) {
									Message msgs = new Message();
									msgs.obj = meterList;
									msgs.what = LOAD_MORE_FLAG;
									mHandler.sendMessage(msgs);
								}
							}
						} catch (JSONException e) {
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						waterFeeListHeader.setVisibility(View.GONE);
						// Only load-more failures are reported to the handler; a failed refresh
						// just hides the header.
						if (flag == LOAD_MORE_FLAG) {
							Message msgs = new Message();
							msgs.what = LOAD_LACAL_DATA;
							mHandler.sendMessage(msgs);
						}
					}

				});
	}

	/**
	 * Posts the collected readings as a JSON array in jsonParam, with a progress dialog shown
	 * while the request runs.
	 */
	private void waterMetalReading(List<HttpWaterMetal> httpMetalModelList) {
		url = "https://ehome.example/ehome/appmeter/waterMeter.shtml";
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("format", "json");
		params.addQueryStringParameter("jsonParam", gson.toJson(httpMetalModelList));
		http.configCurrentHttpCacheExpiry(2000);
		http.configCookieStore(NetworkTool.cookieStore);

		http.send(HttpRequest.HttpMethod.GET, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						System.out.println("抄水表 url--------------" + getRequestUrl());
						// The dialog stays open until onSuccess or onFailure calls dismissDialog.
						mProgressDialog = ProgressDialog.show(
								WaterReadListActivity.this, "请稍后", "正在抄表");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						System.out.println("-------------成功---"
								+ responseInfo.result);

						dismissDialog();
						try {
							JSONObject json = new JSONObject(
									responseInfo.result);
							String scode = json.getString("scode");
							String msg = json.getString("smsg");
							if (scode.equals("-1")) {
								showToast(msg);
							} else if (scode.equals("0")) {
								showToast("抄表成功");
								// Reloads the floor after a successful submit, which also rewrites
								// the local cache through mHandler.
								requestFloorWaterData(FLESH_FLAG);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						System.out.println("failure...." + msg);
						showToast("访问网络失败," + msg);
						dismissDialog();
					}

				});
	}

	/**
	 * Guards against a dialog that was never created or is already closed.
	 */
	private void dismissDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	private void showToast(String s) {
		Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT).show();
	}
}
