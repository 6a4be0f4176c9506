/*
 * Shows one building's rooms in two linked lists: floors on the left and the selected floor's
 * houses on the right. The building id starts from the "buildingID" preference, and its display
 * name comes from the local Building table. From the action bar the user can pick another stored
 * building, which saves the new id and reloads. requestFloor fetches the floors, highlights the
 * first one and chains into requestRoomDetail; tapping a floor requests that floor's houses, and
 * tapping a house opens RoomGenenalInfoActivity with its id and code. Both requests read the
 * shared buildingId field, so it must be set before either is sent.
 */
package com.zallario.ehome.activity.room;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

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
import com.zallario.ehome.activity.MainActivity;
import com.zallario.ehome.activity.base.BaseActivity;
import com.zallario.ehome.adapter.DialogListAdapter;
import com.zallario.ehome.app.SysApplication;
import com.zallario.ehome.config.NetworkTool;
import com.zallario.ehome.model.Building;
import com.zallario.ehome.model.FloorModel;
import com.zallario.ehome.model.HouseModel;
import com.zallario.ehome.model.MeterModel;
import com.zallario.ehome.utils.LogUtils;
import com.zallario.ehome.utils.PoupWindowUtil;
import com.zallario.ehome.utils.PreferencesUtils;
import com.zallario.ehome.view.SelectPoupWindow;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoomManagerActivity extends BaseActivity{
	private ActionBar actionbar;
	private TextView buildingNameText;
	private ImageButton changeBuildingButt;
	private PopupWindow changeBuildingPoup;
	private String url;
	private HttpUtils http;
	private Gson gson;
	/**
	 * Replaced on every successful floor response; the floor click listener reads it by position,
	 * so it must stay the same list the current FloorAdapter shows.
	 */
	private List<FloorModel> floorList;
	private ListView floorListView;
	private ListView detailListView;
	private FloorAdapter floorAdapter;
	private PopupWindow popupWindow;
	/**
	 * Refilled from the database each time a building picker opens; its order matches
	 * buildingNameList, so one index yields both the name and the id.
	 */
	private List<Building> dbbuildList ;
	private List<String> buildingNameList;
	/**
	 * Kept as a string because it is stored in and read from preferences; it is parsed to an int
	 * only for the database query.
	 */
	private String buildingId;
	private String buildingName; 
	private DetailAdapter detailAdapter;
	/**
	 * Replaced by each house response; the house click listener indexes it with the adapter
	 * position, so both must come from the same response.
	 */
	private List<HouseModel> houseList;
	private DbUtils db;
	private PoupWindowUtil mywindow;
	private LinearLayout topLayout;
	private LinearLayout houseTopLayout;
	private  Button addRoomButt;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_room_manager);
		// 获取数据库
		initVar();
		setActionBar();
		topLayout = (LinearLayout) findViewById(R.id.linlayout_water_floorlist_head);
		houseTopLayout = (LinearLayout) findViewById(R.id.linlayout_water_houselist_head);
		floorListView = (ListView) findViewById(R.id.ls_room_manager_floor);
		detailListView = (ListView) findViewById(R.id.ls_room_manager_detail);
		addRoomButt = (Button) findViewById(R.id.butt_roommanager_add);
		addRoomButt.setVisibility(View.GONE);
		addRoomButt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(RoomManagerActivity.this.getApplicationContext(),AddRoomActivity.class);
				startActivity(intent);
			}
		});
		// The first load uses the stored building; with no saved preference buildingId is null,
		// putOpt skips it, and the request carries an empty JSON object.
		requestFloor();
		

		
	}
	private void initVar() {
		http = new HttpUtils();
		gson = new Gson();
		buildingId = PreferencesUtils.getString(this, "buildingID");
		db = DbUtils.create(this);
		try {
			// Table creation failures are only printed, so the activity still opens without the
			// table.
			db.createTableIfNotExist(MeterModel.class);
		} catch (DbException e1) {
			e1.printStackTrace();
		}
		if (buildingId != null) {
			try {// 如果缓存中有buildingID就直接查找这个楼宇ID
				// The id is parsed to an int for the query; a non-numeric stored value ends in the
				// NumberFormatException branch, leaving buildingName unset and the title empty.
				List<Building> dbbuildList = db.findAll(Selector.from(Building.class).where("buildingId", "=", Integer.parseInt(buildingId)));
				// Only the first matching row is used; with no match buildingName stays null.
				if (dbbuildList.size() > 0) {
					buildingName = dbbuildList.get(0).getName();// 把buildingName设置为从缓存中读出来的
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (DbException e) {
				e.printStackTrace();
			}
		} 
	}
	/**
	 * 设置Action Bar的方法
	 */
	private void setActionBar() {
		actionbar = getSupportActionBar();
		View actionbarLayout = LayoutInflater.from(this).inflate(
				R.layout.actionbar_roomlist, null);
		buildingNameText = (TextView) actionbarLayout.findViewById(R.id.tvw_title);
		buildingNameText.setText(buildingName);
		LinearLayout bakeLayout = (LinearLayout) actionbarLayout.findViewById(R.id.layout_back);
		bakeLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				jumpToMain();
			}
		});
		changeBuildingButt = (ImageButton) actionbarLayout.findViewById(R.id.butt_change_building);
		changeBuildingButt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				try {
					// Re-read on every tap so buildings stored after the activity opened still
					// appear in the picker.
					dbbuildList = db.findAll(Building.class);// 取出数据库中存储的楼宇信息
				} catch (DbException e) {
					e.printStackTrace();
				}
				buildingNameList = getBuildingNameList(dbbuildList);
				mywindow = new PoupWindowUtil();
				mywindow.setItems(buildingNameList);
				changeBuildingPoup = mywindow.getSelectPoup(
						RoomManagerActivity.this, 
						new OnClickListener() {
							public void onClick(View v) {
								changeBuildingPoup.dismiss();
								// The popup's current position indexes both lists, which are built
								// in the same order; position 2 gives the third stored building's
								// name and its id.
								buildingName = buildingNameList.get(mywindow.getCurrentPosition());
								buildingNameText.setText(buildingName);
								buildingId = dbbuildList.get(mywindow.getCurrentPosition())
												.getBuildingId() + "";
								// Persisted so the next onCreate, through initVar, starts with
								// this building.
								PreferencesUtils.putString(getApplicationContext(), "buildingID", buildingId);
								// Reloads floors and, through them, houses for the newly chosen
								// building.
								requestFloor();
							}
						});
				changeBuildingPoup.showAtLocation(findViewById
						(R.id.relayout_room_manager_main),Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
		actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionbar.setCustomView(actionbarLayout);
	}
	/**
	 * List-based building picker with the same effect as the action bar popup: choosing a row
	 * stores the id, updates the title and reloads floors.
	 */
	private void showChangeBuildDialog() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View menuView = inflater.inflate(R.layout.view_dialog_select_build,
				null, true);
		ListView buildingListView = (ListView) menuView.findViewById(R.id.ls_change_building);
		try {
			dbbuildList = db.findAll(Building.class);// 取出数据库中存储的楼宇信息
		} catch (DbException e) {
			e.printStackTrace();
		}
		Button cancelButt = (Button) menuView.findViewById(R.id.butt_select_cancel);
		cancelButt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				popupWindow.dismiss();
			}
		});
		buildingNameList = getBuildingNameList (dbbuildList);
		buildingListView.setAdapter(new DialogListAdapter(buildingNameList, this));
		buildingListView.setOnItemClickListener(new OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				popupWindow.dismiss();
				buildingName = buildingNameList.get(position);
				buildingNameText.setText(buildingName);
				// The int id is turned into a string by concatenation, matching how buildingId is
				// stored and sent.
				buildingId = dbbuildList.get(position).getBuildingId() + "";
				PreferencesUtils.putString(getApplicationContext(), "buildingID", buildingId);
				requestFloor();
			}
		});
		popupWindow = new SelectPoupWindow(this, menuView);
		popupWindow.showAtLocation(findViewById(R.id.relayout_room_manager_main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	/**
	 *用来获取从数据库中获取楼宇名的list
	 */
	
	private List<String> getBuildingNameList(List<Building> dbbuildList) {
		// Always returns a new list and never null; it is empty when the input is null or empty,
		// so the picker adapters can use it directly.
		List<String> buildingNameList = new ArrayList<String>();
		// 如果底单有记录就取出记录存到数据里面
		if (dbbuildList != null && dbbuildList.size() > 0) {
			for (int i=0; i<dbbuildList.size(); i++) {
				buildingNameList.add(dbbuildList.get(i).getName());
			}
			return buildingNameList;
		}
		return buildingNameList;
		
	}
	/**
	 * 请求楼宇的楼层信息的后台接口 http的请求方式为GET
	 */
	private void requestFloor() {
		url = "https://ehome.example/ehome/appbuilding/floor.shtml";
		RequestParams params = new RequestParams();
		JSONObject jsonObject = new JSONObject();
		try {
			// The id goes in as a string, so the JSON holds it quoted, e.g. {"buildingId":"12"}.
			jsonObject.putOpt("buildingId", buildingId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.addQueryStringParameter("format","json");
		// The whole request is one JSON string in a single query parameter next to format=json.
		params.addQueryStringParameter("jsonParam",jsonObject.toString());
		// 1000*2 sets a 2000 ms cache expiry on this HttpUtils instance before the GET is sent.
		http.configCurrentHttpCacheExpiry(1000*2);
		http.configRequestThreadPoolSize(5);// 设置同时访问的线程为5个
		http.configCookieStore(NetworkTool.cookieStore); //注：同意使用cookie
		http.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
			// 当发送连接是执行此方法
			 
			@Override
			public void onStart() {
				// The floor loading header stays visible until onSuccess or onFailure hides it.
				topLayout.setVisibility(View.VISIBLE);
			}
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// 当发送请求成功时执行此方法
				LogUtils.i("-------------已发布房间" + responseInfo.result);
				topLayout.setVisibility(View.GONE);
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					// A missing "scode" throws JSONException, which the empty catch below
					// swallows, leaving the lists unchanged.
					String scode = json.getString("scode");
					// The value is not used, but a response without "smsg" throws here and is
					// dropped like malformed JSON.
					json.getString("smsg");
					// "-1" returns with the lists unchanged, and any code other than "0" falls
					// through doing nothing as well.
					if (scode.equals("-1")) {
						return;
					} else if (scode.equals("0")) {
						JSONObject data = json.getJSONObject("data");
						// Floors are nested twice, under data.data, in the response.
						JSONArray jsArray = data.getJSONArray("data");
						floorList = gson.fromJson(jsArray.toString(), new TypeToken<List<FloorModel>>() {
						}.getType());
						floorAdapter = new FloorAdapter(getApplicationContext(), floorList);
						floorListView.setAdapter(floorAdapter);
						// Highlights the first floor to match the automatic house request for
						// floorList.get(0) below.
						floorAdapter.setSelectItemPosition(0);
						floorAdapter.notifyDataSetChanged();
						// Set again on every response; the listener reads floorAdapter and
						// floorList through the fields, so it always uses the latest response.
						floorListView.setOnItemClickListener(new OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
								floorAdapter.setSelectItemPosition(position);
								floorAdapter.notifyDataSetChanged();
								// Sends the floor number, not the list position: if position 0
								// holds floor 3, floor 3 is requested.
								int floor = floorList.get(position).getFloor();
								requestRoomDetail(floor);
							}
						});
						// 楼宇没有楼层时不请求房间列表，清空上一楼宇的房间
						if (floorList.size() > 0) {
							int floor = floorList.get(0).getFloor();
							requestRoomDetail(floor);
						} else {
							detailListView.setAdapter(null);
						}
					}
				} catch (JSONException e) {
				}
			}
			// 当发送的请求失败是执行此方法
			@Override
			public void onFailure(HttpException error, String msg) {
				topLayout.setVisibility(View.GONE);
				// 切换楼宇失败时不再显示上一楼宇的楼层和房间
				floorListView.setAdapter(null);
				detailListView.setAdapter(null);
			}
		});
	}
