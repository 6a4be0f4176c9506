/*
 * Shows the electricity meter readings for one floor of the building stored in preferences, lets
 * the user submit new readings, and keeps a local database copy of the rows. On create it fills
 * the list from up to 15 cached MeterModel rows of that building, then asks the server for the
 * floor's meter list. The reply is parsed in the HTTP callback and handed to mHandler, which
 * replaces or extends powerFeeList, rewrites the cache and rebinds the adapter. Submitting turns
 * every row with a powerScale into an HttpPowerMetal and sends the batch; on success the floor
 * request runs again so the list shows the server's new state. buildingID, floorStr and
 * powerFeeList are the state all these steps share.
 */
package com.zallario.ehome.activity.room;

import android.app.ProgressDialog;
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
import com.zallario.ehome.adapter.PowerMetalReadingAdapter;
import com.zallario.ehome.app.SysApplication;
import com.zallario.ehome.config.NetworkTool;
import com.zallario.ehome.model.Building;
import com.zallario.ehome.model.HttpPowerMetal;
import com.zallario.ehome.model.MeterModel;
import com.zallario.ehome.utils.PreferencesUtils;
import com.zallario.ehome.view.SelectPoupWindow;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 抄电表页面
 * 
 */
public class PowerReadListActivity extends BaseActivity {

	/**
	 * Rows shown and submitted. The adapter is given this same list object, and the submit handler
	 * reads powerScale from it. A refresh replaces the whole list, and a load-more appends to it.
	 */
	private List<MeterModel> powerFeeList;

	private PowerMetalReadingAdapter powerFeeAdapter;

	private HttpUtils http;

	private Gson gson;

	private DbUtils db;

	private ListView actualListView;

	private Button submitButt;

	private LinearLayout powerFeeListHeader;

	/**
	 * Endpoint of the most recent request; each request method overwrites it before sending.
	 */
	private String url;

	/**
	 * Floor from the launching intent's "floor" extra. It is shown with a floor suffix and sent as
	 * "floor" in every list request.
	 */
	private String floorStr;

	private PullToRefreshListView mPullRefreshListView;

	private ProgressDialog mProgressDialog;

	public static final String INTENT_BUILDING_FLAG = "buildingname";

	private ActionBar actionbar;

	private TextView buildingNameText;

	private ImageButton changeBuildingButt;

	private PopupWindow popupWindow;

	/**
	 * Building id kept as a string under the preferences key "buildingID". It is parsed with
	 * Integer.parseInt for database queries, so it must hold digits. While it is null, onCreate
	 * neither loads the cache nor sends a request.
	 */
	private String buildingID;

	private String buildingName;

	private List<Building> dbbuildList;

	private List<String> buildingNameList;

	private TextView floorText;

	/**
	 * These three values serve both as the mode passed to requestFloorPowerData and as
	 * Message.what for mHandler, so they must stay distinct.
	 */
	private static final int LOAD_LACAL_DATA = 2;

	private static final int LOAD_MORE_FLAG = 1;

	private static final int FLESH_FLAG = 0;

	/**
	 * Set to 1 on a refresh and incremented on each load-more.
	 */
	private int pageNo;

	private LinearLayout tipLayout;

