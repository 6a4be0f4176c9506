/*
 * Collects the number of rooms on each floor of a new building and submits the building to the
 * server. The Building arrives as a serializable intent extra, and one RoomNubSettingView is added
 * per floor. The static roomsMap holds floor-to-room-count pairs, which the save button turns into
 * a list of string maps. addBuilding sends name, floor, rooms and that list. On success the
 * returned id is written to preferences and the local database, and SetFeeGuideActvity opens.
 */
package com.zallario.ehome.activity.room;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.DbException;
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
import com.zallario.ehome.model.Building;
import com.zallario.ehome.utils.PreferencesUtils;
import com.zallario.ehome.view.RoomNubSettingView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: SettingRoomNubActivity
 * @Description: 设置楼层和每层的房间数
 * 房间数格式 [{"houseFloor":"1","houseNumber":"4"},{"houseFloor":"2","houseNumber":"5"},{"houseFloor":"3","houseNumber":"6"}] 
 */
public class SettingRoomNubActivity extends BaseActivity {
	private ActionBar actionbar;

	private Gson gson;

	private ListView roomNubListView;

	private LinearLayout roomNubLayout;

	private Button saveButt;

	/**
	 * Rebuilt from roomsMap on every save click, and Gson turns it into the house parameter.
	 */
	private List<Map<String, String>> roomsMapList;
	/**
	 * Public and static, so it can be filled from outside this activity. Every onCreate replaces
	 * it with a fresh empty map, and this class only reads it when saving.
	 */
	public static Map<Integer, Integer> roomsMap; //每个楼层的房间数 key为楼层 value为房间总数

	private Building building; // 建筑
	
	private int buildingId;
	
	private ProgressDialog mProgressDialog;
	
	private HttpUtils http;
	private DbUtils db;
	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_room_nub_setting);
		SysApplication.getInstance().addActivity(this);
		setActionBar();

		roomsMap = new HashMap<Integer, Integer>();
		roomsMapList = new ArrayList<Map<String, String>>();
		http = new HttpUtils();
		//连接数据库
		db = DbUtils.create(getApplicationContext());
		try {
			// Makes sure the Building table exists before the db.save call that follows a
			// successful create. A failure here is only printed.
			db.createTableIfNotExist(Building.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		
		gson = new Gson();
		// 取出的一个序列化的对象
		building = (Building) getIntent().getSerializableExtra("building");

		roomNubLayout = (LinearLayout) findViewById(R.id.linlayout_rooms_nub_setting);
		saveButt = (Button) findViewById(R.id.butt_rooms_bub_setting_next);
		
		// Floors are numbered from 1, so a building with floor 3 gets three views, for floors 1, 2
		// and 3. A floor count of zero or less adds none. If the intent carried no building extra,
		// this line throws.
		for (int i = 1; i <= building.getFloor(); i++) {
			roomNubLayout.addView(new RoomNubSettingView(this, null, building,
					i));
		}
		
		
		saveButt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// 重新提交时不重复添加楼层
				roomsMapList.clear();
				// Each entry becomes one map of two strings, so floor 2 with 5 rooms becomes
				// {"houseFloor":"2","houseNumber":"5"}. The list follows HashMap iteration order,
				// not a sort. An empty roomsMap still leads to addBuilding, with an empty list.
				if (roomsMap.size()>0) {
					Iterator<Map.Entry<Integer, Integer>> iter = roomsMap.entrySet().iterator();
					while (iter.hasNext()) {
						Map<String, String> roomMap = new HashMap<String, String>();
						Map.Entry<Integer, Integer>  entry = iter.next();
						Integer key = entry.getKey();
						Integer val = entry.getValue();
						roomMap.put("houseFloor", ""+key);
						roomMap.put("houseNumber", ""+val);
						roomsMapList.add(roomMap);		
					}
				}
				
				//调用建楼接口
				addBuilding();
			}
		});
	}

	private void setActionBar() {
		actionbar = getSupportActionBar();
		View actionbarLayout = LayoutInflater.from(this).inflate(
				R.layout.actionbar_wihtback, null);
		TextView title = (TextView) actionbarLayout
				.findViewById(R.id.tvw_title);
		title.setText("确定房间数");
		LinearLayout bakeLayout = (LinearLayout) actionbarLayout
				.findViewById(R.id.layout_back);
		bakeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionbar.setCustomView(actionbarLayout);
	}

	
	private void addBuilding() {
		url = "https://server.example/ehome/appbuilding/newcreate.shtml";

		RequestParams params = new RequestParams();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.putOpt("name", building.getName());
			// Floor and total room count are sent as strings. house is a JSON array turned into
			// text and nested inside jsonParam, such as
			// "[{\"houseFloor\":\"1\",\"houseNumber\":\"4\"}]".
			jsonObject.putOpt("floor", ""+building.getFloor());
			jsonObject.putOpt("rooms", ""+building.getRooms());
			jsonObject.putOpt("house", gson.toJson(roomsMapList));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		params.addQueryStringParameter("format", "json");
		params.addQueryStringParameter("jsonParam", jsonObject.toString());

		// 2000 ms cache expiry, the same setting as in SetWaterPowerUnitPrice.
		http.configCurrentHttpCacheExpiry(1000 * 2); // 设置缓存过期时间
		http.configCookieStore(NetworkTool.cookieStore); // 设置cookie
		http.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				mProgressDialog = ProgressDialog.show(SettingRoomNubActivity.this, "请稍后", "正在保存数据");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dismissDialog();
				LogUtils.i("------------创建大楼----" + responseInfo.result);
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					String scode = json.getString("scode");
					String msg = json.getString("smsg");
					// Both "-1" and "0" show smsg, only "0" goes on to read data, and any other
					// code does nothing.
					if (scode.equals("-1")) {
						Toast.makeText(SettingRoomNubActivity.this, msg,
								Toast.LENGTH_LONG).show();
					} else if (scode.equals("0")) { // 请求成功
						Toast.makeText(SettingRoomNubActivity.this, msg,
								Toast.LENGTH_LONG).show();
						JSONObject dataJson = json.getJSONObject("data");
						buildingId = dataJson.getInt("buildingId"); // 返回buildingID
						// 保存返回的 buildingId 到sp中
						PreferencesUtils.putString(SettingRoomNubActivity.this, "buildingID", String.valueOf(buildingId));
						// The id is set before saving, so the database row carries the server's
						// id.
						building.setBuildingId(buildingId);
						//保存这栋楼到数据库中
						try {
							db.save(building);
						} catch (DbException e) {
							e.printStackTrace();
						}
						// Reached even if the database save failed, because that exception is
						// caught just above.
						Intent intent = new Intent(getApplicationContext(),SetFeeGuideActvity.class);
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
				// Only network failures get a toast. A JSON parse failure in onSuccess is only
				// printed and leaves the user on this screen.
				Toast.makeText(getApplicationContext(), "网络连接异常", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	private void dismissDialog(){
		if (mProgressDialog!=null&&mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}
}