private void requestRoomDetail( int floor) {
	url = "https://ehome.example/ehome/apphouse/houseList.shtml";
	RequestParams params = new RequestParams();
	JSONObject jsonObject = new JSONObject();
	try {
		jsonObject.putOpt("buildingId", buildingId);
		// The floor is sent as a number, e.g. {"buildingId":"12","floor":3}.
		jsonObject.putOpt("floor", floor);
	} catch (JSONException e) {
		e.printStackTrace();
	}
	params.addQueryStringParameter("format","json");
	params.addQueryStringParameter("jsonParam",jsonObject.toString());
	http.configCurrentHttpCacheExpiry(1000*2);
	http.configRequestThreadPoolSize(5);// 设置同时访问的线程为5个
	http.configCookieStore(NetworkTool.cookieStore); //注：同意使用cookie
	http.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
		// 当发送连接是执行此方法
		@Override
		public void onStart() {
			// The house loading header is separate from the floor one, so each request shows only
			// its own progress.
			houseTopLayout.setVisibility(View.VISIBLE);
		}
		public void onSuccess(ResponseInfo<String> responseInfo) {
			// 当发送请求成功时执行此方法
			LogUtils.i("-------------已发布房间" + responseInfo.result);
			houseTopLayout.setVisibility(View.GONE);
			try {
				JSONObject json = new JSONObject(responseInfo.result);
				String scode = json.getString("scode");
				json.getString("smsg");
				// As with floors, "-1", any code other than "0" or malformed JSON leave the
				// previous house list in place.
				if (scode.equals("-1")) {
					return;
				} else if (scode.equals("0")) {
					JSONObject data = json.getJSONObject("data");
					JSONArray jsArray = data.getJSONArray("data");
					houseList = gson.fromJson(jsArray.toString(), new TypeToken<List<HouseModel>>() {
					}.getType());
					detailAdapter = new DetailAdapter(getApplicationContext(), houseList);
					detailListView.setAdapter(detailAdapter);
					//给ListView设置监听器，
					detailListView.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
								int position, long arg3) {
							Intent intent = new Intent(getApplicationContext(),RoomGenenalInfoActivity.class);
							// Position indexes houseList, which was built from the same response
							// as the adapter that was just set.
							intent.putExtra("houseId", houseList.get(position).getHouseId());
							intent.putExtra("houseCode", houseList.get(position).getCode());
							startActivity(intent);
						}
					});

				}
			} catch (JSONException e) {
			}
		}
		// 当发送的请求失败是执行此方法
		@Override
		public void onFailure(HttpException error, String msg) {
			// On failure only the header is hidden, and the previous floor's houses stay on
			// screen.
			houseTopLayout.setVisibility(View.GONE);
		}
	});

	}