	private Button checkInButt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.fragment_water_fee_list);

		// Runs first because the cache query and the request below need db, buildingID and
		// floorStr.
		initVar();
		setActionBar();

		floorText = (TextView) findViewById(R.id.power_read_list_floor);
		floorText.setText(floorStr + "楼");

		submitButt = (Button) findViewById(R.id.butt_waterfee_list_submit);

		powerFeeListHeader = (LinearLayout) findViewById(R.id.linlayout_waterfee_list_head);

		tipLayout = (LinearLayout) findViewById(R.id.linlayout_waterfee_tip);
		checkInButt = (Button) findViewById(R.id.butt_waterfee_checkin);

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_waterfee_list);
		actualListView = mPullRefreshListView.getRefreshableView();
		registerForContextMenu(actualListView);
		// Cached rows appear at once, before the network reply arrives. Only the first 15 are
		// loaded, at offset 0. If the query throws, powerFeeList stays null and the adapter is
		// built with null.
		if (buildingID != null) {
			try {
				powerFeeList = db.findAll(Selector
						.from(MeterModel.class)
						.where("buildingId",
								"=",
								Integer.parseInt(buildingID))
						.limit(15).offset(0));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (DbException e) {
				e.printStackTrace();
			}
			powerFeeAdapter = new PowerMetalReadingAdapter(powerFeeList,
					this);
			actualListView.setAdapter(powerFeeAdapter);
		}
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		submitButt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Null when no building is set or the cache query failed.
				if (powerFeeList == null) {
					showToast("没有抄表数据");
					return;
				}
				List<HttpPowerMetal> httpMetalModelList = new ArrayList<HttpPowerMetal>();
				for (int i = 0; i < powerFeeList.size(); i++) {
					// Only rows with a new powerScale are sent. For example, if 3 of 10 rooms are
					// filled in, the batch holds 3 entries. Ids and price become strings through
					// concatenation with "".
					if (powerFeeList.get(i).getPowerScale() != null) {
						HttpPowerMetal httpPowerMetal = new HttpPowerMetal();
						httpPowerMetal.setBuildingId(""
								+ powerFeeList.get(i).getBuildingId());
						httpPowerMetal
								.setHouseId("" + powerFeeList.get(i).getHouseId());
						httpPowerMetal.setPowerLastScale(powerFeeList.get(i)
								.getPowerLastScale());
						// The reading time sent is the row's powerLastTime, the same value passed
						// to setPowerLastTime below.
						httpPowerMetal.setMeterReadingTime(powerFeeList.get(i)
								.getPowerLastTime());
						httpPowerMetal.setPowerScale(powerFeeList.get(i)
								.getPowerScale());
						httpPowerMetal.setPowerPrice(""
								+ powerFeeList.get(i).getPowerLastPrice());
						httpPowerMetal.setPowerLastTime(powerFeeList.get(i)
								.getPowerLastTime());
						httpMetalModelList.add(httpPowerMetal);
					}
				}
				// A list in which no row was filled in gets the same toast as having no list at
				// all.
				if (httpMetalModelList.size() == 0) {
					showToast("没有抄表数据");
				} else {
					powerMetalReading(httpMetalModelList);
				}
			}
		});
		// The server reply later replaces the cached rows shown above.
		if (buildingID != null) {
			requestFloorPowerData(FLESH_FLAG);
		}
	}

	/**
	 * Creates the MeterModel table if it is missing, so the first cache query after install finds
	 * it. A failure here is only logged.
	 */
	private void initVar() {
		http = new HttpUtils();
		gson = new Gson();
		floorStr = getIntent().getStringExtra("floor");
		buildingID = PreferencesUtils.getString(PowerReadListActivity.this,
				"buildingID");
		db = DbUtils.create(this);
		try {
			db.createTableIfNotExist(MeterModel.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replaces the action bar with a custom layout whose back area finishes the activity. The
	 * change-building button is set to GONE, so its dialog opens only if that visibility is
	 * changed.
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
				PowerReadListActivity.this.finish();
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

		actionbar.setDisplayOptions(android.app.ActionBar.DISPLAY_SHOW_CUSTOM);
		actionbar.setCustomView(actionbarLayout);
	}

	/**
	 * Lists every Building from the local database in a bottom popup. Picking one updates the
	 * title, stores its id under the same preferences key that initVar reads, and refreshes the
	 * list. The position maps to dbbuildList because getBuildingNameList keeps the same order.
	 */
	private void showChangeBuildDialog() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View menuView = inflater.inflate(
				R.layout.view_dialog_select_build, null, true);

		final ListView buildingListView = (ListView) menuView
				.findViewById(R.id.ls_change_building);
		try {
			// On DbException dbbuildList keeps its earlier value, which is null the first time;
			// that yields an empty name list.
			dbbuildList = db.findAll(Building.class);
		} catch (DbException e) {

			e.printStackTrace();
		}
		Button cancelButt = (Button) menuView.findViewById(R.id.butt_select_cancel);
        cancelButt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				popupWindow.dismiss();
			}
		});
		
		buildingNameList = getBuildingNameList(dbbuildList);
		final DialogListAdapter adapter = new DialogListAdapter(
				buildingNameList, PowerReadListActivity.this);

		buildingListView.setAdapter(adapter);
		buildingListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						popupWindow.dismiss();
						buildingName = buildingNameList.get(position);
						buildingNameText.setText(buildingName);
						buildingID = ""
								+ dbbuildList.get(position).getBuildingId();
						PreferencesUtils.putString(getApplicationContext(),
								"buildingID", buildingID);
						requestFloorPowerData(FLESH_FLAG);
					}
				});

		popupWindow = new SelectPoupWindow(PowerReadListActivity.this, menuView);
		popupWindow.showAtLocation(
				findViewById(R.id.relayout_waterfee_list_main),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * Returns the names in input order. Null or empty input yields an empty list, never null.
	 */
	private List<String> getBuildingNameList(List<Building> dbbuildList) {
		List<String> buildingNameList = new ArrayList<String>();
		if (dbbuildList != null && dbbuildList.size() > 0) {
			for (int i = 0; i < dbbuildList.size(); i++) {
				buildingNameList.add(dbbuildList.get(i).getName());
			}
		} else {
			return buildingNameList;
		}
		return buildingNameList;
	}

	/**
	 * Builds a GET whose query is format=json plus jsonParam, for example
	 * {"buildingId":"12","floor":"3"}. org.json's putOpt leaves out any key whose value is null.
	 * Each call creates its own client with a 2-second cache, a pool of 5 threads and the shared
	 * cookie store.
	 */
	private void requestFloorPowerData(final int flag) {
		url = "https://ehome.example/ehome/appmeter/floorMeterList.shtml";
		RequestParams params = new RequestParams();
		if (flag == FLESH_FLAG) {
			pageNo = 1;
		} else if (flag == LOAD_MORE_FLAG) {
			pageNo++;
		}
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.putOpt("buildingId", buildingID);
			jsonObject.putOpt("floor", floorStr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.addQueryStringParameter("format", "json");
		params.addQueryStringParameter("jsonParam", jsonObject.toString());
		HttpUtils http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(1000 * 2);
		http.configRequestThreadPoolSize(5);
		http.configCookieStore(NetworkTool.cookieStore);
		http.send(HttpRequest.HttpMethod.GET, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						System.out.println("-----抄表接口 url--" + getRequestUrl());
						// The header shows only during a full refresh and is hidden on both
						// success and failure.
						if (flag == FLESH_FLAG) {
							powerFeeListHeader.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						System.out.println("------抄表接口-------成功---"
								+ responseInfo.result);
						powerFeeListHeader.setVisibility(View.GONE);
						try {
							JSONObject json = new JSONObject(responseInfo.result);
							String scode = json.getString("scode");
							String msg = json.getString("smsg");

							// "-1" shows the server's smsg and "0" means success; any other code
							// does nothing. Malformed JSON is swallowed here, which leaves the
							// list unchanged.
							if (scode.equals("-1")) {
								showToast(msg);
							} else if (scode.equals("0")) {
								// The rows are nested under data.data and are converted to
								// MeterModel by Gson through the TypeToken.
								JSONArray array = json.getJSONObject("data")
										.getJSONArray("data");
								List<MeterModel> meterList = null;
								Type type = new TypeToken<List<MeterModel>>() {
								}.getType();
								meterList = gson.fromJson(array.toString(), type);
								// Sends the rows to mHandler with what equal to flag, so
								// handleMessage can tell a replacement from an append.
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
						powerFeeListHeader.setVisibility(View.GONE);
						// Only a failed load-more posts a message. A failed refresh leaves the
						// cached rows on screen.
						if (flag == LOAD_MORE_FLAG) {
							Message msgs = new Message();
							msgs.what = LOAD_LACAL_DATA;
							mHandler.sendMessage(msgs);
						}
					}
				});
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FLESH_FLAG:
				// The received list becomes the shared list. If it is empty, the tip appears with
				// a check-in button that opens RentManagerActivity, and submit is hidden.
				powerFeeList = (List<MeterModel>) msg.obj;
				if (powerFeeList.size() == 0) {
					tipLayout.setVisibility(View.VISIBLE);
					submitButt.setVisibility(View.GONE);
					checkInButt.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							Intent intent = new Intent(
									PowerReadListActivity.this,
									RentManagerActivity.class);
							startActivity(intent);
						}
					});
				} else {
					tipLayout.setVisibility(View.GONE);
					submitButt.setVisibility(View.VISIBLE);
				}
				// 更新db数据 先删除 在添加
				try {
					// The delete selects by buildingId only, but the save writes only this floor's
					// rows. After a refresh, the cache of this building therefore holds just the
					// last floor fetched, and onCreate's cache load reads that back.
					List<MeterModel> dbRoomList = db.findAll(Selector
							.from(MeterModel.class)
							.where("buildingId",
									"=",
									Integer.parseInt(buildingID)));
					db.deleteAll(dbRoomList);
					db.saveAll(powerFeeList);
				} catch (DbException e) {
					e.printStackTrace();
				}
				// A new adapter is built because the list object was replaced, so notifying the
				// old adapter would show stale data.
				powerFeeAdapter = new PowerMetalReadingAdapter(powerFeeList,
						PowerReadListActivity.this);
				actualListView.setAdapter(powerFeeAdapter);
				// The pull-up listener requests the next page, which comes back as a
				// LOAD_MORE_FLAG message.
				mPullRefreshListView
						.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

							@Override
							public void onPullDownToRefresh(
									PullToRefreshBase refreshView) {

							}

							@Override
							public void onPullUpToRefresh(
									PullToRefreshBase refreshView) {
								requestFloorPowerData(LOAD_MORE_FLAG);
							}
						});
				break;
			case LOAD_MORE_FLAG:
				List<MeterModel> loadMoreList = (List<MeterModel>) msg.obj;
				// With an empty page the toast appears and the spinner stops; the loop below then
				// adds nothing.
				if (loadMoreList.size() == 0) {
					showToast("没有数据了");
					mPullRefreshListView.onRefreshComplete();
				}
				for (int i = 0; i < loadMoreList.size(); i++) {
					// Appends into the list the adapter already holds, so notifyDataSetChanged is
					// enough.
					powerFeeList.add(loadMoreList.get(i));
				}
				powerFeeAdapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Sends the whole batch as one JSON array in the "jsonParam" query parameter of a GET. It
	 * reuses the field client with a 2-second cache and the shared cookie store. The progress
	 * dialog opens in onStart and is dismissed on both success and failure.
	 */
	private void powerMetalReading(List<HttpPowerMetal> httpMetalModelList) {
		url = "https://ehome.example/ehome/appmeter/powerMeter.shtml";
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("format", "json");
		params.addQueryStringParameter("jsonParam", gson.toJson(httpMetalModelList));
		http.configCurrentHttpCacheExpiry(1000 * 2);
		http.configCookieStore(NetworkTool.cookieStore);
		http.send(HttpRequest.HttpMethod.GET, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						mProgressDialog = ProgressDialog.show(
								PowerReadListActivity.this, "请稍后", "正在抄表");

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dismissDialog();
						try {
							JSONObject json = new JSONObject(responseInfo.result);
							String scode = json.getString("scode");
							String msg = json.getString("smsg");

							// "-1" shows the server's smsg, and "0" reloads the floor so the list
							// shows the stored values.
							if (scode.equals("-1")) {
								showToast(msg);
							} else if (scode.equals("0")) {
								showToast("抄表成功");
								requestFloorPowerData(FLESH_FLAG);// 刷新下数据
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						System.out.println("failure...." + msg);
						// The toast appends the library's failure message to the fixed text.
						showToast("访问网络失败," + msg);
						dismissDialog();
					}
				});
	}

	/**
	 * Guards against a dialog that was never created and against dismissing one twice.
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