/**
 * Left-hand floor list adapter; selectItemPosition starts at -1, so no row is highlighted until a
 * position is set.
 */
class FloorAdapter extends BaseAdapter {
	private Context context;
	private List<FloorModel> floorList;
	private int selectItemPosition=-1;
	public FloorAdapter(Context context, List<FloorModel> floorList) {
		this.context = context;
		this.floorList = floorList;
	}
	@Override
	public int getCount() {
		return floorList.size();
	}

	@Override
	public Object getItem(int position) {
		return floorList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is never reused, so each row's
		// colours are set from scratch.
		View view = LayoutInflater.from(context).inflate(R.layout.item_room_manager_left, null);
		TextView floorText = (TextView) view.findViewById(R.id.tvw_itemr_room_left_floor);
		// Appends the floor label to the number, e.g. floor 3 shows "3楼".
		floorText.setText(floorList.get(position).getFloor() + "楼");
		// Only the selected row gets the pressed background and white text; all other rows are
		// reset to the normal style.
		if (position == selectItemPosition) {
			view.setBackgroundResource(R.drawable.img_item_floor_press_bg);
			floorText.setTextColor(context.getResources().getColor(R.color.bg_color_white));
		} else {
			view.setBackgroundResource(R.drawable.img_liveservice_gas);
			floorText.setTextColor(context.getResources().getColor(R.color.text_color_black));
		}
		return view;
	}
	public int getSelectItemPosition() {
		return selectItemPosition;
	}
	public void setSelectItemPosition(int selectItemPosition) {
		this.selectItemPosition = selectItemPosition;
	}
}
/**
 * Right-hand house list adapter; each row shows the house code, its layout and the tenant, or a
 * vacancy label.
 */
class DetailAdapter extends BaseAdapter {
	private Context context;
	private List<HouseModel> houseList;
	public DetailAdapter(Context context, List<HouseModel> houseList) {
		this.context = context;
		this.houseList = houseList;
	}
	@Override
	public int getCount() {
		return houseList.size();
	}

	@Override
	public Object getItem(int position) {
		return houseList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(R.layout.item_room_manager_detail, null);
		TextView codeText = (TextView) view.findViewById(R.id.tvw_item_room_code);
		TextView apartText = (TextView) view.findViewById(R.id.tvw_item_room_apart);
		TextView tanantText = (TextView) view.findViewById(R.id.tvw_item_room_tanant);
		// The code is HTML-escaped before it is wrapped in a red font tag, so characters such as <
		// show as text and not as markup; String.valueOf turns a null code into "null".
		String code = "<font color='red'>" + TextUtils.htmlEncode(String.valueOf(houseList.get(position).getCode())) + "</font>";
		codeText.setText(Html.fromHtml(code));
		apartText.setText("户型: " + houseList.get(position).getSizeDisplay());
		// A null renter name counts as not rented, and the row shows the fixed vacancy label
		// instead of a red name.
		if (houseList.get(position).getRenterName() != null) {
			String tanant = "租客: <font color='red'>" + TextUtils.htmlEncode(String.valueOf(houseList.get(position).getRenterName())) + "</font>";
			tanantText.setText(Html.fromHtml(tanant));
		} else {
			tanantText.setText("租客: 未出租");
		}
		return view;
	}
	
}
/**
 * Calls SysApplication's finishOther, starts MainActivity and then finishes this activity, so back
 * does not return here.
 */
private void jumpToMain() {
	SysApplication.getInstance().finishOther();
	Intent intent = new Intent(getApplicationContext(), MainActivity.class);
	startActivity(intent);
	finish();
}
}
